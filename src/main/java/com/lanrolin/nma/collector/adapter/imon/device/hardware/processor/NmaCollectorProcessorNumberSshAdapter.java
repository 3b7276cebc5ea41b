package com.lanrolin.nma.collector.adapter.imon.device.hardware.processor;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorSoftwareSshDO;

/**
 * Reports the processor count of a Linux host, counted over SSH from its /proc/cpuinfo, as VAL1 of
 * the first record.
 */
public class NmaCollectorProcessorNumberSshAdapter extends NmaCollectorAdaptorBase
{
	static final String CMD = "grep -c ^processor /proc/cpuinfo";

	public NmaCollectorProcessorNumberSshAdapter(NmaCollectorMonitorCfg req)
	{
		super(req);
	}

	protected void doWatch()
	{
		NmaCollectorSoftwareSshDO ssh = new NmaCollectorSoftwareSshDO(cfgParam.getIp_addr(), cfgParam.getSsh_port(), cfgParam.getUser_name(), cfgParam.getPassword());
		if (!ssh.open())
		{
			value.put("DESCRIBE", "fail to open ssh(" + cfgParam.getIp_addr() + ":" + cfgParam.getSsh_port() + ")");
			return;
		}
		String number = count(ssh.execCmd(CMD));
		ssh.close();
		if (number == null)
		{
			log.debug("Cann't get the numbers of the Processor by ssh protocol!(" + cfgParam.getResId() + ")");
			value.put("DESCRIBE", "query fail by SSH");
			return;
		}
		value.put("STATE", "IS");
		rec1.put("VAL1", number);
	}

	/** The last all-digit line of the command's output (a Telnet reply also holds the echo and prompt), or null. */
	static String count(String out)
	{
		String number = null;
		if (out != null)
			for (String line : out.split("\r?\n"))
				if (line.trim().matches("\\d+"))
					number = line.trim();
		return number;
	}

	public static void main(String[] args)
	{
	}
}
