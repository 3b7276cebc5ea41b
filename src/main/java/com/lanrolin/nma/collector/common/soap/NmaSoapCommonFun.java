/*
 * Static helpers for the SOAP client code: they turn numbers, buffers and dates into strings,
 * protect XML text by escaping or CDATA wrapping, merge maps, build a flat XML document from a
 * map, parse decimal or "0x" hex text to int with a fallback value, convert between hex and binary
 * digit strings, and move a Date forward by one millisecond. The methods keep no state. toInt
 * hands "0x" text to hexStringToInt, and toXmlStringFromMap uses XMLCharTransfer for each value.
 * The web service client uses XMLCharTransfer to escape credentials and to wrap error text.
 */
package com.lanrolin.nma.collector.common.soap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/*
 * 说明: SOAP 公共函数
 */

public class NmaSoapCommonFun {

    /**
     *	转换为String
     * @param  value :整型数
     * @return  转换为String
     */
    public static String toString(Integer value) {
    	
        // A null Integer becomes an empty string rather than the text "null".
        if (value == null) {
            return "";
        } else {
            return value.toString();
        }
    }

    /**
     *	转换为String
     * @param  value :整型数
     * @return  转换为String
     */
    public static String toString(int value) {
    	
        return (new Integer(value)).toString();
    }
  
    
    /**
     *	转换为String
     * @param  value :整型数
     * @return  转换为String
     */
    public static String toString(long value) {
    	
        return (new Long(value)).toString();
    }
    /**
     *	转换为String
     * @param  value :字符缓冲
     * @return  转换为String
     */
    public static String toString(StringBuffer value) {
    	
        if (value == null) {
            return "";
        } else {
            return value.toString();
        }
    }

    
    /**
     *	特殊字符的转换 ：使用CDATA方式来处理 1）当前字符串是否含有特殊字符,
     * 如果没有不处理 2）如果有将整个字串包含在<![CDATA[]]>里面
     */
    public static final String XMLCharTransfer(String xml) {

        // Example: "a<b" comes back as "<![CDATA[a<b]]>", while "abc" comes back unchanged.
        return XMLCharTransfer(xml, false); // 如果单个字符做转换 false 用CDATA转换 true
    }
    
    
    /**
     *	特殊字符的转换 ：使用CDATA方式来处理 1）当前字符串是否含有特殊字符,
     * 如果没有不处理 2）如果有将整个字串包含在<![CDATA[]]>里面
     */
    public static final String XMLCharTransfer(String xml, boolean chBychar) {
      // Null or empty input is returned as it is, so null in gives null out, not "".
      if (xml == null || xml.length() == 0)
        return xml;
      char[] c = xml.toCharArray();
      StringBuffer str_Buf = new StringBuffer();
      int i;
      // Character mode replaces each of the four characters on its own, e.g. "a<b&c" gives
      // "a&lt;b&amp;c"; a single quote is not replaced.
      if (chBychar == true) {
        /** *************************方法1对每个字符进行转换**************************** */
        for (i = 0; i < c.length; i++) {
          if (c[i] == '<') {
            str_Buf.append("&lt;");
          } else if (c[i] == '>') {
            str_Buf.append("&gt;");
          } else if (c[i] == '"') {
            str_Buf.append("&quot;");
          } else if (c[i] == '&') {
            str_Buf.append("&amp;");
          } else {
            str_Buf.append(c[i]);
          }
        }
        return str_Buf.toString();
      }
      /** *************************方法2使用CDATA方式来处理** */
      boolean isContainSC = false;
      // The scan stops at the first of the four special characters, because only their presence
      // decides whether the text is wrapped.
      for (i = 0; i < c.length; i++) {
        if (c[i] == '<') {
          isContainSC = true;
          break;
        } else if (c[i] == '>') {
          isContainSC = true;
          break;
        } else if (c[i] == '"') {
          isContainSC = true;
          break;
        } else if (c[i] == '&') {
          isContainSC = true;
          break;
        }
      }
      // Wrapping covers all of the text or none of it: "x>1" becomes "<![CDATA[x>1]]>" and the
      // text inside is left as it was.
      if (isContainSC == true) {
        str_Buf.append("<![CDATA[");
      }
      str_Buf.append(xml);
      if (isContainSC == true) {
        str_Buf.append("]]>");
      }
      return str_Buf.toString();
    }

    
    
