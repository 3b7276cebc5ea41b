/*
 * Counts processors over a Telnet session opened with the configured address, port, credentials
 * and the login, password and command prompts. The session is closed before the result is judged,
 * on every path. A missing count puts a failure text in DESCRIBE, while a found one sets STATE to
 * IS and VAL1 of the first record.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware.processor;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;

/**
 * Reports the processor count of a Linux host, counted over Telnet from its /proc/cpuinfo, as VAL1
 * of the first record.
 */
public class NmaCollectorProcessorNumberTelnetAdapter extends NmaCollectorAdaptorBase
{
	public NmaCollectorProcessorNumberTelnetAdapter(NmaCollectorMonitorCfg req)
	{
		super(req);
	}

	protected void doWatch()
	{
		NmaCollectorCliDO telnet = new NmaCollectorCliDO(cfgParam.getIp_addr(), cfgParam.getTelnet_port(),
				cfgParam.getUser_name(), cfgParam.getPassword(),
				cfgParam.getTelnet_login_prmt(), cfgParam.getTelnet_passwd_prmt(),
				cfgParam.getTelnet_cmd_prmt(), NmaCollectorCliDO.TELNET);
		if (!telnet.openSession())
		{
			telnet.closeSession();
			value.put("DESCRIBE", "fail to open telnet(" + cfgParam.getIp_addr() + ":" + cfgParam.getTelnet_port() + ")");
			return;
		}
		// Reuses the SSH adapter's command and its count parser, so changing either changes both
		// adapters.
		String number = NmaCollectorProcessorNumberSshAdapter.count(telnet.getCmdResultData(NmaCollectorProcessorNumberSshAdapter.CMD));
		telnet.closeSession();
		if (number == null)
		{
			log.debug("Cann't get the numbers of the Processor by telnet protocol!(" + cfgParam.getResId() + ")");
			value.put("DESCRIBE", "query fail by TELNET");
			return;
		}
		value.put("STATE", "IS");
		rec1.put("VAL1", number);
	}

	public static void main(String[] args)
	{
	}
}
