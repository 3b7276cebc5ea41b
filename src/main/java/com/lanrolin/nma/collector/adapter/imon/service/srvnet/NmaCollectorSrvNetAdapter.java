/*
 * Checks whether a TCP service can be reached by timing one socket connect to the configured IP
 * and PARAM_PORT. doWatch builds one record holding response time, status, monitor id and port,
 * and stores it in msg under REC1. It then sets STATE in value by comparing the response time with
 * the Warning, Minor, Major and Critical thresholds, which come from the same command parameter
 * string.
 */
package com.lanrolin.nma.collector.adapter.imon.service.srvnet;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.socket.NmaCollectorTcpClient;

import java.util.Hashtable;

public class NmaCollectorSrvNetAdapter extends NmaCollectorAdaptorBase {
	private int port = 0;
	private String ip = "";
	public NmaCollectorSrvNetAdapter(
			NmaCollectorMonitorCfg sCfgParam) 
	{
		super(sCfgParam);
	}
	@Override
	protected void doWatch() {
		// read the port from the command parameters (PARAM_PORT)
		String sPara = this.cfgParam.getCmdParam();
		this.ip = this.cfgParam.getIp_addr();
		this.port = NmaCollectorCommonFun.toIntFromObject(
				NmaCollectorCommonFun.getValueByKey(sPara, "PARAM_PORT", ';'));

		// A missing or non-positive port ends the check with only a DESCRIBE entry, and no STATE
		// or record is set.
		if (this.port <= 0) {
			this.log.debug("test service net(" + cfgParam.getIp_addr() + ":"
					+ this.port + ") failed!");
			this.value.put("DESCRIBE", "port is invalid");
			return;
		}
		String ip =		this.ip;
		int port =		this.port;
		String monitor_id =		cfgParam.getMonitor_id();
		String status = "FAIL";
		String responseTime = "0";
		
		// time the TCP connection attempt
		NmaCollectorTcpClient client = new NmaCollectorTcpClient(ip, port);
		// The measured milliseconds cover only client.connection(), because close runs after the
		// second timestamp.
		long now = System.currentTimeMillis();
		int ret = client.connection();
		long after = System.currentTimeMillis();
		client.close();
		responseTime = (after-now)+"";
		
		// Only return code 2 from the client counts as success; any other code leaves the status
		// as FAIL.
		if (ret == 2) {
			status = "OK";
		}
		Hashtable table = new Hashtable();
		Hashtable data = new Hashtable();
		data.put("VAL1", responseTime);
		data.put("VAL2", status);
		data.put("VAL3", monitor_id);
		data.put("VAL4", this.port+"");
		table.put("REC1", data);
		table = (Hashtable) table.get("REC1");
		if (table == null) {
			this.log.debug("test service net(" + cfgParam.getIp_addr() + ":"
					+ this.port + ") failed!");
			this.value.put("DESCRIBE", "query failed by socket");
			return;
		}
		// availability holds the connect time in milliseconds, read back from VAL1, and each
		// threshold below is compared against it.
		double availability = NmaCollectorCommonFun.toDoubleFromObject(table.get("VAL1"));
		String succeed = NmaCollectorCommonFun.toStringFromObject(table.get("VAL2"));
		
		// alarm thresholds from the command parameters
		String sWarn = NmaCollectorCommonFun.getValueByKey(sPara, "Warning");
		String sMinor = NmaCollectorCommonFun.getValueByKey(sPara, "Minor");
		String sMajor = NmaCollectorCommonFun.getValueByKey(sPara, "Major");
		String sCritical = NmaCollectorCommonFun.getValueByKey(sPara, "Critical");
		double availability_warn = NmaCollectorCommonFun.toDoubleFromObject(sWarn);
		double availability_minor = NmaCollectorCommonFun.toDoubleFromObject(sMinor);
		double availability_major = NmaCollectorCommonFun.toDoubleFromObject(sMajor);
		double availability_critical = NmaCollectorCommonFun.toDoubleFromObject(sCritical);
		
		// default state when the connection failed
		this.value.put("STATE", "Warning");
		if (succeed.equals("OK")) {
			this.value.put("STATE", "IS");
			
			// The checks run from lowest to highest, and each one may overwrite STATE, so the
			// highest exceeded level wins; a threshold given as an empty string is skipped.
			// Example: 300 ms with Warning 100, Major 250 and Critical 500 gives Major.
			if (availability > availability_warn && !sWarn.equals("")) {
				this.value.put("STATE", "Warning");
			}
			if (availability > availability_minor && !sMinor.equals("")) {
				this.value.put("STATE", "Minor");
			}
			if (availability > availability_major && !sMajor.equals("")) {
				this.value.put("STATE", "Major");
			}
			if (availability > availability_critical && !sCritical.equals("")) {
				this.value.put("STATE", "Critical");
			}
		} else {
			// On failure the Warning threshold is not checked, so STATE stays Warning unless a
			// Minor, Major or Critical threshold is exceeded.
			if (availability > availability_minor && !sMinor.equals("")) {
				this.value.put("STATE", "Minor");
			}
			if (availability > availability_major && !sMajor.equals("")) {
				this.value.put("STATE", "Major");
			}
			if (availability > availability_critical && !sCritical.equals("")) {
				this.value.put("STATE", "Critical");
			}
		}
		
		// The stored record holds, as strings, VAL1 response milliseconds, VAL2 OK or FAIL, VAL3
		// the monitor id and VAL4 the port.
		this.msg.put("REC1", table);
	}
	public void main(String[] args) {
	}

}
