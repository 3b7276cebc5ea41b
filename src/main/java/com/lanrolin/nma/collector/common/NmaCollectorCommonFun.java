package com.lanrolin.nma.collector.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.ServerHostKeyVerifier;

/**
 * Collector公共函数类
 * 封装了一些常用共通函数
 * 
 */
public class NmaCollectorCommonFun implements Serializable{
	private static Random random = null;

	/**
	 	*
	 	* @name	toStringFromObject
		* @function	对象转字符，专门用于在模块参数中时用于转换对象
		* @param Object obj  :对象  
		* @return	String    :返回的字符
	*/
	public static String toStringFromObject(Object obj){
		// null becomes "", and Hashtables are printed one "key=value" line per entry.
		if(null==obj)
			return "";
		else if(obj instanceof Date)
		{
			String datetime="";
			try
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				datetime=df.format((Date) obj);
			}
			catch(Exception e)
			{
				
			}
			return datetime;	

		}
		else if(obj instanceof Hashtable)
			return NmaCollectorCommonFun.toStringFromHashTable((Hashtable)obj);
		else
			return obj.toString();
	}

	/**
	 	*
	 	* @name	toStringFromHashTable
		* @function	将哈希表转化为字符串（每项为"key=value"，以换行分隔）
		* @param Hashtable table  :哈希表
		* @return	String    :转化得到的字符串
	*/
	public static String toStringFromHashTable(Hashtable table)
	{
		if(null==table)
			return "";
		StringBuffer buf = new StringBuffer();
		Iterator it = table.keySet().iterator();
		while(it.hasNext())
		{
			// Keys must be Strings, or the cast throws.
			String key = (String)it.next();

			if (table.get(key) instanceof Hashtable)
			{
				// Only a table that equals its direct parent is printed as a placeholder; any
				// other nested table is expanded recursively.
				if(table.get(key).equals(table))
					buf.append(key+"={...oneself!!!...}\r\n");
				else
					buf.append(key+"={"+NmaCollectorCommonFun.toStringFromHashTable((Hashtable)table.get(key))+"}\r\n");
			}
			else if(table.get(key) instanceof String)
			{
				buf.append(key+"="+(String)table.get(key)+"\r\n");
			}
			else if(table.get(key) instanceof Date)
			{
				buf.append(key+"="+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(((Date)table.get(key))) +"\r\n");
			}
			else
			{
				// Values that are not Hashtable, String or Date are written with an empty value.
				buf.append(key+"="+"\r\n");
			}							
		}

		return buf.toString();
	}

	/**
	 	*
	 	* @name	toStringFromDate
		* @function	日期转字符， 专门用于日期时间转字符串(精确到秒)
		* @param Date d   :日期
		* @return	String    :返回的字符
	*/
	public static String toStringFromDate(Date d){
		String datetime = "";
		try {
			datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
					.format(d);
		} catch (Exception e) {
		}
		return datetime;
	}
	/**
	 	*
	 	* @name	toStringFromDatePrecisionMs
		* @function	日期转字符， 专门用于日期时间转字符串(精确到毫秒)
		* @param Date d   :日期
		* @return	String    :返回的字符
	*/
	public static String toStringFromDatePrecisionMs(Date d)
	{
		String datetime = "";
		try {
			datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"))
					.format(d);
		} catch (Exception e) {
		}
		return datetime;
		
	}
	
	/**
	 	*
	 	* @name	toDateStringFormSnmpValue
		* @function	尝试转SNMP的Date值到字符串日期时间
		* @param String snmpValue       :SNMP的值   
		* @param String outFormat       :输出格式，具体的格式说明请参考JAVA的SimpleDateFormat；
		* @return	String    :返回的字符
	*/
	public static String toDateStringFormSnmpValue(String snmpValue, String outFormat) {
		String ret = snmpValue;
		String year;
		
		if (snmpValue == null
				|| snmpValue.length() < 4
				|| !snmpValue.startsWith("0x"))
			return ret;
		
		if (outFormat == null || outFormat.equals(""))
			outFormat = "yyyy-MM-dd HH:mm:ss";
		
		int beginIndex = 2;
		int endIndex = 0;
		// Each byte takes three characters ("XX:") except the last, which has no colon, hence the
		// +1. For example, "0x07:E4:02" has length 10, so (10-2+1)/3 = 3 groups.
		int count = (snmpValue.length() - 2 + 1) / 3;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			endIndex = snmpValue.indexOf(":", beginIndex);
			if (endIndex < 0) {
				// Without a trailing colon, the last group is accepted only if exactly two
				// characters remain. Any other tail returns the input unchanged.
				if (beginIndex == snmpValue.length() - 2)
					endIndex = beginIndex + 2;
				else
					return ret;
			}
			
			// A group longer than two hex digits means the value is not a byte string, so the
			// original text is returned.
			if (endIndex - beginIndex > 2)
				return ret;
			
			sb.append(snmpValue.substring(beginIndex, endIndex));
			beginIndex = endIndex + 1;
		}
		
		// The hex digits are read as year (two bytes), then month, day, hour, minute and second,
		// so at least seven groups are needed.
		String orgDateStr;
		try
		{
			year = sb.substring(0, 4);
			int iyear = Integer.parseInt(year, 16);
			int imonth = Integer.parseInt(sb.substring(4,6), 16);
			int iday = Integer.parseInt(sb.substring(6,8), 16);
			int ihour = Integer.parseInt(sb.substring(8,10), 16);
			int iminute = Integer.parseInt(sb.substring(10,12),16);
			int isecond = Integer.parseInt(sb.substring(12,14), 16);
			
			orgDateStr = iyear+"-" + imonth + "-"+iday+" " + 
			ihour + ":" + iminute + ":" + isecond;
		}
		catch(Exception e)
		{
			return ret;
		}
		
		Date d=null;
		try
		{
			// Single-letter fields accept unpadded numbers such as "2020-3-5 8:0:9", which is how
			// orgDateStr is built.
			SimpleDateFormat sdf = new SimpleDateFormat("y-M-d H:m:s");
			d = sdf.parse(orgDateStr);
			
		}catch(Exception e)
		{
			
		}
		
		// If parsing failed, d is still null, formatting throws, and the caller gets the original
		// SNMP text back.
		try
		{
			SimpleDateFormat df = new SimpleDateFormat(outFormat);
			ret = df.format(d);
		}
		catch(Exception e)
		{
			ret = snmpValue;			
		}
		return ret;
	}
	
	public static String toStringFromSnmpValueWithNo00(String snmpValue) {
		String ret = snmpValue;
		
		if (snmpValue == null
				|| snmpValue.length() < 4
				|| !snmpValue.startsWith("0x"))
			return ret;
		
		// A ":00" terminator is appended so that toStringFormSnmpValue accepts the value. That
		// terminator is not decoded as a byte.
		if (!snmpValue.endsWith(":00"))
			snmpValue += ":00";
		
		ret = NmaCollectorCommonFun.toStringFormSnmpValue(snmpValue);
		
		return ret;
				
	}
	
	/**
	 	*
	 	* @name	toStringFormSnmpValue
		* @function	将以":00"结尾的SNMP十六进制字节串转换为字符串
		* @param String snmpValue   :SNMP的值
		* @return	String    :返回的字符
	*/
	public static String toStringFormSnmpValue(String snmpValue) {
		String ret = snmpValue;
		
		if (snmpValue == null
				|| snmpValue.length() < 4
				|| !snmpValue.startsWith("0x")
				|| !snmpValue.endsWith(":00"))
			return ret;
		
		int beginIndex = 2;
		int endIndex = 0;
		// The trailing ":00" is excluded from the count, so it never becomes a byte. For example,
		// "0x41:42:00" has length 10, giving (10-4)/3 = 2 bytes.
		int count = (snmpValue.length() - 2 - 2) / 3;
		byte[] bb = new byte[count];
		for (int i = 0; i < count; i++) {
			endIndex = snmpValue.indexOf(":", beginIndex);
			if (endIndex < 0) {
				if (beginIndex == snmpValue.length() - 2)
					endIndex = beginIndex + 2;
				else
					return ret;
			}
			
			if (endIndex - beginIndex > 2)
				return ret;
			
			try {
				// byteValue keeps the low 8 bits, so groups 80 to FF become negative bytes. A
				// group that is not hex makes the method return the input unchanged.
				bb[i] = (Integer.decode("0x"
						+ snmpValue.substring(beginIndex, endIndex)))
						.byteValue();
			} catch (Exception e) {
				return ret;
			}
			
			beginIndex = endIndex + 1;
		}
		try {
			// The bytes are decoded with the platform default charset.
			ret = new String(bb);
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}

	
/**
	 	*
	 	* @name	toStringFromDouble
		* @function	将双精度型的实数转化成字符串，格式为"0.00"
		* @param double f    :要转换的实数
		* @return	String    :转换后的字符串
	*/
	public static String toStringFromDouble(double f)
	{
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0.00"); 
		return String.valueOf(df.format(f));
	}

	/**
	 	*
	 	* @name	toStringFromDouble
		* @function	将双精度型的实数转化成指定输出格式的字符串
		* @param double f       :要转换的实数
		* @param String pattern :转换后的字符串的格式说明，具体格式说明参考JAVA的DecimalFormat。如格式说明为空，则缺省为"0.00"
		* @return	String    :转换后的字符串
	*/
	public static String toStringFromDouble(double f,String pattern)
	{
		// A null or empty pattern uses "0.00", and so does a pattern that DecimalFormat rejects.
		if(pattern==null || pattern.equals(""))
			return toStringFromDouble(f);
		else
		{
			DecimalFormat df = new DecimalFormat();
			try
			{
				df.applyPattern(pattern); 
				df.setGroupingUsed(true); 
				return ""+df.format(f);
			}
			catch(Exception e)
			{
				return toStringFromDouble(f);
			}
		}
	}
	
	/**
	 	*
	 	* @name	toStringFromDoubleString
		* @function	将字符串转成实数后，再重新转化成指定输出格式的字符串
		* @param String f       :要转换为实数的字串
		* @param String pattern :转换后的字符串的格式说明，具体格式说明参考JAVA的DecimalFormat。如格式说明为空，则缺省为"0.00"
		* @return	String    :转换后的字符串
	*/
	public static String toStringFromDoubleString(String f,String pattern)
	{
		return toStringFromDouble(toDoubleFromObject(f),pattern);
	}

	/**
	 	*
	 	* @name	toDateFromString
		* @function	尝试从字符串中转化出日期
		* @param String s   :要转化的字符串
		* @return	Date    :转化得到的日期对象
	*/
	public static Date toDateFromString(String s){
		Date d = null;
		try
		{
			// The slash-separated pattern is tried only if the dash pattern fails. If both fail,
			// the result is null.
			d = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).parse(s);
		}
		catch(Exception e)
		{
			d = null;
		}
		if(null==d)
		{
			try
			{
				d = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS")).parse(s);
			}
			catch(Exception e)
			{
				d = null;
			}
		}
		return d;
	}
	/**
	 	*
	 	* @name	toDoubleFromObject
		* @function	尝试从一个对象转化为一个实数
		* @param Object o       :要转化的对象
		* @return	double    :转化得到的实数，如果无法转化或者为空，则返回0.0
	*/
	public static double toDoubleFromObject(Object o){
		// null input and text that does not parse both give 0.0, so a real zero cannot be told
		// apart from a failure.
		if(null==o)
			return 0.0;
		else
		{
			double db = 0.0;
			try
			{
				if(o instanceof String)
					db = Double.parseDouble((String)o);
				else
					db = Double.parseDouble(o.toString()); 
			}
			catch(Exception e)
			{
				db = 0.0;
			}
			return db;
		}
	}

	/**
	 	*
	 	* @name	toIntFromObject
		* @function	尝试从一个对象转化为一个整型数
		* @param Object obj       :要转化的对象
		* @return	int    :转化得到的整型数，如果无法转化或者为空，则返回0
	*/
	public static int toIntFromObject(Object obj)
	{
		return toIntFromObject(obj,0);
				
	}
	
	public static int toIntFromObject(Object obj,int defaultValue)
	{
		// null input and text that is not an int both return defaultValue.
		if(obj==null)
			return defaultValue;
		try
		{
			return Integer.parseInt(obj.toString());
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	/**
	 * As toIntFromObject, for counters past the int range; null or non-numeric text gives 0.
	 */
	public static long toLongFromObject(Object obj)
	{
		if(obj==null)
			return 0;
		try
		{
			return Long.parseLong(obj.toString().trim());
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	/**
	 	*
	 	* @name	readHashTableFromXmlFile
		* @function	读取配置文件中，指定路径为完整路径的配置文件中的某一节点(即
		*           Hashtable中的一个key)下面的所有参数
		* @param String xmlPathName : 配置文件的完整目录文件名
		* @param String headerNode  : 要读取的节点(即Hashtable中的一个key)名称
		* @return	Hashtable：接口参数列表
	*/
	public static Hashtable readHashTableFromXmlFile(String xmlPathName,
			String headerNode) {
		return NmaCollectorCommonFun.toHashTableFromXmlFile(xmlPathName,
				headerNode);
	}

	/**
	 	*
	 	* @name	toHashTableFromXmlFile
		* @function	读取配置文件中，指定路径为完整路径的配置文件中的某一节点(即
		*           Hashtable中的一个key)下面的所有参数
		* @param String xmlPathName : 配置文件的完整目录文件名
		* @param String headerNode  : 要读取的节点(即Hashtable中的一个key)名称
		* @return	Hashtable：接口参数列表
	*/
	public static Hashtable toHashTableFromXmlFile(String xmlPathName,
			String headerNode) {
		NmaXmlStrParser xp = new NmaXmlStrParser();
		Hashtable hData = new Hashtable();

		// If the file cannot be opened, the result is an empty table, never null.
		if (xp.open(xmlPathName) < 0)
			return hData;

		return NmaCollectorCommonFun.toHashTableFromXml(xp, headerNode);
	}
	
	/**
	 	*
	 	* @name	toHashTableFromXmlString
		* @function	根据xml配置内容，将xml格式内容转换为hastable
		* @param String xmlContent  : xml格式内容
		* @param String headerNode  : 要读取的节点(即Hashtable中的一个key)名称
		* @return	Hashtable：接口参数列表
	*/
	public static Hashtable toHashTableFromXmlString(String xmlContent,
			String headerNode) {
		NmaXmlStrParser xp = new NmaXmlStrParser();
		Hashtable hData = new Hashtable();

		if (xp.openFromString(xmlContent) < 0)
			return hData;

		return NmaCollectorCommonFun.toHashTableFromXml(xp, headerNode);
	}

	public static Hashtable toHashTableFromXml(NmaXmlStrParser xp, String headerNode)
	{
		Hashtable hData = new Hashtable();
		
		if (xp.getRootElement() == null)
			return hData;

		// When a header node is given and the parser finds no node by that name, the result is an
		// empty table.
		if (headerNode != null && !headerNode.equals(""))// 如果指定了有效节点，则按该节点数据载入，否则整个文件数据全部载入
			if (xp.getNodeList(headerNode) == null)
				return hData;

		xp.getHashtable(null, hData);
		return hData;
	}
	/**
	 	*
	 	* @name	copyHashtable
		* @function	复制一个hashTable（深度拷贝一个rHashTable到lHashTable）
		* @param Hashtable rHashTable :要复制的hastable
		* @return	Hashtable :复制结果
	*/
	public static Hashtable copyHashtable(Hashtable rHashTable){
		
		if(null==rHashTable)
			return null;
		else
		{
			Hashtable lHashTable=new Hashtable();
			Iterator itr=rHashTable.keySet().iterator();
			Object key;
			Object value;
			while(itr.hasNext())
			{
				key=itr.next();
				value=rHashTable.get(key);
				if(value instanceof Hashtable)
				{
					// Only nested Hashtables are copied. All other values are shared with the
					// source.
					lHashTable.put(key,copyHashtable((Hashtable)value));
				}
				else
				{
					lHashTable.put(key,value);
				}
			}
			return lHashTable;
		}
	}

	/**
	 	*
	 	* @name	joinHashtable
		* @function	连接两个hastable，将rHashTable连接到lHashTable上面
		* @param Hashtable lHashTable :被连接的hashTable，连接的结果也在此，如为空，则直接返回null
		* @param Hashtable rHashTable :要连接的hashTable，如为空，则直接返回null
		* @return	Hashtable :连接结果，即=lHashTable
	*/
	public static Hashtable joinHashtable(Hashtable lHashTable,Hashtable rHashTable){

		// A null on either side returns null and changes nothing.
		if(null==lHashTable || null==rHashTable)
			return null;
		else
		{
			Iterator itr=rHashTable.keySet().iterator();
			Object key;
			Object value;
			while(itr.hasNext())
			{
				key=itr.next();
				value=rHashTable.get(key);
				if(value instanceof Hashtable)
				{
					// Entries from rHashTable overwrite equal keys in lHashTable. Nested tables
					// are copied, so later changes to rHashTable do not show up in lHashTable.
					lHashTable.put(key,copyHashtable((Hashtable)value));
				}
				else
				{
					lHashTable.put(key,value);
				}
			}
			return lHashTable;
		}
	}
    
	
	/**
	 	*
	 	* @name	appendMap
		* @function	将一个map对象追加到另一个map中: 1：   如果目标节点不存在，则直接追加 2:否则 如果两个节点都是map，则进行逐个子成员的处理，不然忽略。
		* @param Map lMap :被追加的map，结果也在此，如为空，则直接返回null
		* @param Map rMap :要追加的map，如为空，则直接返回null
		* @return	Map :连接结果，即=lMap
	*/
	public static Map appendMap(Map lMap,Map rMap){

		if(null==lMap || null==rMap)
			return null;
		else
		{
			Iterator itr=rMap.keySet().iterator();
			Object key;
			Object value;
			while(itr.hasNext())
			{
				key=itr.next();
				value=rMap.get(key);
				// A key whose value in lMap is null is treated as absent and is filled from rMap.
				if(null==lMap.get(key))
				{
					lMap.put(key, value);
				}else{
					// When the key already exists and the two values are not both maps, the lMap
					// entry is kept.
					if(value instanceof Map && lMap.get(key) instanceof Map)
					{
						appendMap((Map)lMap.get(key), value instanceof Hashtable ? copyHashtable((Hashtable)value) : (Map)value);
					}
				}
			}
			return lMap;
		}
	}	
	
	
	/**
	 	*
	 	* @name	getValueByKey
		* @function	尝试从指定格式的字符串中取得字符串中指定的项目，结束符有":"、";"、","、空格、换行
		* @param String src       :要取值的字符串
		* @param String sKey      :该字符串中的关健字符串
		* @return	String    :字符串中指定关键字字符串的对应的参数值 
	*/
	public static String getValueByKey(String src,String sKey)
	{
		//src="***"+sKey+"=目标字符串:;,\r\n" 匹配:为结束符
		String ret="";
		int pos;
		sKey+="=";
		int s_len=sKey.length();
		
		StringBuffer sb = new StringBuffer();
		// The first occurrence of "key=" anywhere in src is used, including one inside a longer
		// key name.
		if((pos=src.indexOf(sKey))>=0)
		{
			// Characters are compared and copied one by one.
			char[] bb = src.substring(pos+s_len).toCharArray();
			int l=bb.length;
			for(int i=0;i<l;i++)
			{
				if(':'!=bb[i] && ';'!=bb[i] && ','!=bb[i]
				               && ' '!=bb[i]&& '\r'!=bb[i] && '\n'!=bb[i])
					sb.append((char)bb[i]);
				else
					break;
			}
			ret = new String(sb);
		}
		return ret;
	}

	/**
	 	*
	 	* @name	getValueByKey
		* @function	尝试从指定格式的字符串中取得字符串中指定的项目，以指定字符结束
		* @param String src       :要取值的字符串
		* @param String sKey      :该字符串中的关健字符串
		* @param char   term      :指定结束的字符，比如=时指定为';'
		* @return	String    :字符串中指定关键字字符串的对应的参数值 
	*/
	public static String getValueByKey(String src,String sKey, char term)
	{
		String ret="";
		int pos;
		sKey+="=";
		int s_len=sKey.length();
		
		StringBuffer sb = new StringBuffer();
		if((pos=src.indexOf(sKey))>=0)
		{
			char[] bb = src.substring(pos+s_len).toCharArray();
			int l=bb.length;
			for(int i=0;i<l;i++)
			{
				if(term!=bb[i]) {
					sb.append((char)bb[i]);
				} else
					break;
			}
			ret = new String(sb);
		}
		return ret;
	}	
	
	/**
	 	*
	 	* @name	getValueByKey
		* @function	尝试从指定格式的字符串中取得字符串中指定的项目，以指定字符串结束
		* @param String src       :要取值的字符串
		* @param String sKey      :该字符串中的关健字符串
		* @param String term      :指定结束的字符串，比如=时指定为';'
		* @return	String    :字符串中指定关键字字符串的对应的参数值 
	*/
	public static String getValueByKey(String src,String sKey, String term)
	{
		String ret="";
		int pos;
		sKey+="=";
		int s_len=sKey.length();
		
		if((pos=src.indexOf(sKey))>=0)
		{
			String temps = src.substring(pos + s_len);
			int pos1 = temps.indexOf(term);
			if(pos1>=0)
			{
				ret = temps.substring(0, pos1);
			}
			else
			{
				ret = temps;
			}
		}
		return ret;
	}	
	
	

	/**
	 	*
	 	* @name	split
		* @function	分隔字符串
		* @param String src         :要分隔的字符串
		* @param String spStr       :分隔的字符串
		* @param boolean rmSpace    :是否移去空字符串,true:表示移去;false:表示不移除
		* @return	String[]    :分隔得到的字符串数组
	*/
	public static String[] split( String src, String spStr, boolean rmSpace)
	{
		// For empty input or an empty separator, the result is a one-element array holding src,
		// which may be null.
		if(src==null||src.equals("")||spStr==null||spStr.equals(""))
		{
			//分隔失败返回原字符串
			String[] ret = new String[1];
			ret[0] = src;
			return ret;			
		}
		else
		{
			src = src.trim();

			List<String> lstRet = new ArrayList<String>();
			// A separator is appended so that the last field is counted too. For example, "a,b"
			// becomes "a,b,", giving cnt = 2.
			if(!src.endsWith(spStr))
			{
				src+=spStr;
			}
			int cnt = getSubstrCountOfString(src,spStr);
			for(int i = 0; i<cnt;i++)
			{
				String s  = getParmByIndex( src, i+1, spStr);
				// With rmSpace true, empty fields between repeated separators are dropped.
				if(!rmSpace || (!s.equals("")))
				{
					lstRet.add(getParmByIndex( src, i+1, spStr));
				}
			}
			String[] ret=lstRet.toArray(new String[0]);
			return ret;		
		}
	}
	/**
	 	*
	 	* @name	getParmByIndex
		* @function	从分隔字符串中取得指定位置的分隔字符
		* @param String src      :要取值的字符串
		* @param int pos         :位置
		* @param String spStr    :所使用的分隔字符
		* @return	String    :指定位置的分隔字符。如果越界或者其他情况，则返回""
	*/
	public static String getParmByIndex(String src,int pos,String spStr)
	{
		String ret="";
		int from=0;
		if(spStr.length()<=0)
			return ret;
		// pos is 1-based. pos 1 returns the text before the first separator.
		for(int i=1;i<pos;i++)
		{
			int index2=src.indexOf(spStr,from);
			if(index2<0)
				return ret;
			from=index2+ spStr.length();
			// If the separator ends the string before the requested field is reached, the result
			// is "".
			if(from>=src.length())
				return ret;
		}
		int index1=src.indexOf(spStr,from);
		if(index1<0)
			index1=src.length();
		ret=src.substring(from,index1);
		return ret;			
	}
	
	/**
	 	*
	 	* @name	getParmAfterByIndex
		* @function	从分隔字符串中取得指定位置的分隔字符串后面的字符
		* @param String src      :要取值的字符串
		* @param int pos         :位置
		* @param String spStr    :所使用的分隔字符
		* @return	String    :指定位置的分隔字符。如果越界或者其他情况，则返回""
	*/	
	public static String getParmAfterByIndex(String src,int pos,String spStr)
	{
		String ret="";
		int from=0;
		if(spStr.length()<=0)
			return ret;
		for(int i=1;i<pos;i++)
		{
			int index2=src.indexOf(spStr,from);
			if(index2<0)
				return ret;
			from=index2+ spStr.length();
			if(from>=src.length())
				return ret;
		}
		ret=src.substring(from);
		return ret;			
	}
	
	
	/**
	 	*
	 	* @name	getValueByKey
		* @function	尝试从指定格式的字符串中取得字符串中指定的项目，以指定字符数组中的任一字符结束
		* @param String src       :要取值的字符串
		* @param String sKey      :该字符串中的关健字符串
		* @param char[]   term    :指定结束的字符数组，比如=时,多个值则表示为[';',' ',',']
		* @return	String    :字符串中指定关键字字符串的对应的参数值 
	*/	
	public static String getValueByKey(String src,String sKey, char[] term)
	{
		String ret="";
		int pos;
		sKey+="=";
		int s_len=sKey.length();
		
		StringBuffer sb = new StringBuffer();
		if((pos=src.indexOf(sKey))>=0)
		{
			char[] bb = src.substring(pos+s_len).toCharArray();
			int l=bb.length;
			boolean bEnd = false;
			
			for(int i=0;i<l;i++)
			{
				for(int j=0;j<term.length;j++)
				{
					if(term[j]==bb[i])
					{
						bEnd = true;
						break;
					}					
				}
				if(bEnd) {
					break;
				}
				sb.append((char)bb[i]);
			}
			ret = sb.toString();
		}
		return ret;
	}
	
	
	
	
	
	/**
	 	*
	 	* @name	getSubstrCountOfString
		* @function	从指定的字符串中取得子串的出现次数
		* @param String src      :搜索串
		* @param String spStr    :子串
		* @return	int       :给定的子串在母串中出现的次数，如果任一参数为空则返回-1
	*/
	public static int getSubstrCountOfString(String src,String spStr)
	{
		int index1=0;
		int count=0;
		// -1 signals a null or empty argument, not zero occurrences.
		if(src==null||src.equals("")||spStr==null||spStr.equals(""))
			return -1;
		while((index1=src.indexOf( spStr,index1))>=0)
		{
			// Matches are counted without overlap. For example, "aaa" with "aa" counts 1.
			index1+= spStr.length();
			count++;
		}
		return count;
	}
	
	
	
	/**
	 	*
	 	* @name	compareDouble
		* @function	比较两个浮点型的数字的大小
		* @param double a      :参数1
		* @param double b      :参数2
		* @return	int    :=0表示a==b；=1表示a>b；=-1表示a<b；
	*/
	public static int compareDouble(double a,double b)
	{
		return compareDouble(a, b,6);
	}

	/**
	 	*
	 	* @name	compareDouble
		* @function	比较两个浮点型的数字的大小
		* @param double a      :参数1
		* @param double b      :参数2
		* @param int precision : 比较精度
		* @return	int    :=0表示a==b；=1表示a>b；=-1表示a<b；
	*/
	public static int compareDouble(double a,double b,int precision)
	{
		// The default precision of 6 gives a tolerance of 1e-6. Differences smaller than this
		// compare as equal.
		double p = Math.pow(0.1,precision);

		if(Math.abs(a-b)<p)
		{
			return 0;
		}
		else
		{
			if(a-b>0)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
	}
	
	/**
	 	*
	 	* @name	getRandom
		* @function	随机数
		* @return	int    	:随机数
	*/
	public static synchronized int getRandom()
	{
		// The Random is created lazily inside the synchronized method, so it is created at most
		// once.
		if(null==random)
		{
			random=new Random();
		}
		return random.nextInt();
	}
	
	/**
	 	*
	 	* @name readFile
		* @function	读取文件的全部内容
		* @param String filePathName  :  文件路径名。
		* @return	String  读取到的文件内容
	*/
	public static String readFile(String filePathName)
	{
		InputStream is;
		try {
			is = new FileInputStream(new File(filePathName));
		} catch (FileNotFoundException e1) {
			// A missing file gives "", the same result as an empty file.
			e1.printStackTrace();
			return "";
		}
		ByteArrayOutputStream sb=new ByteArrayOutputStream();
		byte[] bb = new byte[1024];
		int readlen=1024;
		try
		{
			// All bytes are collected first and decoded once with the default charset.
			while((readlen= is.read(bb,0,1024))>0)
			{
				sb.write(bb,0,readlen);
			}
		}catch(IOException e)
		{
			e.printStackTrace();
			return "";
		}finally
		{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 	*
	 	* @name writeHashtableToXmlFile()
		* @function	将哈希表以XML格式写入文件
		* @param String filePathName     :文件路径名。
		* @param Hashtable hashtabledata :要写入配置文件的哈希表数据
		* @return	int    := 0：执行成功。 = -1：执行不成功
	*/
	public static int writeHashtableToXmlFile(String filePathName,Hashtable hashtabledata)
	{
		String xml = toXmlFromMap(hashtabledata,null);
		return writeStrToFile(filePathName,xml);
	}
	
	public static int writeStrToFile(String filePathName,String content)
	{
		// Empty content returns -1 without creating or truncating the file.
		if(content ==null || content.equals(""))
		{
			return -1;
		}
		if(filePathName==null || filePathName.equals(""))
		{
			return -1;
		}
		
		int ret = 0;
		try {
			// The file is opened with append set to false, so existing content is replaced.
			FileOutputStream fos=new FileOutputStream(filePathName,false);
			try {
				// The bytes are written in GBK, the encoding the XML headers of its callers declare.
				fos.write(content.getBytes("GBK"));
			} catch (IOException e) {
				e.printStackTrace();
				ret = -1;
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				ret = -1;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	/**
	 	*
	 	* @name toXmlFromMap
		* @function	将map对象转换为XML格式内容
		* @param Map hashdata  :哈希表或者map对象。
		* @param String rootNodeName : Xml格式节点名。
		* @return	String  转换得到的XML格式内容
	*/
	public static String toXmlFromMap(Map hashdata,String rootNodeName)
	{
		if(hashdata==null)
			return "";
		if(rootNodeName==null || rootNodeName.equals(""))
			rootNodeName="root";
		
		StringBuffer sb = new StringBuffer();
		// The header declares GBK.
		sb.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>\r\n");
		sb.append("<"+rootNodeName+">");
		Iterator itr = hashdata.keySet().iterator();
		String value;
		String key;
		while(itr.hasNext())
		{
			key = itr.next().toString();
			value = toXmlNodeString(hashdata.get(key),key,hashdata,1);
			sb.append("\r\n"+value);
		}
		sb.append("\r\n</"+rootNodeName+">");
		return sb.toString();
	}	
	public static String toXmlNodeString(Object value,String name,Object pNode,int level) {

		if (value == null || name == null || name.equals(""))
			return "";

		// 如果节点第一个字符是数字，则在节点前面加一个前缀
		char key_f;
		// An XML element name cannot start with a digit, so numeric keys get a prefix.
		if ((key_f = name.charAt(0)) >= '0' && (key_f) <= '9') {
			name = "ChangeNumberNodeForXml_" + name;
		}
		
		StringBuffer sb = new StringBuffer();
		for(int j=0;j<level;j++)
			sb.append("\t");

		String sv;

		sb.append("<"+name+">");

		
		if (value instanceof StringBuffer)
			sv = ((StringBuffer) value).toString();
		else if (value instanceof String)
			sv = (String) value;
		else if (value instanceof String[]) {
			StringBuffer svb=new StringBuffer();
			String[] vs = (String[]) value;
			for (int j = 0; j < vs.length; j++) {
				// String arrays are written as one comma-joined value.
				if (j == 0)
					svb.append(vs[j]);
				else
					svb.append("," + vs[j]);
			}
			sv = svb.toString();
		} else if (value instanceof Map) {
			Map mp = (Map) value;
			// A map equal to its parent is written as an empty element, which stops direct
			// self-recursion.
			if(mp.equals(pNode))
			{//如果内部是循环引用，则只用一个节点表示
				return "<"+name+"/>";
			}
			Object o;
			String key;
			int len = 0;
			Iterator itr = mp.keySet().iterator();
			while (itr.hasNext()) {
				key = itr.next().toString();
				o = mp.get(key);
				String vt = toXmlNodeString(o,key,value,level+1);
				sb.append("\r\n");
				sb.append(vt);
				len += vt.length();
			}
			// The closing tag goes on its own indented line only when children produced output.
			if(len>0)
			{
				sb.append("\r\n");				
				for(int j=0;j<level;j++)
					sb.append("\t");
			}
			sb.append("</"+name+">");
			String value_xmlstring = sb.toString();
			return value_xmlstring;
		} else
			sv = value.toString();
		// 含有"<",">","&","\""时用CDATA包裹
		sv = XMLCharTransfer(sv);

		sb.append(sv+"</"+name+ ">");
		return sb.toString();
	}	
	
	public static final String XMLCharTransfer(String value) {
		return XMLCharTransfer(value, false);
	}

	public static final String XMLCharTransfer(String value, boolean all) {
		// Null and empty input are returned as they are.
		if (value == null || value.length() == 0)
			return value;

		char[] cs = value.toCharArray();
		StringBuffer sb = new StringBuffer();

		if (!all) {
			boolean pure = true;
			for (int i = 0; i < cs.length; i++) {
				char c;
				if ((c = cs[i]) == '<')
					pure = false;
				else if (c == '>') {
					pure = false;
				} else if (c == '\"') {
					pure = false;
				} else if (c == '&') {
					pure = false;
				} else {
					continue;
				}
				break;
			}

			// Text containing <, >, " or & is wrapped in CDATA instead of being escaped. Passing
			// all=true escapes those characters as entities instead.
			if (!pure)
				sb.append("<![CDATA[");
			sb.append(value);
			if (!pure)
				sb.append("]]>");
			return sb.toString();

		}
		for (int i = 0; i < cs.length; i++) {
			char c;
			if ((c = cs[i]) == '<')
				sb.append("&lt;");
			else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '\"') {
				sb.append("&quot;");
			} else if (c == '&') {
				sb.append("&amp;");
			} else
				sb.append(c);
		}
		return sb.toString();
	}	
	
	
	/**
	 	*
	 	* @name toFormatStringFromDouble
		* @function	将数字转化成字符串，并且按照指定格式输出
		* @param double f       :数字
		* @param String formatStr : 输出格式，具体的格式说明请参考JAVA的DecimalFormat；
		* @return	String  按照指定格式输出的数字字串
	*/
	public static String toFormatStringFromDouble(double f,String formatStr)
	{
		// A null or empty format falls back to "0.00" through the one-argument overload. An
		// invalid format does the same.
		if(formatStr==null || formatStr.equals(""))
			return toFormatStringFromDouble(f);
		else
		{
			DecimalFormat dff = null;
			try
			{
				dff = new DecimalFormat(formatStr);
				dff.setGroupingUsed(true);
				String sReturn = dff.format(f);
				
				return sReturn; 
			}
			catch(Exception e)
			{
				return toFormatStringFromDouble(f);
			}
		}
	}
	public static String toFormatStringFromDouble(double f)
	{
		return toFormatStringFromDouble(f, "0.00");
	}	
	
	

	/**
	 	*
	 	* @name getSubstringFromString
		* @function	取两个字符串间的字串
		* @param String srcStr      :原始字串
		* @param String sbBegin     :开始字串
		* @param String sbEnd       :结束字串
		* @return	String  搜索到的子字串
	*/
	public static String getSubstringFromString(String srcStr, String sbBegin, String sbEnd)
	{
		if(srcStr == null || sbBegin == null || sbEnd == null)
		{
			return "";
		}
		int begin = srcStr.indexOf(sbBegin);
		// An empty begin marker means the search starts at the beginning of srcStr.
		if(sbBegin.length()<=0)
		{
			begin = 0;
		}
		if(begin < 0)
		{
			return "";
		}
		String s = srcStr.substring(begin+sbBegin.length());

		int end = s.indexOf(sbEnd);
		// An empty end marker gives an empty result. A missing end marker returns the rest of the
		// string.
		if(sbEnd.length()<=0)
		{
			end=0;
		}
		if(end < 0)
		{
			return s;
		}
		s = s.substring(0,end);

		return s;
	}
	
	/**
	 	*
	 	* @name getSumByColumn
		* @function	取数量统计矩阵中某列的合计值
		* @param String[][] dataSet      :数量搜索矩阵
		* @param int columnIndex      :列位置
		* @return	String  统计结果，错误则返回""
	*/
	public static String getSumByColumn( String[][] dataSet,int columnIndex)
	{
		String sumFactor = "";
		long sum = 0;
		// columnIndex is checked against the first row only.
		if(dataSet==null || dataSet.length<=0 || dataSet[0].length<=0 || dataSet[0].length<=columnIndex )
		{
			return sumFactor;
		}
		try
		{
			for(int i=0;i<dataSet.length;i++)
			{
				// Each cell is parsed as an int and the total is kept in a long. Any non-integer
				// cell makes the result "".
				sum = sum + Integer.parseInt(dataSet[i][columnIndex]);
			}
		}
		catch(Exception ee)
		{
			return sumFactor;
		}

		sumFactor = Long.valueOf(sum).toString();
		return sumFactor;
	}
	/**
	 	*
	 	* @name getAvgByColumn
		* @function	取数量统计矩阵中某列的平均值
		* @param String[][] dataSet      :数量搜索矩阵
		* @param int columnIndex      :列位置
		* @return	String  统计结果，错误则返回""
	*/	
	public static String getAvgByColumn( String[][] dataSet,int columnIndex)
	{
		String avgFactor = "";
		if(dataSet==null || dataSet.length<=0 || dataSet[0].length<=0 || dataSet[0].length<=columnIndex )
		{
			return avgFactor;
		}
		String sum_str = getSumByColumn(dataSet,columnIndex);
		if(sum_str==null||sum_str.equals(""))
		{
			return sum_str;
		}
		double avg = 0;
		try
		{
			// The sum is divided by the number of rows and formatted as "0.00". For example, a sum
			// of 7 over 2 rows gives "3.50".
			avg = Double.parseDouble(sum_str)/((double)dataSet.length);
		}
		catch(Exception ee)
		{
			return avgFactor;		
		}
		avgFactor = NmaCollectorCommonFun.toFormatStringFromDouble(avg);

		return avgFactor;
	}	

	/**
	 * An SSH server is accepted only when its host key stands in the known_hosts file of the user
	 * who runs the collector (~/.ssh/known_hosts, as ssh and ssh-keyscan write it, "[host]:port"
	 * for a port other than 22); an unknown or changed key is refused.
	 */
	public static ServerHostKeyVerifier knownHostsVerifier()
	{
		return (hostname, port, algorithm, hostKey) -> new KnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts"))
				.verifyHostkey(port == 22 ? hostname : "[" + hostname + "]:" + port, algorithm, hostKey) == KnownHosts.HOSTKEY_IS_OK;
	}
}
