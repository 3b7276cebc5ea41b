/*
 * Reads the HOST-RESOURCES-MIB device table from the configured host over SNMP and stores one REC
 * entry per device in msg. The monitor state is marked IS when at least one row came back. Each
 * failure check writes a DESCRIBE text into value and returns before any record is stored.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;

/**
 * SNMP方式采集硬件设备清单(HOST-RESOURCES-MIB hrDeviceTable)，每个设备一条记录：
 * VAL1 hrDeviceIndex, VAL2 hrDeviceType, VAL3 hrDeviceDescr, VAL4 hrDeviceStatus
 */
public class NmaCollectorHardwareListSnmpAdapter extends NmaCollectorAdaptorBase
{
	private static final String HR_DEVICE_ENTRY = "1.3.6.1.2.1.25.3.2.1";

	public NmaCollectorHardwareListSnmpAdapter(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
	}

	@Override
	protected void doWatch()
	{
		int snmpVersion = cfgParam.getSnmp_ver();
		// Only versions 1, 2 and 3 are accepted, and the port must be positive.
		if ((snmpVersion != 1) && (snmpVersion != 2) && (snmpVersion != 3))
		{
			value.put("DESCRIBE", "SNMP VERSION error");
			return;
		}
		int snmpPort = cfgParam.getSnmp_port();
		if (snmpPort <= 0)
		{
			value.put("DESCRIBE", "SNMP PORT is invalid");
			return;
		}

		NmaCollectorSnmpDO snmpDO = new NmaCollectorSnmpDO(snmpVersion,
				cfgParam.getIp_addr(), snmpPort, cfgParam.getSnmp_comm());
		if (!snmpDO.open())
		{
			snmpDO.close();
			value.put("DESCRIBE", "snmp fail to open");
			return;
		}
		// 列: 1索引 2类型 3描述 4标识 5状态
		String[][] deviceTable = snmpDO.getTable(HR_DEVICE_ENTRY, 5);
		// The session is closed right after the table read and before parsing, so every path past
		// the open call closes it.
		snmpDO.close();

		if ((deviceTable == null) || (deviceTable.length <= 0))
		{
			value.put("DESCRIBE", "The SNMP request might have timed out");
			return;
		}
		for (int i = 0; i < deviceTable.length; i++)
		{
			Hashtable rec = new Hashtable();
			// Rows are indexed by column number, so index 4 (identifier) is skipped and status
			// comes from index 5. Only the description goes through the SNMP value conversion.
			rec.put("VAL1", NmaCollectorCommonFun.toStringFromObject(deviceTable[i][1]));
			rec.put("VAL2", NmaCollectorCommonFun.toStringFromObject(deviceTable[i][2]));
			rec.put("VAL3", NmaCollectorCommonFun.toStringFromObject(
					NmaCollectorCommonFun.toStringFormSnmpValue(deviceTable[i][3])));
			rec.put("VAL4", NmaCollectorCommonFun.toStringFromObject(deviceTable[i][5]));
			msg.put("REC" + (i + 1), rec);
		}
		value.put("STATE", "IS");
	}
}
