/*
 * Runs the same lspci parsing as the SSH adapter but sends the command over Telnet, using the
 * monitor's login, password and command prompts.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;

/**
 * telnet方式采集主机硬件设备清单，记录格式同ssh方式
 */
public class NmaCollectorHardwareListTelnetAdapter extends NmaCollectorHardwareListSshAdapter
{
	public NmaCollectorHardwareListTelnetAdapter(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
	}

	@Override
	protected String execCmd(String cmd)
	{
		String agentIp = cfgParam.getIp_addr();
		int telnetPort = cfgParam.getTelnet_port();
		NmaCollectorCliDO telnetDO = new NmaCollectorCliDO(agentIp, telnetPort,
				cfgParam.getUser_name(), cfgParam.getPassword(),
				cfgParam.getTelnet_login_prmt(), cfgParam.getTelnet_passwd_prmt(),
				cfgParam.getTelnet_cmd_prmt(), NmaCollectorCliDO.TELNET);
		// On a failed open the session is still closed and DESCRIBE is set. The null return then
		// makes the inherited doWatch stop without records.
		if (!telnetDO.openSession())
		{
			telnetDO.closeSession();
			value.put("DESCRIBE", "fail to open telnet(" + agentIp + ":" + telnetPort + ")");
			return null;
		}
		String result = telnetDO.getCmdResultData(cmd);
		telnetDO.closeSession();
		return result;
	}
}
