/*
 * Collects per-interface network statistics for a host. createSo picks an SNMP or CLI worker from
 * the login mode and OS type. executeOperation samples the interface counters twice about two
 * seconds apart and fetches IP and gateway data. summarize turns those maps into the result tree.
 * Rates are counter differences divided by the measured interval, and IP and gateway entries are
 * joined to interfaces by ifIndex. The snapshot fields are written by executeOperation and read by
 * summarize, so the two must run in that order, as doOperation runs them.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostinterface;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase;
import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

public class NmaCollectorHostInterfaceAdapter extends NmaCollectorAdapterBase
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	
	/**
	 * Holds the first counter snapshot, keyed interface1 to interfaceN; ifInfo2 holds the second,
	 * and summarize compares the two.
	 */
	private Hashtable ifInfo1 = null;
	private Hashtable ifInfo2 = null;
	private Hashtable ipInfo = null;
	private	Hashtable gatewayInfo = null;
	/**
	 * The default of 1 applies only if summarize runs without executeOperation having set the
	 * measured interval.
	 */
	private float intervalSeconds = 1;

	/**
	 * Together these build the result tree: resultSet holds resource, with the card count, and
	 * subObjects, whose interface entry is interfaceMap with one resource/performance pair per
	 * kept interface.
	 */
	private Hashtable interfaceMap = new Hashtable();
	private Hashtable subObjects = new Hashtable();
	private Hashtable resource = new Hashtable();
	private Hashtable resultSet = new Hashtable();

	/**
	 * 按接入方式和OS类型获取SO
	 * 
	 * @return
	 */
	protected NmaCollectorAdapterSoInf createSo()
	{
		String loginMode = inputParameter.getLoginMode();
		String osType = inputParameter.getOsTypeErr();
		
		logger.debug("bo.createSo[loginMode="+loginMode+", osType="+osType+"] begin. ");

		NmaCollectorHostInterfaceAdapterBaseSO adapter1213So = null;
		
		// SNMP accepts Linux and the listed Windows types; SSH and Telnet accept only Linux, both
		// through the CLI worker. Matching ignores case, and any other combination returns null,
		// which doOperation reports as -3.
		if(loginMode.equalsIgnoreCase("SNMP"))
		{
			if(   osType.equalsIgnoreCase("LINUX")
			   || osType.equalsIgnoreCase("WIN2000")
			   || osType.equalsIgnoreCase("WINXP")
			   || osType.equalsIgnoreCase("WIN2003")
			   || osType.equalsIgnoreCase("VISTA"))
			{
				adapter1213So = new NmaCollectorHostInterfaceAdapterSnmpSO();
			}
		}
		else if(loginMode.equalsIgnoreCase("SSH"))
		{
			if(osType.equalsIgnoreCase("LINUX"))
			{
				adapter1213So = new NmaCollectorHostInterfaceAdapterCliSO();
			}
		}
		else if(loginMode.equalsIgnoreCase("Telnet"))
		{
			if(osType.equalsIgnoreCase("LINUX"))
			{
				adapter1213So = new NmaCollectorHostInterfaceAdapterCliSO();
			}
		}

		logger.debug("bo.createSo[loginMode="+loginMode+", osType="+osType+"] begin. ");
		
		return adapter1213So;
	}
	
	protected void executeOperator()
	{
		executeOperation();
	}

	protected void executeOperation() 
	{		
		logger.debug("executeOperation begin. ");
		long time1;
		// The interval runs from before the first snapshot to after the second, so it includes
		// both getInfFlowInfo calls as well as the sleep.
		time1 = System.currentTimeMillis(); 
		ifInfo1 = (Hashtable)so.doOperation("getInfFlowInfo");
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		ifInfo2 = (Hashtable)so.doOperation("getInfFlowInfo");
		// Kept in fractional seconds, for example 2140 ms becomes 2.14. It stays at least 2 because
		// of the sleep, so the rate divisions never divide by zero.
		intervalSeconds = (System.currentTimeMillis() - time1)/(float)1000;
		// IP and gateway data are fetched after the interval is taken, so their call time does not
		// affect the rates.
		ipInfo = (Hashtable)so.doOperation("getInfIPInfo");
		gatewayInfo = (Hashtable)so.doOperation("getInfGatewayInfo");
		logger.debug("return ifInfo1=[" + NmaCollectorCommonFun.toStringFromHashTable(ifInfo1) + "] ");
		logger.debug("return ifInfo2=[" + NmaCollectorCommonFun.toStringFromHashTable(ifInfo2) + "] ");

		logger.debug("executeOperation end. ");

	}

	protected int summarize() 
	{
		int intCount;
		logger.debug("summarize begin. ");
		
		// The tree is linked into resultSet before the null checks, but result.setResultSet is
		// reached only on success; after a -1 return, doOperation finds no result set and records
		// its "SO result is null" description.
		subObjects.put("interface", interfaceMap);
		resultSet.put("resource", resource);
		resultSet.put("subObjects", subObjects);
		
		if(ifInfo1 == null)
			return -1;

		if(ifInfo2 == null)
			return -1;

		// The card count is the size of the second snapshot, even if some entries are later
		// skipped for lacking a first-snapshot match.
		resource.put("R_NetworkCardCount", ifInfo2.size()+"");
		intCount = 1;

		for (int i = 0 ; i < ifInfo2.size() ; i++ )
		{
			Hashtable ifInfo;
			Hashtable ifInfoBefore;
			
			// Keys are looked up as interface1 to interfaceN. An index missing from either
			// snapshot is skipped, and intCount renumbers kept interfaces without gaps: if
			// interface2 is absent from ifInfo1, interface3 is stored as interface2.
			ifInfo = (Hashtable)ifInfo2.get("interface" + (i+1));
			ifInfoBefore = (Hashtable)ifInfo1.get("interface" + (i+1));
			
			if(ifInfoBefore != null && ifInfo != null)
			{
				Hashtable performance = new Hashtable();
				Hashtable ifResource = new Hashtable();

				// 整理流量接口指标

				// 流入速度 bytes/s
				long tmpLong1 = NmaCollectorCommonFun.toLongFromObject(ifInfo.get("ifInOctets"));
				long tmpLong2 = NmaCollectorCommonFun.toLongFromObject(ifInfoBefore.get("ifInOctets"));
				// Example: ifInOctets rising from 1000 to 5000 over 2 seconds gives 2000 bytes/s.
				// Octet counters are read as long, and a counter that wrapped between samples is
				// treated as a 32-bit wrap.
				if (tmpLong1 < tmpLong2) tmpLong1 += 4294967296L;
				performance.put("P_InSpeed",(int)((tmpLong1 - tmpLong2)/intervalSeconds) +"");

				// 流出速度 bytes/s
				tmpLong1 = NmaCollectorCommonFun.toLongFromObject(ifInfo.get("ifOutOctets"));
				tmpLong2 = NmaCollectorCommonFun.toLongFromObject(ifInfoBefore.get("ifOutOctets"));
				if (tmpLong1 < tmpLong2) tmpLong1 += 4294967296L;
				performance.put("P_OutSpeed",(int)((tmpLong1 - tmpLong2)/intervalSeconds) +"");

				// 输入丢弃帧 个
				String ifInDiscards = NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifInDiscards"));
				performance.put("P_InDiscards",ifInDiscards);

				// Discard and error counters are read with toIntFromObject and get no wrap
				// adjustment; the rate is the plain difference over the interval, e.g. 10 more
				// discards in 2.5 s gives 4.
				tmpLong1 = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifInDiscards"));
				tmpLong2 = NmaCollectorCommonFun.toIntFromObject(ifInfoBefore.get("ifInDiscards"));
				performance.put("P_PercentInDiscard",((int)((tmpLong1 - tmpLong2)/intervalSeconds))+"");

				// 入接口错误数 个
				String ifInErrors = NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifInErrors"));
				performance.put("P_InErrors",ifInErrors);

				tmpLong1 = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifInErrors"));
				tmpLong2 = NmaCollectorCommonFun.toIntFromObject(ifInfoBefore.get("ifInErrors"));
				performance.put("P_PercentInError",((int)((tmpLong1 - tmpLong2)/intervalSeconds))+"");

				// 入网流量 (Bytes)
				String ifInOctets = NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifInOctets"));
				performance.put("P_InOctets",ifInOctets);

				// 入接口利用率
				String inUseRate = "0.0000";
				try
				{
					double tmpFloat;
					// Reads the stored P_InSpeed string back as bytes/s, converts it to bits with
					// *8 and divides by ifSpeed. For example, 125000 bytes/s with ifSpeed 10000000
					// gives 1000000/10000000 = 0.1000; a zero ifSpeed or any exception leaves
					// 0.0000.
					tmpFloat = NmaCollectorCommonFun.toDoubleFromObject(performance.get("P_InSpeed"));
					tmpFloat = tmpFloat*8 ;
					int ifSpeed = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifSpeed"));
					if(ifSpeed != 0)
					{
						tmpFloat = tmpFloat/ ifSpeed;
						
						inUseRate = NmaCollectorCommonFun.toFormatStringFromDouble(tmpFloat,"0.0000");
					}
				}
				catch(Exception e)
				{
					inUseRate = "0.0000";
				}
				
				performance.put("P_InUtilization",inUseRate);
				
				// 流出丢弃桢
				String ifOutDiscards = NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifOutDiscards"));
				performance.put("P_OutDiscards",ifOutDiscards);

				tmpLong1 = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifOutDiscards"));
				tmpLong2 = NmaCollectorCommonFun.toIntFromObject(ifInfoBefore.get("ifOutDiscards"));
				performance.put("P_PercentOutDiscard",((int)((tmpLong1 - tmpLong2)/intervalSeconds))+"");

				// 出接口错误数 个
				String ifOutErrors = NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifOutErrors"));
				performance.put("P_OutErrors",ifOutErrors);

				tmpLong1 = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifOutErrors"));
				tmpLong2 = NmaCollectorCommonFun.toIntFromObject(ifInfoBefore.get("ifOutErrors"));
				performance.put("P_PercentOutError",((int)((tmpLong1 - tmpLong2)/intervalSeconds))+"");

				// 出网流量 (Bytes)
				String ifOutOctets = NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifOutOctets"));
				performance.put("P_OutOctets",ifOutOctets);

				// 出网利用率
				String outUseRate="0.0000"; 
				try
				{
					double tmpFloat;
					// Same calculation as the inbound rate, using P_OutSpeed.
					tmpFloat = NmaCollectorCommonFun.toDoubleFromObject(performance.get("P_OutSpeed"));
					tmpFloat = tmpFloat* 8 ;
					int ifSpeed = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifSpeed"));
					if(ifSpeed != 0)
					{
						tmpFloat = tmpFloat/ ifSpeed;
						
						outUseRate = NmaCollectorCommonFun.toFormatStringFromDouble(tmpFloat,"0.0000");
					}
				}
				catch(Exception e)
				{
					outUseRate = "0.0000";
				}
				
				performance.put("P_OutUtilization",outUseRate);

				// 总的数据吞吐量  pkts/s;
				int tmp1 = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifInUcastPkts"));
				int tmp2 = NmaCollectorCommonFun.toIntFromObject(ifInfo.get("ifOutUcastPkts"));
				int tmp3 = NmaCollectorCommonFun.toIntFromObject(ifInfoBefore.get("ifInUcastPkts"));
				int tmp4 = NmaCollectorCommonFun.toIntFromObject(ifInfoBefore.get("ifOutUcastPkts"));
				int Thuoughput = (int)((tmp1+tmp2-tmp3-tmp4)/intervalSeconds);
				performance.put("P_Thuoughput",Thuoughput+"");

				// 整理基本属性

				// 接口名称
				ifResource.put("R_Name",NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifName")));

				// 接口索引
				ifResource.put("R_Index",NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifIndex")));

				// 物理地址MAC地址
				ifResource.put("R_MACAddress",NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifPhysAddr")));

				// 状态
				ifResource.put("R_Status",NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifStatus")));

				// 流量接口带宽
				ifResource.put("P_Speed",NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifSpeed")));

				// IP地址－网络掩码
				String tmpIpAddr="";
				// A null ipInfo yields no addresses; matches are made by
				// ifIndex string equality.
				for(int ip_index = 0;ipInfo != null && ip_index<ipInfo.size(); ip_index++ )
				{
					Hashtable ipTmp;
					ipTmp = (Hashtable)ipInfo.get("interface"+(ip_index+1));
					if(NmaCollectorCommonFun.toStringFromObject(ipTmp.get("ifIndex")).equals(NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifIndex"))))
					{
						String ifIp = NmaCollectorCommonFun.toStringFromObject(ipTmp.get("ifIP"));
						String ifNetMask = NmaCollectorCommonFun.toStringFromObject(ipTmp.get("ifNetMask"));
						if(!ifIp.equals("") && !ifNetMask.equals(""))
						{
							tmpIpAddr = tmpIpAddr + ifIp + "-" + ifNetMask + ",";
						}
					}
				}
				
				if(tmpIpAddr.length() > 0)
					tmpIpAddr = tmpIpAddr.substring(0,tmpIpAddr.length() - 1);

				ifResource.put("R_IPAddrNetMask",tmpIpAddr);

				// 网关
				String gatewayAddr="";
				// Gateways are matched by ifIndex like addresses, but empty gateway values are not
				// filtered, so such a match adds an empty element to the list.
				for(int ip_index=0;gatewayInfo != null && ip_index<gatewayInfo.size();ip_index++)
				{
					Hashtable ipTmp;
					ipTmp = (Hashtable)gatewayInfo.get("interface"+(ip_index+1));
					if(NmaCollectorCommonFun.toStringFromObject(ipTmp.get("ifIndex")).equals(NmaCollectorCommonFun.toStringFromObject(ifInfo.get("ifIndex"))))
					{
						String tmpip = NmaCollectorCommonFun.toStringFromObject(ipTmp.get("ifGateway"));
						gatewayAddr = gatewayAddr + tmpip + ",";
					}
				}
				
				if(gatewayAddr.length() > 0)
					gatewayAddr = gatewayAddr.substring(0,gatewayAddr.length() - 1);
				
				ifResource.put("R_Gateway",gatewayAddr);

				Hashtable sub = new Hashtable();
				sub.put("resource",ifResource);
				sub.put("performance",performance);

				interfaceMap.put("interface"+intCount,sub);	
				
				intCount++;
			}
		}

		// Only here does the adapter's result receive the assembled tree, which call later extends
		// with its response map.
		result.setResultSet(resultSet);

		logger.debug("summarize end, result=[" + result.getErrorDescription() + ", "+
						NmaCollectorCommonFun.toStringFromHashTable(result.getResultSet()) + "]. ");

		return 0;
	}

}
