/*
 * Collects Windows services over WMI. initParameters must succeed first, because it checks the
 * port and creates the WMI driver object that openSession, closeSession and getWinSerInfo all use.
 * getWinSerInfo runs the listSrv.vbs script through that driver and splits its output into CRLF
 * lines. It uses getValueByKey to pull semicolon-terminated fields from each line marked REC. The
 * result nests resource.ipAddress beside subObject.WinService, which maps WinService_1,
 * WinService_2 and so on to each service's resource and performance tables.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostwinservice;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorWmiDO;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class NmaCollectorHostWinServiceAdapterWmiSO  extends NmaCollectorHostWinServiceAdapterBaseSO
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	private NmaCollectorWmiDO wmiDo = null;
	private String[] serviceNames = null;
	private String ipAddress;
	private int wmiPort = 0;
	
	/* (non-Javadoc)
	 * @see com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf#openSession()
	 */
	@Override
	public int openSession() 
	{
		System.out.println("begin openSession....");
		// Without a driver object (initParameters not run or failed) the session cannot open and
		// -1 is returned; 1 means the driver opened.
		if (null != wmiDo)
		{
			if (wmiDo.openSession())
			{
				return 1;
			}
		}
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf#closeSession()
	 */
	@Override
	public int closeSession() 
	{
		if(null != wmiDo)
		{
			wmiDo.closeSession();
		}
		return 0;
	}
	
	/**
	 * 用途：获取属性名为key的值
	 * @param src  字符串
	 * @param key  字符串中的某个属性
	 * @param separateCh  字符串属性之间的分隔符
	 * @return Key值非空且有效时返回相应的值，否则返回空字符串::如果获得的值为空，则返回“”
	 */
	
	public static String getValueByKey(String src, String key,char separateCh) 
	{
		String retValue = "";
		String pattern = key + "=";
		char ch = separateCh;
		int len = src.length();
		int plen;
		int startIndex;
		int index;
		plen = pattern.length();
		// Only the first occurrence of key= is used, and the value runs up to the next separator;
		// for "REC;R_Cmd=svc.exe;P_State=Running;" with key P_State the result is "Running". The
		// separator must follow the value, since a missing one makes indexOf return -1 and
		// substring throw.
		if ((index = src.indexOf(pattern)) >= 0)
		{
			startIndex = index + plen;
			retValue = src.substring(startIndex, src.indexOf(ch, startIndex));
		}//end if
		if (!retValue.equals(""))
		{	
			/* 判断是否需要转码，以匹配SNMP获取的数据格式*/
			try
			{
				// The value's bytes in the platform default charset are re-read as GBK; an empty
				// value skips this step and is returned as is.
				byte[] temp = retValue.getBytes();
				retValue = new String(temp,"gbk"); /* Linux should like this*/
				return retValue;
			} //end try
			catch(UnsupportedEncodingException encodingException)
			{
				System.out.println("Encoding OR Decoding character Exception");
				return "";
			}//end catch
		} //end if (!retValue.equals(""))
		else
		{
			return retValue;
		}//end else
	}//end getValueByKey()

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter parameter) 
	{
		String wmiIP = parameter.getWmiProxyIP();
		wmiPort = parameter.getWmiPort();
		ipAddress = parameter.getIpAddress();
		// A zero or negative port returns -1 before wmiDo is created, so openSession will also
		// fail.
		if(0 >= wmiPort)
		{
			logger.debug("WMI port(" + wmiPort + ") is invalid. ");
			return -1;
		}
		wmiDo = new NmaCollectorWmiDO(ipAddress, wmiPort);
		return 1;
	}
	

	@Override
	protected Hashtable getWinSerInfo() 
	{
		String resultData = "";
		
		// An empty script result returns null, which the adapter's executeOperator treats as no
		// data.
		resultData = wmiDo.getResultData("listSrv.vbs", "", null,5000);
		if(resultData.equals("") || null == resultData)
		{
			logger.debug("Collect the host's service failed!!");
			return null;
		}
		Hashtable serviceHashTable = new Hashtable();
		Hashtable subObject = new Hashtable();
		Hashtable resultHashTable = new Hashtable();
		Hashtable resourceTable = new Hashtable();
		
		String[] info = resultData
				.split("\r\n");

		// index counts only accepted lines, so keys stay consecutive: with output lines header,
		// REC, blank, REC the two services become WinService_1 and WinService_2.
		for (int i = 0, index = 1; i < info.length; i++) //只处理包含REC标记的非空行
		{
			Hashtable tempHashTable = new Hashtable();
			if(info[i] != null && info[i].trim().length() > 0 && (info[i].indexOf("REC") >= 0))
			{
				Hashtable serviceResourceHashTable = new Hashtable();
				Hashtable servicePerformanceHashTable = new Hashtable();
				
				String serviceName = getValueByKey(info[i], "R_ServiceName",
				';');
				String serviceDisplayName = getValueByKey(info[i],
				"R_ServiceDisplayName", ';');
		
				String serviceState = getValueByKey(info[i], "P_State", ';');
				String  serviceCmd = getValueByKey(info[i],"R_Cmd", ';');
				
				try
				{
					byte[] temp = serviceDisplayName.getBytes();
					new String(temp,"GBK");
				}//end try
				catch(UnsupportedEncodingException e)
				{
					logger.debug("Collect failed!");
					return null;
				}
				
				serviceResourceHashTable.put("R_ServiceName",new StringBuilder().append(serviceName).toString());
				serviceResourceHashTable.put("R_ServiceDisplayName",new StringBuilder().append(serviceDisplayName).toString());
				serviceResourceHashTable.put("R_Cmd",new StringBuilder().append(serviceCmd).toString());
				servicePerformanceHashTable.put("P_State", new StringBuilder().append(serviceState).toString());
				
				tempHashTable.put("resource",serviceResourceHashTable);
				tempHashTable.put("performance",servicePerformanceHashTable);
				
				serviceHashTable.put("WinService_" + index, tempHashTable);
				index ++ ;
			}//end if嵌套
		}//end for
		subObject.put("WinService",serviceHashTable);
		resourceTable.put("ipAddress", ipAddress);
		resultHashTable.put("resource",resourceTable);
		resultHashTable.put("subObject",subObject);
		return resultHashTable;
	} //end getWinSerInfo
}
