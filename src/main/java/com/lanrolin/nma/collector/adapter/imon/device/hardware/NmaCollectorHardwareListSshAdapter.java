/*
 * Lists a host's PCI devices by running lspci over SSH and stores each parsed line as a REC entry
 * in msg. doWatch does the parsing and numbering, while execCmd handles the session. A subclass
 * can therefore change the transport by overriding execCmd alone.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorSoftwareSshDO;

import java.util.Hashtable;

/**
 * ssh方式采集主机硬件设备清单(lspci)，每个设备一条记录：VAL1槽位, VAL2类型, VAL3描述, VAL4状态(无)
 */
public class NmaCollectorHardwareListSshAdapter extends NmaCollectorAdaptorBase
{
	protected static final String CMD = "lspci";

	public NmaCollectorHardwareListSshAdapter(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
	}

	@Override
	protected void doWatch()
	{
		// A null result here means execCmd has already written DESCRIBE.
		String result = execCmd(CMD);
		if (result == null)
		{
			return;
		}

		int recIndex = 1;
		String[] lines = result.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			// 例如: 00:02.0 VGA compatible controller: Cirrus Logic GD 5446
			String line = lines[i].trim();
			int sp = line.indexOf(' ');
			int colon = line.indexOf(": ", sp);
			// A line is kept only when its first token looks like a bus address such as 00:02.0
			// and a ": " follows it. The example line splits into VAL1 00:02.0, VAL2 VGA
			// compatible controller and VAL3 Cirrus Logic GD 5446.
			if ((sp <= 0) || (colon < 0)
					|| !line.substring(0, sp).matches("[0-9a-fA-F:]+\\.[0-7]"))
			{
				continue;
			}
			Hashtable rec = new Hashtable();
			rec.put("VAL1", line.substring(0, sp));
			rec.put("VAL2", line.substring(sp + 1, colon));
			rec.put("VAL3", line.substring(colon + 2));
			rec.put("VAL4", "");
			msg.put("REC" + recIndex, rec);
			recIndex++;
		}

		// recIndex still at 1 means no line matched.
		if (recIndex == 1)
		{
			value.put("DESCRIBE", "no hardware device listed by " + CMD);
			return;
		}
		value.put("STATE", "IS");
	}

	/**
	 * 执行命令并返回输出；失败时置DESCRIBE并返回null
	 */
	protected String execCmd(String cmd)
	{
		String agentIp = cfgParam.getIp_addr();
		int sshPort = cfgParam.getSsh_port();
		NmaCollectorSoftwareSshDO sshDO = new NmaCollectorSoftwareSshDO(agentIp,
				sshPort, cfgParam.getUser_name(), cfgParam.getPassword());
		if (!sshDO.open())
		{
			value.put("DESCRIBE", "fail to open ssh(" + agentIp + ":" + sshPort + ")");
			return null;
		}
		String result = sshDO.execCmd(cmd);
		sshDO.close();
		return result;
	}
}