    /**
     *	合并原始Map和改变Map
     * @param  objMapOld :原始Map
     * @param  objMapNew :改变Map
     * @return  合并后的Map，修改到objMapOld
     */
    public static int joinMap(Map objMapOld, Map objMapNew) {
      // The result is 0 in every case; the merge is done in place in objMapOld, and nothing
      // happens if either map is null.
      if (objMapOld == null || objMapNew == null) {
        return 0;
      }
      String key = "";
      Set set = objMapNew.keySet();
      for (Object o : set) {
        // Each key goes into objMapOld in its toString() form, so an entry in objMapNew replaces
        // an entry in objMapOld that has the same string key.
        key = o.toString();
        objMapOld.put(key, objMapNew.get(key)); // 如果原来有就替换，没有就加上
      }
      return 0;
    }
    
    
    /**
     *	把Map转换成XML字符串
     * @param  _objMapParam :ＭＡＰ
     * @return  字符串
     */
    public static String toXmlStringFromMap(Map _objMapParam) {
      try {
        StringBuffer strbufXml = new StringBuffer();
        String key = "";
        String departValue = "";
        Set set = null;
        // Each map entry becomes one child element of <root>, named after its key, in the map's
        // iteration order.
        strbufXml.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>");
        strbufXml.append("<root>");
        set = _objMapParam.keySet();
        for (Object o : set) {
          try {
            key = o.toString();
            // A value that is not a String throws ClassCastException, which the inner catch
            // swallows, so only that entry is dropped. A null value becomes XMLCharTransfer(null)
            // = null, which concatenation writes as "<k>null</k>".
            departValue = (String) _objMapParam.get(key);
            strbufXml.append("<" + key + ">" + XMLCharTransfer(departValue) + "</" + key + ">");
          } catch (Exception e) {}
        }
        strbufXml.append("</root>");
        return strbufXml.toString();
      } catch (Exception e) {
        // Reached when the map itself is null, because keySet() then throws.
        return "";
      }
    }

    
    /**
     *	把时间转换成格式字符串
     * @param  date :时间
     * @param  format :格式
     * @return  字符串
     */
    public static String toString(Date date, String format) {
    	
      if (date == null) {
        return "";
      }
      // A new formatter is built on each call. The pattern follows SimpleDateFormat rules, and a
      // bad pattern throws IllegalArgumentException to the caller.
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      return sdf.format(date);
    }

    /**
     * 把字符串转换为int类型
     * 
     * @param value
     *            字符串
     * @param defValue
     *            缺省值
     * @return 返回转换的int值
     */
    
    public static int toInt(StringBuffer value, int defValue) {
    	
        if (value == null) {
            return defValue;
        } else {
            // A non-null buffer is parsed by the String overload, with the same fallback rules.
            return toInt(value.toString(), defValue);
        }
    }

    /**
     * 把字符串转换为int类型
     * 
     * @param value
     *            字符串
     * @param defValue
     *            缺省值
     * @return 返回转换的int值
     */
    public static int toInt(String value, int defValue) {
    	
        int rv = 0;
        boolean hexFlag = false;
        if (value == null) {
            return defValue;
        }
        if (value.equals("")) {
            return defValue;
        } else {
            // The prefix test needs more than two characters, so "0x" alone goes to the decimal
            // parse, fails, and yields defValue.
            if (value.length() > 2) {
                if (value.substring(0, 2).equalsIgnoreCase("0x")) {
                    hexFlag = true;
                }
            }
            if (hexFlag) {
                // Example: "0x1F" goes to the hex parser and gives 31.
                rv = hexStringToInt(value, defValue);
            } else {
                // substring(0, length) is the whole string. Only plain decimal parses, so "12"
                // gives 12 while " 12" or "1.5" give defValue.
                String rs = value.substring(0, value.length());
                try {
                    rv = Integer.parseInt(rs, 10);
                } catch (NumberFormatException e) {
                    rv = defValue;
                    return rv;
                }
            }
        }
        return rv;
    }

