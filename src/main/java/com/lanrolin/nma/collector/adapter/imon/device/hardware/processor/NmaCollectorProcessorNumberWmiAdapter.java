/*
 * Gets a host's processor count from an agent on port 6320 of the configured address by having it
 * run a script, and reports the count as VAL1 of the first record. doWatch goes in a fixed order:
 * connect, send the "11" login request, open a console with "5cmd", then call getProcessorNumber.
 * getProcessorNumber sends the script request through getStates on the shared socket field. Each
 * failing step sets DESCRIBE and closes the socket before returning.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware.processor;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.common.NmaCollectorWmiProxy;

public class NmaCollectorProcessorNumberWmiAdapter extends NmaCollectorAdaptorBase
{
	public NmaCollectorWmiProxy socket = null;

	public NmaCollectorProcessorNumberWmiAdapter(NmaCollectorMonitorCfg req) {
		super(req);
	}

	protected void doWatch() {
		String watchedIP = this.cfgParam.getIp_addr();

		if (watchedIP == null || watchedIP.equals("")) {
			this.log.debug("Monitor Config error!Cann't create socket connection because The IP_Address is null");

			this.value.put("DESCRIBE", "query fail by WMI");
			return;
		}

		this.socket = new NmaCollectorWmiProxy(watchedIP, 6320);

		// Only a connection() result of 2 counts as connected; any other code ends with an agent
		// access failure.
		boolean c_flag = this.socket.connection() == 2;
		if (!c_flag) {
			this.socket.close();
			this.value.put("DESCRIBE", "access imon_agent fail");
			return;
		}

		String _response = "";
		// Login and console replies are checked only for being non-empty, not for their content.
		_response = this.socket.doCmd("11", 30000L);

		if ((_response == null) || (_response.equals(""))) {
			this.log.info("[ Login ]on Agent fail!");

			this.value.put("DESCRIBE", "login imon_agent fail");
			this.socket.close();
			return;
		}
		_response = this.socket.doCmd("5" + "cmd", 30000L);

		if ((_response == null) || (_response.equals(""))) {
			this.log.info("[ Open Console ]fail!");

			this.value.put("DESCRIBE", "login imon_agent fail");
			this.socket.close();
		}
		else
		{
			getProcessorNumber();
			if (this.socket != null)
				this.socket.close();
		}
	}

	/**
	 * Returns an empty string, never null, when the reply is empty or a marker is missing; on an
	 * empty reply it also closes the socket.
	 */
	protected String getStates(String _req, int timeout)
	{
		String state = "";
		String comm_data = "";
		String comm = "verdict=[";

		comm_data = this.socket.doCmd(_req, timeout);
		if ((comm_data == null) || (comm_data.equals(""))) {
			this.log.debug("WMI query fail!Cann't get the processor's Number!(" + this.cfgParam.getResId() + ")");
			this.socket.close();

			return state;
		}

		// the value sits between the first '=' after "verdict=[" and the closing ";]"
		int beginIndex = comm_data.indexOf(comm);
		if (beginIndex >= 0) {
			beginIndex += comm.length();
			int cn = comm_data.indexOf("=", beginIndex);
			if (cn < 0) {
				return state;
			}
			String processor_node = comm_data.substring(beginIndex, cn);
			int endIndex = comm_data.indexOf(";]", cn);
			if ((endIndex < 0) || (endIndex > comm_data.length())) {
				return state;
			}
			// For a reply holding verdict=[Count=4;], cn is the '=' after Count and the text up to
			// ";]" gives "4".
			state = comm_data.substring(cn + 1, endIndex);
		}
		else {
			this.log.debug("WMI query fail!no has \"" + comm + "\":[" + comm_data + "]");
		}
		return state;
	}

	public void getProcessorNumber() {
		String _req = "5cscript /nologo c:\\imon\\cpuNumbers.vbs 127.0.0.1";

		String processorNumbers = "";

		processorNumbers = getStates(_req, 20000);
		if ((processorNumbers != null) && (!processorNumbers.equals(""))) {
			this.value.put("STATE", "IS");
			this.rec1.put("VAL1", processorNumbers + "");
		}
		else {
			this.log.debug("Cann't get the Numbers of Processor!(" + this.cfgParam.getResId() + ")");
			this.value.put("DESCRIBE", "query fail by WMI");
		}
	}
}
