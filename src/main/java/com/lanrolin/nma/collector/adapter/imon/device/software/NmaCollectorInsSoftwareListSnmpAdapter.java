/*
 * Collects the installed-software list of a host over SNMP and publishes it as numbered records.
 * doWatch checks the configured version and port, then opens a NmaCollectorSnmpDO. While that
 * session is open, collectSoftwareTable reads the table rooted at BASE_OID, and the session is
 * then closed. Each kept row becomes a Hashtable holding VAL1, VAL2, VAL11, VAL12 and VAL13,
 * stored in msg as REC1, REC2 and so on. STATE is set to IS only when at least one row was kept;
 * otherwise DESCRIBE explains why.
 */
package com.lanrolin.nma.collector.adapter.imon.device.software;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorInsSoftwareListSnmpAdapter extends NmaCollectorAdaptorBase
{

	// SNMP协议交互对象
	private NmaCollectorSnmpDO snmpDO = null;

	/**
	 * Exact name to keep, read from the PARAM_NAME entry of the ';'-separated command parameter;
	 * null or empty keeps every row.
	 */
	private String filterName = "";

	public NmaCollectorInsSoftwareListSnmpAdapter(NmaCollectorMonitorCfg cfgParamTmp)
	{
		super(cfgParamTmp);
		filterName = NmaCollectorCommonFun
				.getValueByKey(cfgParamTmp
						.getCmdParam(), "PARAM_NAME", ';');
	}

	@Override
	protected void doWatch()
	{
		// ----------------------- 采集前检验采集所需参数
		// -----------------------------
		// 检查snmp版本
		int snmpVersion = cfgParam.getSnmp_ver();
		// Only versions 1, 2 and 3 pass; any other value ends the run with DESCRIBE set and no
		// STATE.
		if ( (snmpVersion != 1) && (snmpVersion != 2) && (snmpVersion != 3))
		{
			value.put("DESCRIBE", "SNMP VERSION error");
			return;
		}

		// snmp ip地址
		String agentIP = cfgParam.getIp_addr();

		// 检查snmp端口
		int snmpPort = cfgParam.getSnmp_port();
		// Zero or negative ports are rejected before any session is created.
		if (snmpPort <= 0)
		{
			value.put("DESCRIBE", "SNMP PORT is invalid");
			return;
		}

		// snmp共同体
		String readCommunityPWD = cfgParam.getSnmp_comm();

		// ------------------ 开始采集 -------------
		snmpDO = new NmaCollectorSnmpDO(snmpVersion, agentIP, snmpPort,
				readCommunityPWD);

		Hashtable softwareList = new Hashtable();

		// ----------------- 开始采集指标 ------------------------------
		if (snmpDO.open())
		{

			// The table has to be read before close is called; a failed open still calls close
			// before returning.
			softwareList = collectSoftwareTable();
			snmpDO.close();

		} else
		{
			// 没有可采集的信息
			snmpDO.close();
			value.put("DESCRIBE", "snmp fail to open");
			return;
		}

		// An empty result, whether there were no rows or every row was filtered out, is reported
		// as a possible timeout, and STATE is left unset.
		if (softwareList.size() <= 0)
		{
			// 没有可采集的信息
			log
					.debug(new StringBuilder("query installed software(")
							.append(agentIP)
							.append(":")
							.append(snmpPort)
							.append(") failed!").toString());
			value.put("DESCRIBE", "The SNMP request might have timed out");
			return;
		}

		// Hashtable key order is unspecified, so the REC numbers in msg need not follow the
		// numbering collectSoftwareTable gave.
		Iterator iterator = softwareList.keySet().iterator();
		int i = 1;
		while (iterator.hasNext())
		{
			msg
					.put("REC" + i, softwareList.get(iterator.next().toString()));
			i++;
		}

		value.put("STATE", "IS");
	}

	private Hashtable collectSoftwareTable()
	{
		Hashtable tmpHashtable = new Hashtable();
		Hashtable rowHashtable = null;
		int listIndex = 1;
		String indexTable[][] = null;
		final String BASE_OID = "1.3.6.1.2.1.25.6.3.1";

		// 获取已安装软件表
		indexTable = snmpDO.getTable(BASE_OID, 5);

		// Column 2 is decoded as the software name and column 5 as its date. With filter 'vim', a
		// name reading ' vim ' is kept after trim, while 'vim-common' is dropped.
		for (String[] element : indexTable)
		{
			if (filterName == null || filterName.equals("")
					|| NmaCollectorCommonFun.toStringFormSnmpValue(element[2]).trim().equals(filterName))
			{
				rowHashtable = new Hashtable();
				rowHashtable.put("VAL1", "");// hostID 和vo有效性，不用
				rowHashtable.put("VAL2", "");// 应用类别ID，不传
				rowHashtable
						.put("VAL13", NmaCollectorSnmpDO.toDateStringFormSnmpValue(element[5], null));
				rowHashtable.put("VAL11", NmaCollectorCommonFun.toStringFormSnmpValue(element[2]));
				rowHashtable.put("VAL12", "");
				tmpHashtable.put("REC" + listIndex, rowHashtable);
				listIndex++;
			}
		}

		return tmpHashtable;
	}

	public static void main(String[] args)
	{
		NmaCollectorMonitorCfg tmpParam = new NmaCollectorMonitorCfg();
		NmaCollectorInsSoftwareListSnmpAdapter test = new NmaCollectorInsSoftwareListSnmpAdapter(
				tmpParam);
		// Sets the session directly, skipping the version and port checks in doWatch, so
		// collectSoftwareTable can be tried against one host.
		test.snmpDO = new NmaCollectorSnmpDO(1, "203.0.113.10",
				161, "public");
		try
		{
			// 采集指标
			test.snmpDO.open();
			Hashtable hashTable = test.collectSoftwareTable();

			Iterator iterator = hashTable.keySet().iterator();
			int i = 1;
			while (iterator.hasNext())
			{
				test.msg.put("REC" + i, hashTable.get(iterator
						.next()
						.toString()));
				i++;
			}
			System.out.print(test.msg.toString());
		} finally
		{
			test.snmpDO.close();
		}
	}

}
