/*
 * Collects switch data through a service object chosen at run time. The constructor parses an XML
 * table that maps login-mode/vendor/series/model keys to class names. createSo builds such a key
 * from the input parameters, resolves it with findSoName and instantiates the class reflectively.
 * executeOperator then reads device info and two port snapshots about two seconds apart, recording
 * the elapsed time in intervalSeconds. summarize depends on the fields executeOperator filled: it
 * turns the snapshot differences into per-interface rates and utilizations, sums device
 * throughput, derives memory figures and stores the nested resultTable in result.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.netdevice.switchdevice;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase;
import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/**
 * 交换机适配器
 */
public class NmaCollectorSwitchAdapter extends NmaCollectorAdapterBase
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	/**
	 * Key-to-class-name table parsed in the constructor and read only by findSoName.
	 */
	private Hashtable config;

	/**执行操作后获取的设备信息*/
	private Hashtable deviceInfo = null;
	/**执行操作后第一次获取的端口信息*/
	private Hashtable firstPortInfo = null;
	/**执行操作后第二次获取的端口信息*/
	private Hashtable secondPortInfo = null;
	/**执行操作后时间间隔*/
	private float intervalSeconds = 1;
	/**存放适配器最终结果的Hashtable*/
	private Hashtable resultTable = new Hashtable();
	
	/* (non-Javadoc)
	 * @see com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase#executeOperator()
	 */
	@Override
	protected void executeOperator()
	{
		logger.debug("executeOperation begin. ");
		long t1, t2;
		
		deviceInfo = (Hashtable) so.doOperation("getInfDeviceInfo");
		logger.debug("return DeviceInfo=["
				+ NmaCollectorCommonFun.toStringFromHashTable(deviceInfo) + "] ");

		// t1 is taken before the first port poll and t2 after the second, so the measured interval
		// covers both polls plus the sleep; an interrupted sleep is ignored and simply shortens
		// it.
		t1 = System.currentTimeMillis();
		firstPortInfo = (Hashtable) so.doOperation("getInfPortInfo");
		try 
		{
			Thread.sleep(2000);
		} catch (InterruptedException e) 
		{
		}
		secondPortInfo = (Hashtable) so.doOperation("getInfPortInfo");

		t2 = System.currentTimeMillis();
		// The interval is kept in fractional seconds, for example 2600 ms becomes 2.6; if it were
		// ever 0, the per-second divisions below would give infinite or invalid values.
		intervalSeconds = (float) (t2 - t1) / 1000;

		logger.debug("return ifInfo1=["
				+ NmaCollectorCommonFun.toStringFromHashTable(firstPortInfo) + "] ");
		logger.debug("return ifInfo2=["
				+ NmaCollectorCommonFun.toStringFromHashTable(secondPortInfo)
				+ "] ");
		logger.debug("executeOperation end. ");
	}

	/* (non-Javadoc)
	 * @see com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase#summarize()
	 */
	@Override
	protected int summarize()
	{
		logger.debug("uniteResult begin. ");
		Hashtable subObject = new Hashtable();
		Hashtable devResourceTable = new Hashtable();
		Hashtable devPerformanceTable = new Hashtable();
		Hashtable ifInfo1;
		Hashtable ifInfo2;
		
		// resultTable is a field, so repeated calls overwrite these three entries; the empty
		// skeleton is placed before the null checks, but result only receives it on the success
		// path.
		resultTable.put("resource",devResourceTable);
		resultTable.put("performance",devPerformanceTable);
		resultTable.put("subObjects",subObject);

		Hashtable interfaceTable = new Hashtable();
		subObject.put("interface",interfaceTable);

		// Both snapshots are needed for differences; if either poll returned null, -1 is returned
		// and result is not set.
		if ( firstPortInfo == null )
		{
			return -1;
		}

		if ( secondPortInfo == null )
		{
			return -1;
		}
		
		devResourceTable.put("R_NetworkPortCount", secondPortInfo.size()+"");
		
		/*存放设备总吞吐量*/
		int devThuoughput = 0;
		/*存放时间间隔与吞吐量的商*/
		double thuoughput = 0;
		/*存放有效端口计数值*/
		int s=1;
		// Interfaces are looked up as interface1 to interfaceN, N being the second snapshot's
		// size; one missing from either snapshot is skipped. Output keys use the separate counter
		// s, so if source interface2 is skipped, source interface3 is written as interface2.
		for (int i = 0; i < secondPortInfo.size(); i++)
		{
			ifInfo2 = (Hashtable)secondPortInfo.get("interface"+(i+1));
			ifInfo1 = (Hashtable)firstPortInfo.get("interface"+(i+1));
			if(ifInfo1 != null)
			{
				if(ifInfo2 != null) 
				{
					Hashtable interfaceResourceTable;
					Hashtable interfacePerformanceTable;
					Hashtable interfaceInfoTable;
					interfaceResourceTable = new Hashtable();
					interfacePerformanceTable = new Hashtable();
					
					// A rate is the counter difference divided by the interval; for example 5000
					// minus 1000 octets over 2 seconds gives 2000. An octet counter that wraps
					// between polls is treated as a 32-bit wrap.
					interfacePerformanceTable.put("P_InSpeed",(int) (counterDelta(ifInfo2.get("ifInOctets"), ifInfo1.get("ifInOctets")) / intervalSeconds)+"");
					interfacePerformanceTable.put("P_OutSpeed",(int) (counterDelta(ifInfo2.get("ifOutOctets"), ifInfo1.get("ifOutOctets")) / intervalSeconds)+"");
					interfacePerformanceTable.put("P_InDiscards",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifInDiscards")));
					// This value is the change in inbound discards per second, computed on int
					// values with no wrap correction; for example 10 then 16 over 2 seconds gives
					// 3.
					interfacePerformanceTable.put("P_PercentInDiscard",(int) ((NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifInDiscards")) - NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifInDiscards"))) / intervalSeconds)+"");
					interfacePerformanceTable.put("P_InErrors",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifInErrors")));
					interfacePerformanceTable.put("P_PercentInError",(int) ((NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifInErrors")) - NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifInErrors"))) / intervalSeconds)+"");
					interfacePerformanceTable.put("P_InOctets",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifInOctets")));
					String inUtilization = "0.0000";

					/* 入口带宽利用率 = P_InSpeed * 8 / ifSpeed */
					try
					{
						// Utilization is a fraction, not a percent: it reads back the stored
						// P_InSpeed in bytes per second, times 8 for bits, divided by ifSpeed;
						// 125000 with ifSpeed 10000000 gives "0.1000". A zero ifSpeed or any
						// exception leaves "0.0000".
						double ifInUtilization = NmaCollectorCommonFun
								.toDoubleFromObject(interfacePerformanceTable.get("P_InSpeed")) * 8;
						int tmpIfSpeed;
						double dIfInUtilization;
						if ((tmpIfSpeed = NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifSpeed"))) != 0)
						{
							dIfInUtilization = ifInUtilization / tmpIfSpeed;
							inUtilization = NmaCollectorCommonFun.toFormatStringFromDouble(dIfInUtilization,
									"0.0000");
						}
					} catch (Exception e)
					{
					}
					interfacePerformanceTable.put("P_InUtilization", inUtilization);
					
					interfacePerformanceTable.put("P_OutDiscards",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifOutDiscards")));
					interfacePerformanceTable.put("P_PercentOutDiscard",(int) ((NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifOutDiscards")) - NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifOutDiscards"))) / intervalSeconds)+"");
					interfacePerformanceTable.put("P_OutErrors",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifOutErrors")));
					interfacePerformanceTable.put("P_PercentOutError",(int) ((NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifOutErrors")) - NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifOutErrors"))) / intervalSeconds)+"");
					interfacePerformanceTable.put("P_OutOctets",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifOutOctets")));
					String outUtilization = "0.0000";
					/* 出口带宽利用率 = P_OutSpeed * 8 / ifSpeed */
					try
					{
						// Same formula for outbound traffic, using P_OutSpeed.
						double ifInUtilization = NmaCollectorCommonFun
								.toDoubleFromObject(interfacePerformanceTable.get("P_OutSpeed")) * 8;
						int tmpIfSpeed;
						double dIfInUtilization;
						if ((tmpIfSpeed = NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifSpeed"))) != 0)
						{
							dIfInUtilization = ifInUtilization / tmpIfSpeed;
							outUtilization = NmaCollectorCommonFun.toFormatStringFromDouble(dIfInUtilization,
									"0.0000");
						}
					} catch (Exception e)
					{
					}
					interfacePerformanceTable.put("P_OutUtilization", outUtilization);
					
					// Interface throughput is the change in inbound plus outbound unicast packets
					// over the interval; 100 and 200 then 400 and 500 over 2 seconds gives 300,
					// truncated to int.
					thuoughput=((NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifInUcastPkts")) + NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifOutUcastPkts"))) - (NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifInUcastPkts"))+ NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifOutUcastPkts"))))/intervalSeconds;
					int throughput = (int)thuoughput;
					interfacePerformanceTable.put("P_Thuoughput", throughput+"");

					interfaceResourceTable.put("R_Descr",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifDescr")));
					interfaceResourceTable.put("R_Type",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifType")));
					interfaceResourceTable.put("R_Index",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifIndex")));
					interfaceResourceTable.put("R_MACAddress",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifPhysAddr")));
					interfaceResourceTable.put("R_Status",NmaCollectorCommonFun.toStringFromObject(ifInfo2.get("ifStatus")));

					interfaceInfoTable = new Hashtable();
					interfaceInfoTable.put("resource",interfaceResourceTable);
					interfaceInfoTable.put("performance",interfacePerformanceTable);
					interfaceTable.put("interface"+s, interfaceInfoTable);

					// The device total accumulates raw packet deltas of included interfaces only
					// and is divided by the interval once after the loop.
					devThuoughput = devThuoughput + ((NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifInUcastPkts")) + NmaCollectorCommonFun.toIntFromObject(ifInfo2.get("ifOutUcastPkts"))) - (NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifInUcastPkts")) + NmaCollectorCommonFun.toIntFromObject(ifInfo1.get("ifOutUcastPkts"))));
					s++;
				}//end if ifInfo2
			}//end if ifInfo1
		}//end for
		
		/*计算设备吞吐量*/
		double tempThuoughput = 0;
		tempThuoughput = ((double)((double)devThuoughput/intervalSeconds));
		
		devPerformanceTable.put("P_Thuoughput", NmaCollectorCommonFun.toFormatStringFromDouble(tempThuoughput, "0.0000"));
		
		// Without device info the memory entries are left out.
		if (null != deviceInfo)
		{
			int usedMemory = NmaCollectorCommonFun.toIntFromObject(deviceInfo
					.get("UsedMemoryMBytes"));
			int availableMemory = NmaCollectorCommonFun.toIntFromObject(deviceInfo
					.get("AvailableMemoryMBytes"));
			int maxAvailMemory = NmaCollectorCommonFun.toIntFromObject(deviceInfo
					.get("MaxAvailMemoryMBytes"));
			// Values are divided by 1048576 before formatting, so 2097152 becomes 2.0000 in the
			// first entry. Utilization is used times 100 over used plus available, for example 30
			// and 70 give 30.0000, and it is omitted when that sum is 0.
			int totalMemory = usedMemory + availableMemory;
			devPerformanceTable.put("P_UsedMemoryMBytes",NmaCollectorCommonFun.toFormatStringFromDouble(usedMemory
					/ 1024.0 / 1024.0, "0.0000"));
			devPerformanceTable.put("P_AvailableMemoryMBytes",NmaCollectorCommonFun.toFormatStringFromDouble(availableMemory
					/ 1024.0 / 1024.0));
			devPerformanceTable.put("P_MaxAvailMemoryMBytes",NmaCollectorCommonFun.toFormatStringFromDouble(maxAvailMemory
					/ 1024.0 / 1024.0));
			if (totalMemory != 0)
			{
				devPerformanceTable.put("P_MemoryUtilization",NmaCollectorCommonFun.toFormatStringFromDouble(usedMemory
						* 100.0 / totalMemory, "0.0000"));
			}
		}
		// This is the only path that hands resultTable to result; it returns 0 whether or not
		// device info was present.
		result.setResultSet(resultTable);
		System.out.println(resultTable);
		logger.debug("uniteResult end, result=[" + result.getErrorDescription()
				+ ", "
				+ NmaCollectorCommonFun.toStringFromHashTable(result.getResultSet())
				+ "]. ");
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase#createSo()
	 */
	@Override
	protected NmaCollectorAdapterSoInf createSo()
	{
		NmaCollectorAdapterSoInf inf = null;
		String loginMode = inputParameter.getLoginMode();// 登录方式
		String deviceType = inputParameter.getDeviceTypErr();// 设备大类
		// deviceSeries is never taken from the input, so the series part of the key is always xx.
		String deviceSeries = "";// 设备系列
		String deviceSubType = inputParameter.getDeviceSubTypeErr();// 设备型号

		logger.debug("bo.createSo[loginMode=" + loginMode + ", deviceType="
				+ deviceType + ", deviceSeries=" + deviceSeries
				+ ", deviceSubType=" + deviceSubType + "] begin. ");
		
		System.out.println("bo.createSo[loginMode=" + loginMode + ", deviceType="
				+ deviceType + ", deviceSeries=" + deviceSeries
				+ ", deviceSubType=" + deviceSubType + ", ipAddress="+inputParameter.getIpAddress()+"] begin. ");

		// Empty values are replaced by "xx".
		if ("".equals(deviceType))
		{
			deviceType = "xx";
		}

		if ("".equals(deviceSeries))
		{
			deviceSeries = "xx";
		}

		if ("".equals(deviceSubType))
		{
			deviceSubType = "xx";
		}

		// For login mode SNMP, type Cisco and model 2948 the key becomes snmp_cisco_xx_2948, which
		// maps to the 2948 class name; the lookup is exact, with no retry on a more general key.
		String soFindString = loginMode + "_" + deviceType + "_" + deviceSeries + 
			"_" + deviceSubType;
		soFindString = soFindString.toLowerCase();
		System.out.println("soFindString="+soFindString);
		
		String soName = findSoName(soFindString);
		try
		{
			// A key absent from the table yields an empty name, so Class.forName fails; the
			// exception is caught, the error description set, and null returned. The class also
			// needs a public no-argument constructor for newInstance.
			inf = (NmaCollectorAdapterSoInf)Class.forName(
						soName, true, Thread.currentThread()
										.getContextClassLoader()).newInstance();
		} 
		catch (Exception e)
		{
			result.setErrorDescription("无效的适配器SO");
		}
		logger.debug("bo.createSo end. ");
		return inf;
	}

	/**
	 * 构造函数
	 */
	public NmaCollectorSwitchAdapter()
	{
		// Only entries holding class names can be instantiated; keys are login mode, vendor,
		// series and model joined by underscores in lowercase, with xx for an unknown part.
		String xml = 
			"<?xml version=\"1.0\" encoding=\"GB2312\"?>" +
			"<root>" +
				"<switch>" +
					"  <snmp_xx_xx_xx>com.lanrolin.nma.collector.adapter.basefacilities.netdevice.switchdevice.NmaCollectorSwitchAdapterSnmpSO</snmp_xx_xx_xx>" +
					"  <snmp_cisco_xx_xx></snmp_cisco_xx_xx>" +
					"  <snmp_cisco_2900_xx></snmp_cisco_2900_xx>" +
					"  <snmp_cisco_xx_2948>com.lanrolin.nma.collector.adapter.basefacilities.netdevice.switchdevice.NmaCollectorSwitchAdapterSnmpCiscoS2900M2948GSO</snmp_cisco_xx_2948>" +
					"  <snmp_huawei_xx_xx></snmp_huawei_xx_xx>" +
				"</switch>" +
			"</root>";
		
		config = NmaCollectorCommonFun.toHashTableFromXmlString(xml, null);
	}

	/**
	 * 智能交换机属性取值树，"snmp_cisco_xx_2948"值的形式为"snmp+"_"+厂商（小写）+"_"+设备大类（小写）+"_"+设备子类（小写）"
	 */
	public String findSoName(String path)
	{
		String soName = "";
		// The path is looked up under the switch element; a null result is turned into an empty
		// string, so callers get a non-null name.
		String type = (String)NmaCollectorHashtablePath.getValueByPath(
				config, "switch", path);
		if (null == type)
		{
			type = "";// 无此接口算法
		}
		soName = type;
		return soName;
	}
	
	/**
	 * With now 100 and before 4294967200 the difference is -4294967100, and adding 4294967296
	 * yields 196. Only one wrap is corrected, so the true change must be below 2^32.
	 */
	private static long counterDelta(Object now, Object before)
	{
		long delta = NmaCollectorCommonFun.toLongFromObject(now) - NmaCollectorCommonFun.toLongFromObject(before);
		if (delta < 0)
		{
			delta += 4294967296L;
		}
		return delta;
	}

	/**
	 * Prints the parsed table and the class name resolved for snmp_cisco_xx_2948, without
	 * contacting any device.
	 */
	public static void main(String[] args)
	{
		NmaCollectorSwitchAdapter adapter = new NmaCollectorSwitchAdapter();
		System.out.println(adapter.config);
		
		String soName = adapter.findSoName("snmp_cisco_xx_2948");
		System.out.println(soName);
	}

}