    /**
     * 把字符串转换为int类型
     * 
     * @param value
     *            字符串
     * @param defValue
     *            缺省值
     * @return 返回转换的int值
     */
    public static int toInt(Integer value, int defValue) {
    	
        if (value == null) {
            return defValue;
        } else {
            return value.intValue();
        }
    }

    /**
     * 把字符串转换为16进制的int类型
     * 
     * @param value
     *            字符串
     * @param defValue
     *            缺省值
     * @return 返回转换的int值
     */
    public static int hexStringToInt(String value, int defValue) {
    	
        int rv;
        if (value == null) {
            return defValue;
        }
        if (value.equals("")) {
            return defValue;
        } else {
            // The "0x" or "0X" prefix is removed only when digits follow it.
            if (value.length() > 2) {
                if (value.substring(0, 2).equalsIgnoreCase("0x")) {
                    value = value.substring(2);
                }
            }
            // A leading "0" does not change the value: "ff" becomes "0ff", which is 255. A value
            // above 7FFFFFFF, such as "FFFFFFFF", overflows parseInt and yields defValue.
            String rs = "0" + value;
            try {
                rv = Integer.parseInt(rs, 16);
            } catch (NumberFormatException e) {
                rv = defValue;
                return rv;
            }
        }
        return rv;
    }

    /**
     * 把16进制字符串转化成2进制字符串
     * 
     * @param String
     *            hexString 输入的16进制字符串
     * @return String 输出的2进制字符串
     */
    
    public static String hexString2binaryString(String hexString) {
    	
        int i = 0;
        String bString = "";
        String tmp = "";
        String nibbleBits = "";
        // The hex text must have an even length, so "A" gives null; "" passes the check and gives
        // "".
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }

        for (i = 0; i < hexString.length(); i++) {
            try {
                // Each hex digit is converted on its own and padded with four zeros, and then the
                // last four bits are kept: "5" becomes "101", then "0000101", then "0101". So "A3"
                // gives "10100011".
                tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            nibbleBits = tmp.substring(tmp.length() - 4);
            bString += nibbleBits;
        }

        return bString;
    }

    /**
     * 把2进制字符串转化成16进制字符串
     * 
     * @param String
     *            binaryString 输入的2进制字符串
     * @return String 输出的16进制字符串
     */

    
    public static String binaryString2hexString(String binaryString) {
    	
        int i = 0;
        int length = 0;
        int asc = 0;
        StringBuffer hexString = new StringBuffer();
        // The length must be a whole number of bytes (a multiple of 8), so the result always has
        // an even number of hex digits.
        if (binaryString == null || binaryString.equals("") || binaryString.length() % 8 != 0) {
            return null;
        }

        // Each group of four bits is weighted 8, 4, 2 and 1: "00011010" gives "1" and then "a", so
        // the result is "1a". toHexString writes lowercase digits.
        for (i = 0; i < binaryString.length(); i = i + 4) {
            asc = 0;
            for (length = 0; length < 4; length++) {
                try {
                    asc += Integer.parseInt(binaryString.substring(i + length, i + length + 1)) << (4 - length - 1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            hexString.append(Integer.toHexString(asc));
        }
        return hexString.toString();
    }

    /**
     * 时间加一毫秒（参数n未使用）
     * 
     * @param datetime
     *            输入的java时间
     * @return 加一毫秒后的java时间
     */
    
    public static java.util.Date addSecond(java.util.Date datetime, int n) {
    	
        // The given Date is changed in place and that same object is returned, so datetime must
        // not be null.
        datetime.setTime(datetime.getTime() + 1);
        return datetime;
    }

}
