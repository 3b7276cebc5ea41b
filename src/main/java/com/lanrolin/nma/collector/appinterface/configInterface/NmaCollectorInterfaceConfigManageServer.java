/*
 * Routes task add, delete, edit and query requests to a management bean chosen from the settings
 * held in this object's fields. configChangeNotification, or getConfig (which fetches the module's
 * configuration and passes it on), fills collectorId, businessParams, adapterName, proxyEnabled
 * and location. The task methods only read those fields, so until one of the two runs the proxy
 * branches stay off. Add, delete and edit share one routing rule, while getTask uses a different
 * one and the configured adapter.
 */
package com.lanrolin.nma.collector.appinterface.configInterface;

import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

public class NmaCollectorInterfaceConfigManageServer {
	private String remoteAddress = null;

	private String remoteUser = null;

	private String remotePassword = null;

	private String adapterName = "";

	private Hashtable businessParams = null;

	private String collectorId = "";
	
	private String proxyEnabled = "";
	
	private String location = "";

	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	
	public NmaCollectorInterfaceConfigManageServer(){

	}

	public Hashtable addTask(Hashtable args) {
		String obj = collectorId;
		String className = "com.lanrolin.nma.mbean:service=NmaCollectorConfigManage";
		// The assignment inside the condition runs whenever collectorId in args is a String, so
		// obj holds the requested id even when it does not match, and only a matching id is
		// stripped from args. Example: with configured "C1", proxy "true" and location "north", a
		// request for "c1" loses the key and goes to NmaCollectorConfigManage, while a request for
		// "C2" keeps the key and goes to NmaCollectorInterfaceProxy.
		if (args.get("collectorId") != null && args.get("collectorId") instanceof String
				&&(obj = (String)args.get("collectorId"))
				.equalsIgnoreCase(collectorId)) {
			args.remove("collectorId");
		}
		// Only a north-side collector with a proxy forwards requests for other collectors; with no
		// collectorId in args, obj stays equal to collectorId and the call stays local.
		if(proxyEnabled.equalsIgnoreCase("true")
				&&location.equalsIgnoreCase("north")){
			if(!obj.equalsIgnoreCase(collectorId)){
				className = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy";
			}
		}
		logger.debug(
				"进入NmaCollectorInterfaceConfigManageServer，调用addTask");
		NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(className,
				"", "", "");
		Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyHashtable("addTask",
				args);
		return rv;
	}

	/**
	 * Routes by the same rule as addTask and invokes delTask on the chosen bean; editTask below
	 * does the same for editTask.
	 */
	public Hashtable delTask(Hashtable args) {
		String obj = collectorId;
		String className = "com.lanrolin.nma.mbean:service=NmaCollectorConfigManage";
		if (args.get("collectorId") != null && args.get("collectorId") instanceof String
				&& (obj = (String)args.get("collectorId"))
				.equalsIgnoreCase(collectorId)) {
			args.remove("collectorId");
		}
		if(proxyEnabled.equalsIgnoreCase("true")
				&&location.equalsIgnoreCase("north")){
			if(!obj.equalsIgnoreCase(collectorId)){
				className = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy";
			}
		}
		logger.debug(
				"进入NmaCollectorInterfaceConfigManageServer，调用delTask");
		NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(className,
				"", "", "");
		Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyHashtable("delTask",
				args);
		return rv;
	}

	public Hashtable editTask(Hashtable args) {
		String obj = collectorId;
		String className = "com.lanrolin.nma.mbean:service=NmaCollectorConfigManage";
		if (args.get("collectorId") != null && args.get("collectorId") instanceof String
				&& (obj = (String)args.get("collectorId"))
				.equalsIgnoreCase(collectorId)) {
			args.remove("collectorId");
		}
		if(proxyEnabled.equalsIgnoreCase("true")
				&&location.equalsIgnoreCase("north")){
			if(!obj.equalsIgnoreCase(collectorId)){
				className = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy";
			}
		}
		logger.debug(
				"进入NmaCollectorInterfaceConfigManageServer，调用editTask");
		NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(className,
				"", "", "");
		Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyHashtable("editTask",
				args);
		return rv;
	}

	/**
	 * Routing is the reverse of addTask: a south-side collector with a proxy sends every query
	 * unchanged to NmaCollectorInterfaceProxy, and otherwise the bean named by adapterName gets
	 * the args plus the BUSINESS parameter table.
	 */
	public Hashtable getTask(Hashtable args) {
		if(proxyEnabled.equalsIgnoreCase("true")
				&&location.equalsIgnoreCase("south")){
			NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy",
					"", "", "");
			Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyHashtable("getTask",
					args);		
			return rv;
		}else{
			NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(adapterName, null, null, null);
			logger.debug("nmaMBeanProxy.getTask("+businessParams+",["+args+"]"+",...) begin...");
			Hashtable rv = null;
			// A failing adapter call is logged and yields null instead of propagating.
			try{
				rv = (Hashtable) nmaMBeanProxy.call2Hashtable("getTask", args,businessParams);
			}catch(Exception e){
				e.printStackTrace();
				logger.error("getTask Exception:"+e.toString());
			}
			logger.debug("nmaMBeanProxy.getTask(...) return ["+rv+"]");
			return rv;
		}
	}

	/**
	 * Reads values by key path from the NMA_CFG tree and returns 0, or -1 when the COLLECTOR_PROXY
	 * table is absent or empty. The first three fields are overwritten before that check, so a -1
	 * result still replaces collectorId, businessParams and adapterName but leaves the proxy
	 * settings as they were.
	 */
	public int configChangeNotification(Hashtable args) {
		collectorId = (String)NmaCollectorHashtablePath.getValueByPath(args, "NMA_CFG","BASE_PARAMETERS","COLLECTOR_ID");		
		businessParams = (Hashtable)NmaCollectorHashtablePath.getValueByPath(args, "NMA_CFG","MODULE_CONFIGMANAGEINTERFACE","NORTH_INTERFACE_PARAMETERS","BUSINESS");		
		adapterName = (String)NmaCollectorHashtablePath.getValueByPath(args, "NMA_CFG","MODULE_CONFIGMANAGEINTERFACE","NORTH_INTERFACE_PARAMETERS","BUSINESS","ADAPTER");		
		Hashtable rv = (Hashtable)NmaCollectorHashtablePath.getValueByPath(args, "NMA_CFG","MODULE_CONFIGMANAGEINTERFACE","NORTH_INTERFACE_PARAMETERS","COLLECTOR_PROXY");		
		if(rv == null||rv.size() == 0)
			return -1;
		proxyEnabled = (String)rv.get("HAVE_PROXY");
		// A missing HAVE_PROXY or LOCATION becomes an empty string, which never matches "true",
		// "north" or "south".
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
		// Asks the central configuration bean for this module's section; a null or empty reply
		// gives -1 without touching any field.
		Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyString(
				"getModuleConfig", "CONFIGMANAGEINTERFACE");
		if (rv == null || rv.size() == 0) {
			return -1;
		} else {
			return this.configChangeNotification(rv);
		}
	}
}
