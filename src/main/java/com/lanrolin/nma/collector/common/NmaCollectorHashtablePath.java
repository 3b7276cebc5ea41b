/*
 * Reads and writes values in nested Hashtables addressed by a chain of string keys, where each key
 * except the last selects a nested Hashtable and the last key selects the value. getValueByPath
 * and setValueByPath share one walk that stops at a missing level, while addValueByPath creates
 * empty Hashtables for missing levels before storing.
 */
package com.lanrolin.nma.collector.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 从嵌套HASH中根据路径取值和设值
 */
public class NmaCollectorHashtablePath implements Serializable
{
	//根据路径获取值
	//注意路径中HASH的KEY均为字符串
	public static Object getValueByPath(Hashtable hash, String ... path)
	{
		if (hash==null || path==null)
			return null;
		
		Hashtable hashTmp = null;
		Object value      = null;
		
		hashTmp = hash;
		
		// Only the keys before the last are walked: for path a,b,c the loop descends hash[a], then
		// [b], and key c is read after the loop; a non-Hashtable value on the way raises
		// ClassCastException.
		for (int i=0; i<path.length-1; i++)
		{
			if (path[i]==null || path[i].length()==0)
			{
				return null;
			}
			
			hashTmp = (Hashtable)hashTmp.get(path[i]);
			if (hashTmp==null)
				return null;
		}
		
		value = hashTmp.get(path[path.length-1]);
		
		return value;
	}
	
	//设值
	//若路径中中间节点不存在,则不会创建,直接返回;
	//而最后一个节点,若创建HASH中已存在,则将原值替换,不存在,直接增加
	public static void setValueByPath(Hashtable hash, 
									  Object    value, String ... path)
	{
		// A null value is ignored here because Hashtable rejects null values.
		if (hash==null || value==null || path==null)
			return;
		
		Hashtable hashTmp = null;
		
		hashTmp = hash;
		
		for (int i=0; i<path.length-1; i++)
		{
			if (path[i]==null || path[i].length()==0)
			{
				return;
			}
			
			hashTmp = (Hashtable)hashTmp.get(path[i]);
			if (hashTmp==null)
				return;
		}
		
		hashTmp.put(path[path.length-1], value);
		
		return;
	}
	
	//若路径中中间节点不存在,则创建,然后增加值;
	//而最后一个节点,若创建HASH中已存在,则将原值替换,不存在,直接增加
	public static void addValueByPath(Hashtable hash, 
			                          Object    value, String ... path)
	{
		if (hash==null || value==null || path==null)
			return;
		
		Hashtable hashTmp = null;
		
		hashTmp = hash;
		
		for (int i=0; i<path.length-1; i++)
		{
			if (path[i]==null || path[i].length()==0)
			{
				return;
			}
			
			Hashtable hashInter = (Hashtable)hashTmp.get(path[i]);
			if (hashInter==null)
			{
				// Each created level is stored before descending, so later calls find it.
				hashInter = new Hashtable();
				hashTmp.put(path[i], hashInter);
			}
			hashTmp = hashInter;
		}
		
		hashTmp.put(path[path.length-1], value);
		
		return;
	}
}
