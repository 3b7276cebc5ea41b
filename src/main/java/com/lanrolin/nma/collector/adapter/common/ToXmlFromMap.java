/*
 * Resolves a dotted path from the first child against the context and renders what it finds as
 * text. The lookup goes through NmaCollectorHashtablePath, which needs the context to be a
 * Hashtable. Map results are rendered by NmaCollectorCommonFun.toXmlFromMap, string arrays are
 * comma-joined, and other objects use toString.
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;

import java.util.Hashtable;
import java.util.Map;

/**
 * 按"."分隔的路径从上下文中取值并转为文本；路径为空或NULL时输出整个上下文。
 */
class ToXmlFromMap extends Operand {
    
    public final String evaluate() {
        String s = "";
        // If evaluating the first child throws, s stays empty and the whole context is rendered,
        // the same as an explicit "NULL".
        if (arguments != null && arguments.size() > 0) {
            try {
                Operand argExp = (Operand)arguments.get(0);
                String key = argExp.evaluate().trim();
                s = key;
            } catch (Exception e) {}
        }else{
            return "";
        }
        
        if (s.equalsIgnoreCase("NULL")||s.equalsIgnoreCase("")) {
            return NmaCollectorCommonFun.toXmlFromMap(getContext(), null);
        }
        
        String srcValue = null;
        // For example "a.b.c" becomes the levels ["a", "b", "c"].
        String [] levelList = s.split("\\.");
        try {
            Object obj = NmaCollectorHashtablePath.getValueByPath((Hashtable) this.getContext(), levelList);
            if (obj == null) {
                return null;
            }
            
            if (obj instanceof Map) {
                return NmaCollectorCommonFun.toXmlFromMap((Map) obj, null);
            } else if (obj instanceof String[]) {
                // An array {"x", "y"} is joined as "x,y", with no comma before the first element.
                StringBuffer strbuf = new StringBuffer();
                String[] srcList = (String[]) obj;
                for (int i=0; i < srcList.length; i++) {
                    if (i == 0) {
                        strbuf.append(srcList[i]);
                    } else {
                        strbuf.append("," + srcList[i]);
                    }
                }
                return strbuf.toString();
            }else{
                return obj.toString();
            }
                    
        } catch (Exception e) {
            // Any failure, including a context that is not a Hashtable, is printed and null is
            // returned, just as when the path finds nothing.
            e.printStackTrace();
        }

        return srcValue;
    }
}
