/*
 * Checks Windows services on a host through the same agent. doWatch reads the monitor id, the IP
 * and PARAM_NAME, and connects. queryServices then logs in, opens the console and runs a
 * service-listing script, turning each output line that contains REC into a table of VAL1 to VAL4.
 * For WINSERVICES_SERVICE ids only VAL3 of REC1 sets the state; for other ids every record goes
 * into msg and the state is set as for "Running". queryServices reads the proxy, ipAddr and
 * serviceName fields, so doWatch must set them first.
 */
package com.lanrolin.nma.collector.adapter.imon.service.srvwin;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.common.NmaCollectorWmiProxy;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorSrvWinWmiAdapter extends NmaCollectorAdaptorBase {
	private NmaCollectorWmiProxy proxy = null;
	private String ipAddr = "";
	private String serviceName = "";

	public NmaCollectorSrvWinWmiAdapter(NmaCollectorMonitorCfg NmaCollectorMonitorCfg) {
		super(NmaCollectorMonitorCfg);
	}

	protected void doWatch() {
		// 取监视参数，构造监视命令
		String monitorId = cfgParam.getMonitor_id();
		ipAddr = cfgParam.getIp_addr();
		serviceName = NmaCollectorCommonFun.getValueByKey(cfgParam.getCmdParam(), "PARAM_NAME", ';');
		
		// Only the WIN_SERVICE id requires a service name; other ids go on even when the name is
		// empty.
		if (monitorId.equals("WIN_SERVICE")) {
			if (serviceName.equals("")) {
				log.debug("WIN_SERVICE monitor configuration(IP:" + ipAddr + ":" + serviceName + ") error! NO service name.");
				value.put("DESCRIBE", "service name is null");
				return;
			}
		}
		
		proxy = new NmaCollectorWmiProxy(ipAddr, 6320);
		if(proxy.connection() != 2) {
			log.debug("[ Connecting ]to Agent fail!" + ipAddr);
			value.put("DESCRIBE", "fail to connect to agent");
			proxy.close();
			return;
		}
		
		Hashtable records = queryServices();
		// Closed straight after the query, before the results are read.
		proxy.close();
		// A null result means the login or console step failed, and queryServices has already set
		// DESCRIBE.
		if (records == null) {
			log.debug("query windows services(" + ipAddr+":" +serviceName + ") failed!");
			return;
		}
		
		if (monitorId.startsWith("WINSERVICES_SERVICE")) {
			Hashtable record = (Hashtable) records.get("REC1");
			if (record == null) {
				log.debug("query windows services(" + ipAddr+":" +serviceName + ") failed!");
				value.put("DESCRIBE", "query fail by WMI");
				return;
			}
			
			// VAL3 of the first record is taken as the service status, so for example "Stopped"
			// gives STATE IS.
			String states = NmaCollectorCommonFun.toStringFromObject(record.get("VAL3"));
			Hashtable tempTab = new Hashtable();
			tempTab.put("VAL1", states);
			updateState(states);
			msg.put("REC1", tempTab);
		}else{
			//WIN_SERVICE
			int i = 1;
			Iterator iter = records.keySet().iterator();
			while (iter.hasNext()) {
			    String key = iter.next().toString();
			    Hashtable temp = (Hashtable) records.get(key);
			    msg.put("REC" + i, temp);
			    i += 1;
			}
			updateState("Running");
		}
	}
	
	/**
	 * Any of the four listed statuses, compared without regard to case, gives IS, so a stopped
	 * service still reports IS; anything else, including empty text, gives NA.
	 */
	private void updateState(String states){
		if (states.equalsIgnoreCase("Disabled") 
				|| states.equalsIgnoreCase("Stopped")
				|| states.equalsIgnoreCase("Running")
				|| states.equalsIgnoreCase("Paused"))
		{
			value.put("STATE", "IS");
		}else{
			value.put("STATE", "NA");
		}
	}
	
	private Hashtable queryServices(){
		String strRet = proxy.doCmd("11", 30000L);
		if (strRet == null || strRet.equals("")) {
			log.debug("[ Login ]on Agent fail!" + ipAddr);
			value.put("DESCRIBE", "fail to login on agent");
			return null;
		}

		strRet = proxy.doCmd("5cmd", 30000L);
		if (strRet == null || strRet.equals("")) {
			log.debug("[ Open Console ]fail!" + ipAddr);
			value.put("DESCRIBE", "fail to open agent console");
			return null;
		}
		
		String cmd = "5cscript /nologo c:\\imon\\listSrv.vbs 127.0.0.1 " + escapeCmdArg(serviceName);
		String listOutput = proxy.doCmd(cmd, 30000L);
		Hashtable records = new Hashtable();
		
		// Output is split on CRLF, and lines without "REC" are skipped, so the REC numbering
		// counts only matching lines.
		String[] lines = listOutput.split("\r\n");
		int i = 1;
		for (int j = 0; j < lines.length; j++) {
			if (lines[j] == null || lines[j].trim().length() <= 0 || lines[j].indexOf("REC") < 0){
				continue;
			}
			String key = "REC" + i;
			Hashtable temp = new Hashtable();
			temp.put("VAL1", NmaCollectorCommonFun.getValueByKey(lines[j], "VAL1", ';'));
			temp.put("VAL2", NmaCollectorCommonFun.getValueByKey(lines[j], "VAL2", ';'));
			temp.put("VAL3", NmaCollectorCommonFun.getValueByKey(lines[j], "VAL3", ';'));
			temp.put("VAL4", NmaCollectorCommonFun.getValueByKey(lines[j], "VAL4", ';'));
			records.put(key, temp);
			i += 1;
		}
		 
		return records;
	}

	private static String escapeCmdArg(String arg) {
		if (arg == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < arg.length(); k++) {
			char c = arg.charAt(k);
			if (c == '\r' || c == '\n') {
				continue;
			}
			if ("^&|<>()%!\"".indexOf(c) >= 0) {
				sb.append('^');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Builds an adapter with an empty config, queries a fixed host directly and prints the parsed
	 * records, without going through doWatch.
	 */
	public static void main(String[] args) {
		NmaCollectorSrvWinWmiAdapter ce = new NmaCollectorSrvWinWmiAdapter(new NmaCollectorMonitorCfg());
		ce.proxy = new NmaCollectorWmiProxy("203.0.113.10", 6320);
		ce.proxy.connection();
		Hashtable records = ce.queryServices();
		ce.proxy.close();
		
		System.out.println(records.toString());
	}
}
