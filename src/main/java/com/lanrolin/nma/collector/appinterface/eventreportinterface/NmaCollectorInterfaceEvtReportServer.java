/*
 * Delivers report messages from the collector northward and keeps an optional TCP client for
 * self-monitoring messages. start loads the REPORTINTERFACE section via getConfig, then opens the
 * socket client from its SELFMONITOR settings. sendMsg picks a route by message type and by the
 * proxyEnabled, location, adapterName and analysisParams fields that configChangeNotification
 * fills, and stop closes the client. The northUpInterface reference is static, so every instance
 * shares it through its getter and setter.
 */
package com.lanrolin.nma.collector.appinterface.eventreportinterface;

import com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean.NmaCollectorAdapterNorthUpInf;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.socket.NmaSocketCli;

import java.util.Hashtable;

public class NmaCollectorInterfaceEvtReportServer {
	
	private String remoteAddress = "";
	
	private String remoteUser = "";
	
	private String remotePassword = "";
	
	private String adapterName = "";
	
	private Hashtable analysisParams = null;

	private String proxyEnabled = "";
	
	private String location = "";	
	
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	
	private Hashtable selfMonitorParams = null;
	
	private NmaSocketCli selfMonitorClient = null;
	
	private static NmaCollectorAdapterNorthUpInf northUpInterface;
	
	public static NmaCollectorAdapterNorthUpInf getNmaCollectorAdapterNorthUpInf(){
		return northUpInterface;
	}
	
	public static void setNmaCollectorAdapterNorthUpInf(NmaCollectorAdapterNorthUpInf northUpInterface){
		NmaCollectorInterfaceEvtReportServer.northUpInterface = northUpInterface;
	}
	
	public NmaCollectorInterfaceEvtReportServer() {
	}
	
	public int start() {
		int result = Integer.MIN_VALUE;
		result = getConfig();
		if (result < 0) {
			logger
					.debug("[NmaCollectorInterfaceEvtReportServer] start  get config failed !!!");
			return -1;
		}
		String ip = "";
		int port = 0;
		Hashtable h = null;
		// selfMonitorParams holds the whole NORTH_INTERFACE_PARAMETERS table, so the address is
		// read from its SELFMONITOR entry.
		if (selfMonitorParams != null) {
			h = (Hashtable) NmaCollectorHashtablePath.getValueByPath(selfMonitorParams,
					"SELFMONITOR");
			if (h != null) {
				// An IP value that is not a String fails the cast and falls back to the loopback
				// address.
				try {
					ip = (String) h.get("IP");
				} catch (Exception e) {
					ip = "127.0.0.1";

				}
				port = NmaCollectorCommonFun.toIntFromObject(h.get("PORT"));
			}
		}
		try {
			// The client is created only for a non-empty IP and a positive port. A connect failure
			// is logged and start still returns 0, leaving sendMsg to retry the connection.
			if (!(ip.equals("")) && (port > 0)) {
				selfMonitorClient = new NmaSocketCli();
				selfMonitorClient.setName("selfMonitorTcpClient");
				selfMonitorClient.setIP(ip);
				selfMonitorClient.setPort(port);
				selfMonitorClient.setBo(this);
				selfMonitorClient.connect();
			} else {
				logger.warn("selfMonitorTcpClient IP[" + ip + "] port[" + port
						+ "] is invalid! ");
			}
			
		} catch (Exception ex) {
			logger.error("selfMonitorTcpClient connect Exception: ["
					+ ex.toString() + "]");
		}
		
		return 0;
	}

