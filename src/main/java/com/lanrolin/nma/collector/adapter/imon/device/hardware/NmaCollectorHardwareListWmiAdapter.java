/*
 * Asks the imon agent on port 6320 of the host to run listHardware.vbs. Each reply line that
 * contains REC becomes a msg record, with VAL1 to VAL4 read by key from its ;-separated pairs.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.common.NmaCollectorWmiProxy;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;

/**
 * 通过imon代理(端口6320)运行listHardware.vbs采集硬件设备清单；
 * 代理每个设备回一行"REC...;VAL1=索引;VAL2=类型;VAL3=描述;VAL4=状态;"
 */
public class NmaCollectorHardwareListWmiAdapter extends NmaCollectorAdaptorBase
{
	public NmaCollectorHardwareListWmiAdapter(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
	}

	@Override
	protected void doWatch()
	{
		String agentIP = cfgParam.getIp_addr();
		NmaCollectorWmiProxy wmiProxy = new NmaCollectorWmiProxy(agentIP, 6320);
		if (!wmiProxy.openSession())
		{
			wmiProxy.closeSession();
			value.put("DESCRIBE", "fail to open agent session(" + agentIP + ")");
			return;
		}
		String result = wmiProxy.getResultData("listHardware.vbs", null, null, 30000L);
		wmiProxy.closeSession();
		if ((result == null) || (result.length() <= 0))
		{
			value.put("DESCRIBE", "query hardware list(" + agentIP + ") failed");
			return;
		}

		int recIndex = 1;
		// Lines are split on CRLF only. Matching lines are renumbered REC1, REC2 in reply order,
		// whatever REC label they carry.
		String[] lines = result.split("\r\n");
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].indexOf("REC") < 0)
			{
				continue;
			}
			Hashtable rec = new Hashtable();
			for (int j = 1; j <= 4; j++)
			{
				rec.put("VAL" + j, NmaCollectorCommonFun.getValueByKey(lines[i], "VAL" + j, ';'));
			}
			msg.put("REC" + recIndex, rec);
			recIndex++;
		}
		// A reply with no REC line is reported the same way as an empty reply.
		if (recIndex == 1)
		{
			value.put("DESCRIBE", "query hardware list(" + agentIP + ") failed");
			return;
		}
		value.put("STATE", "IS");
	}
}
