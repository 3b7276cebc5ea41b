/*
 * Runs a single monitor query from the command line. An XML monitor configuration is parsed into a
 * Hashtable keyed by its top-level elements. Each entry is converted through the north adapter's
 * per-monitor loader, using adapter settings read from a started config manager. The whole table
 * then goes to the query component under the monitor-query command, and the returned table is
 * printed. The config manager is started before its module configuration is read, and that
 * configuration is read before any monitor is converted.
 */
package com.lanrolin.nma.collector.adapter.imon;

import com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon.NmaCollectorNorthAdapterDown;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaXmlStrParser;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;
import com.lanrolin.nma.collector.core.query.NmaCollectorQuery;

import java.util.ArrayList;
import java.util.Hashtable;

public class NmaCollectorAdapterTest {
    public static void main(String[] args) {
    	System.out.println("test begin...");
    	
    	String xml = "";
    	// With no argument a built-in sample configuration is used; otherwise the first argument
    	// must hold the complete XML text (README: a loopback example).
    	if(args.length <= 0) {
	    	// The sample holds one monitor element with an ATTRIB block, which names the monitor,
	    	// device and collector. Its PARAM block holds polling, alarm, SNMP and telnet/SSH
	    	// login settings.
	    	StringBuffer sb = new StringBuffer();
	    	sb.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?>\r\n");
	    	sb.append("<root>\r\n");
	    	sb.append("    <k20002000053>\r\n");
	    	sb.append("     <ATTRIB>\r\n");
	    	sb.append("        <MONITOR_NAME>khftest</MONITOR_NAME>\r\n");
	    	sb.append("        <MON_TYPE_ID>RESOURCE</MON_TYPE_ID>\r\n");
	    	sb.append("        <MON_SUBTYPE_ID>RES_HOST</MON_SUBTYPE_ID>\r\n");
	    	sb.append("        <MONITOR_ID>RES_MEM_SNMP</MONITOR_ID>\r\n");
	    	sb.append("        <DEVICE_ID>20002</DEVICE_ID>\r\n");
	    	sb.append("        <DEV_TYPE_ID>SERVER</DEV_TYPE_ID>\r\n");
	    	sb.append("        <DEV_SUBTYPE_ID>SVR_LINUX</DEV_SUBTYPE_ID>\r\n");
	    	sb.append("        <COLLECTOR_ID>203.0.113.99</COLLECTOR_ID>\r\n");
	    	sb.append("     </ATTRIB>\r\n");
	    	sb.append("    <PARAM>\r\n");
	    	sb.append("        <POLLING_INVL>15</POLLING_INVL>\r\n");
	    	sb.append("        <CREATE_ALARM_THRESHOLD>3</CREATE_ALARM_THRESHOLD>\r\n");
	    	sb.append("        <IP_ADDR>203.0.113.251</IP_ADDR>\r\n");
	    	sb.append("        <SNMP_COMM>public</SNMP_COMM>\r\n");  
	    	sb.append("        <SNMP_PORT>161</SNMP_PORT>\r\n");      
	    	sb.append("        <SNMP_VER>1</SNMP_VER>\r\n");             
	    	sb.append("        <LOGIN_MODE>TELNET</LOGIN_MODE>\r\n");         
	    	sb.append("        <USER_NAME>user</USER_NAME>\r\n");          
	    	sb.append("        <PASSWORD>password</PASSWORD>\r\n");                
	    	sb.append("        <TELNET_PORT>23</TELNET_PORT>\r\n");      
	    	sb.append("        <SSH_PORT>22</SSH_PORT>\r\n");
	    	sb.append("        <TELNET_LOGIN_PRMT>login:</TELNET_LOGIN_PRMT>\r\n"); 
	    	sb.append("        <TELNET_PASSWD_PRMT>:</TELNET_PASSWD_PRMT>\r\n");
	    	sb.append("        <TELNET_CMD_PRMT>~]$</TELNET_CMD_PRMT>\r\n");
	    	sb.append("        <SSH_LOGIN_PRMT>:</SSH_LOGIN_PRMT>\r\n");    
	    	sb.append("        <SSH_PASSWD_PRMT>:</SSH_PASSWD_PRMT>\r\n");
	    	sb.append("        <SSH_CMD_PRMT>~]#</SSH_CMD_PRMT>\r\n");
	    	// This inner PARAM carries semicolon-separated key=value pairs. Its Warning, Minor,
	    	// Major and Critical entries follow the key form that NmaCollectorAdaptorBase.setState
	    	// looks up.
	    	sb.append(" <PARAM>Warning=80;Minor=90;Major=95;Critical=100;PARAM_PARTITION=;PARAM_NAME=java;PARAM_FILTER=-b</PARAM>\r\n");
	    	sb.append("    </PARAM>\r\n");
	    	sb.append("    </k20002000053>\r\n");
	    	sb.append("</root>");
	    	xml = sb.toString();
	    	// Echoing the built-in text shows exactly what gets parsed. Text given in args[0] is
	    	// not echoed.
	    	System.out.println(xml);
    	} else {
    		xml = args[0];
    	}
    	
    	NmaXmlStrParser parser = new NmaXmlStrParser();
    	
    	int ret = parser.openFromString(xml);
    	// A negative result from openFromString ends the run before any configuration or query
    	// work.
    	if(ret < 0) {
    		System.out.println("test end.");
    		return;
    	}
    	
    	Hashtable resCfg = new Hashtable();
    	// The loop below treats each key of resCfg as a monitor id and each value as that
    	// monitor's Hashtable.
    	parser.getHashtable(null,resCfg);
    	
    	// Each monitor is turned into the collector's task form as the IMON north adapter does for
    	// its queries, with the drivers of the config folder args[1] (default deploy/xml).
    	NmaCollectorConfigManageServer cfgMgr = new NmaCollectorConfigManageServer();
    	cfgMgr.setConfigRootPath(args.length > 1 ? args[1] : "deploy/xml");
    	cfgMgr.start();
    	Hashtable adapterCfg = (Hashtable)NmaCollectorHashtablePath.getValueByPath(cfgMgr.getModuleConfig("INTERFACE_ADAPTER_CONFIGMANAGE"),
    		"NMA_CFG", "MODULE_INTERFACE_ADAPTER_CONFIGMANAGE", "INTERFACE_ADAPTER_CONFIGMANAGE");
    	NmaCollectorNorthAdapterDown northAdapterDown = new NmaCollectorNorthAdapterDown();
    	// The loop iterates over a snapshot of the keys so that resCfg can be written during it.
    	// Each monitor's value is replaced in place by what loadConfigForMonitor returns for it.
    	for (Object monitorId : new ArrayList(resCfg.keySet()))
    		resCfg.put(monitorId, northAdapterDown.loadConfigForMonitor((String)monitorId, (Hashtable)resCfg.get(monitorId), adapterCfg));
    	
    	NmaCollectorQuery collectorQuery = new NmaCollectorQuery(null);
    	// The converted table is passed whole, so every monitor from the XML goes into this single
    	// query call.
    	Hashtable result = collectorQuery.doOperation("CMD_MONITOR_QUERY", resCfg);
    	
    	// The result Hashtable is flattened to text for printing, and the program prints "test
    	// end." after it.
    	String st = NmaCollectorCommonFun.toStringFromHashTable(result);
    	System.out.println("query return:[\r\n" + st + "\r\n]");
    	
    	System.out.println("test end.");
    	}
}
