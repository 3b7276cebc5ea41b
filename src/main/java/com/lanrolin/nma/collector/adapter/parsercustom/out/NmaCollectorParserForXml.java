/*
 * Converts an XML string of collector output into a flat Hashtable. doParse returns null for
 * anything that is not a String. Otherwise it parses the string into a nested map and flattens it
 * with toTwoLevelMap, which recurses into every nested map whatever its depth. Keys are joined
 * with "_" under the root prefix; for example, {a: {b: 1}} becomes "NmaCollectorParserForXml_a_b"
 * → "1".
 */
package com.lanrolin.nma.collector.adapter.parsercustom.out;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;
import java.util.Map;

/**
 * xml格式解析类转化为Hashtable
 * 
 */
public class NmaCollectorParserForXml implements INmaCollectorParserCustom {

	public Hashtable doParse(Object outObject, NmaElementParser parser) {
		Hashtable retTb = null;

		if (outObject != null && outObject instanceof String) {
			retTb = new Hashtable();
			String xmlStr = (String) outObject;
			Map map = NmaCollectorCommonFun.toHashTableFromXmlString(xmlStr,null);
			toTwoLevelMap(map,retTb,"NmaCollectorParserForXml");
		}
		return retTb;
	}

	public void toTwoLevelMap(Map inMap,Hashtable outTb,String prefix) {
		if ( inMap == null )	return;
		
		for (Object key : inMap.keySet() )	{
			if ( inMap.get(key) instanceof Map )	{
				Hashtable retTb2 = new Hashtable();
				String prefix2 = prefix + "_" + key.toString(); 
				toTwoLevelMap((Map)inMap.get(key),retTb2,prefix2);
				// Merging into the parent table means a later key with the same flattened name
				// overwrites an earlier one.
				outTb.putAll(retTb2);
			}
			else	{
				outTb.put(prefix + "_"+key.toString(),inMap.get(key).toString());
			}
		}
	}
}