	public Hashtable sendMsg(Hashtable message) {
		logger.debug("begin to send a msg[" + message + "]! ");
		Hashtable rvValue = new Hashtable();
		if (message == null || message.size() == 0) {
			logger.debug("message is null!");
			rvValue.put("errorCode", "-3");
			rvValue.put("errorDescription", "message is null!");
			return rvValue;
		}
		
		//提取响应Hashtable
		Hashtable response = null;
		// A message may wrap its payload under "response" or be the payload itself; a "response"
		// value that is not a Hashtable fails the cast and ends in error code -3.
		try {
			if (message.get("response") == null)
				response = message;
			else
				response = (Hashtable) message.get("response");
		} catch (Exception ex) {
			response = null;
		}
		
		if (response == null) {
			rvValue.put("errorCode", "-3");
			rvValue.put("errorDescription", "response is null!");
			return rvValue;
		}
		
		//提取响应Hashtable中的消息类型
		String msgType = null;
		// The key msgType wins, and MSG_TYPE is read only when msgType is absent.
		try {
			if (response.get("msgType") == null) {
				msgType = (String) response.get("MSG_TYPE");
			} else {
				msgType = (String) response.get("msgType");
			}
		} catch (Exception e) {
			msgType = null;
		}

		if (msgType == null) {
			logger.debug("msgType is null!");
			rvValue.put("errorCode", "-3");
			rvValue.put("errorDescription", "msgType is null!");
			return rvValue;
		} else if (msgType.equalsIgnoreCase("poll") || msgType.equalsIgnoreCase("report")) {						
			// On a south-side collector with a proxy, poll and report messages go to
			// NmaCollectorInterfaceProxy, and its reply is returned as is instead of being wrapped
			// in errorCode and errorDescription.
			if (proxyEnabled.equalsIgnoreCase("true")
					&& location.equalsIgnoreCase("south")) {
				NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(
						"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy", "",
						"", "");
				Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyHashtable("sendMsg",
						message);
				return rv;
			}else{
				NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(adapterName, remoteAddress, remoteUser, remotePassword);	//创建一个操作mbean的pojo类实例
				logger.debug("sendMsg\r\n["+NmaCollectorCommonFun.toStringFromHashTable(message)+"]\r\n["+NmaCollectorCommonFun.toStringFromHashTable(analysisParams)+"] \r\n" +
						"to ["+adapterName+"]["+remoteAddress+"]["+remoteUser+"]["+remotePassword+"]");
				// The ANALYSIS table travels as a second argument. A null reply maps to errorCode
				// -1, and any other reply becomes errorCode through toString.
				Object obj = nmaMBeanProxy.call2Hashtable("sendMsg", message, analysisParams);	//调用类名为adapter的mbean的sendMsg
				logger.debug("sendMsg return ["+obj+"]");
				if (obj == null) {
					rvValue.put("errorCode", "-1");
					rvValue.put("errorDescription", "sendMsg() return null!");
				} else {
					rvValue.put("errorCode", obj.toString());									
					rvValue.put("errorDescription", "");
				}
			}
		}else if(msgType.equalsIgnoreCase("selfmonitor")){
			if (this.selfMonitorClient == null) {
				rvValue.put("errorCode", "-3");
				return rvValue;
			}
			int result = -2;
			// A dropped session is reconnected first, and the send goes ahead only when connect
			// returns 2; any other result gives errorCode -5.
			if (!this.selfMonitorClient.getConnectionSession().isConnected()) {
				result = selfMonitorClient.connect();
				if (result != 2) {
					rvValue.put("errorCode", "-5");
					return rvValue;
				}
			}
			// The message is sent as its string form encoded with the platform default charset,
			// and the client's return value becomes errorCode.
			result = selfMonitorClient.sendToConn(NmaCollectorCommonFun
					.toStringFromHashTable(message).getBytes());
			logger.debug("selfmonitor sendMsg\r\n["
					+ NmaCollectorCommonFun.toStringFromHashTable(message) + "]");
			rvValue.put("errorCode", result+"");			
		} else if (msgType.equalsIgnoreCase("tmf814")) {
			rvValue.put("errorCode", "-3");
		} else {
			rvValue.put("errorCode", "-3");
		}
		return rvValue;
	}
	
	/**
	 * Reads values by key path and then reassigns rv to the COLLECTOR_PROXY table. When that table
	 * is absent or empty the method returns -1, after selfMonitorParams, analysisParams and
	 * adapterName have already been replaced.
	 */
	public int configChangeNotification(Hashtable rv){
		selfMonitorParams = (Hashtable)NmaCollectorHashtablePath.getValueByPath(rv, "NMA_CFG","MODULE_REPORTINTERFACE","NORTH_INTERFACE_PARAMETERS");		
		String collectorId = (String)NmaCollectorHashtablePath.getValueByPath(rv, "NMA_CFG","BASE_PARAMETERS","COLLECTOR_ID");		
		analysisParams = (Hashtable)NmaCollectorHashtablePath.getValueByPath(rv,"NMA_CFG","MODULE_REPORTINTERFACE","NORTH_INTERFACE_PARAMETERS","ANALYSIS");		
		adapterName = (String)NmaCollectorHashtablePath.getValueByPath(rv,"NMA_CFG","MODULE_REPORTINTERFACE","NORTH_INTERFACE_PARAMETERS","ANALYSIS","ADAPTER");	
		
		rv = (Hashtable)NmaCollectorHashtablePath.getValueByPath(rv, "NMA_CFG","MODULE_REPORTINTERFACE","NORTH_INTERFACE_PARAMETERS","COLLECTOR_PROXY");		
		if(rv == null||rv.size() == 0)
			return -1;
		proxyEnabled = (String)rv.get("HAVE_PROXY");
		if(proxyEnabled == null)
			proxyEnabled = "";
		
		location = (String)rv.get("LOCATION");
		if(location == null)
			location = "";
		return 0;
	}
	
	public int getConfig(){
		Hashtable hashpara=new Hashtable();

		NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(
				"com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", "",
				"", "");
		Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyString(
				"getModuleConfig", "REPORTINTERFACE");
		if (rv == null || rv.size() == 0) {
			return -1;
		} else {
			return this.configChangeNotification(rv);
		}
	}
	
	/**
	 * Returns 0 when no client was ever created, otherwise the result of disconnect; a negative
	 * result is logged and still returned.
	 */
	public int stop(){
		int result = Integer.MIN_VALUE;
		if (selfMonitorClient == null)
			return 0;		
		result = selfMonitorClient.disconnect();
		if (result < 0) {
			logger.warn("selfMonitorTcpClient.disconnect() return [" + result
					+ "]! ");
		}
		return result;
	
	}
	
	
}
