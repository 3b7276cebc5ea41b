/*
 * Loads the collector's XML configuration, serves it per module, and relays task and configuration
 * changes to other collector services through MBean proxies. start or flushModuleConfig reads
 * nmacollector.conf under the configured root path into configTable and takes its BASE_PARAMETERS
 * and MODULE_PARAMETERS tables. getModuleConfig extends one module's table with named nodes and
 * extra XML files and wraps it with the base parameters. The task methods pass Hashtable messages
 * to the config-manage interface or polling service and return their replies. The root path and
 * base parameters are static, so every instance shares them, and setConfigRootPath must run before
 * start.
 */
package com.lanrolin.nma.collector.core.configManage;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class NmaCollectorConfigManageServer {
	private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());
	/**
	 * The whole parsed nmacollector.conf, keyed by top-level node name; loadModuleConfig looks up
	 * CONFIGNODE names here.
	 */
	private Hashtable configTable = new Hashtable();
	/**
	 * Static, so loadConfig2 on any instance replaces it for all instances; loadConfig2 also adds
	 * CONFIGROOTPATH to it.
	 */
	private static Hashtable baseParameters = new Hashtable();
	private Hashtable moduleParameters = new Hashtable();
	private static String configRootPath = "";
	/**
	 * Filled only through the setter below; nothing in this class assigns it.
	 */
	public static NmaCollectorConfigManageServer instanceNmaCollectorConfigManageServer = null;
	
	public static NmaCollectorConfigManageServer getInstanceNmaCollectorConfigManageServer() {
		return instanceNmaCollectorConfigManageServer;
	}

	public static void setInstanceNmaCollectorConfigManageServer(
			NmaCollectorConfigManageServer instanceNmaCollectorConfigManageServer) {
		NmaCollectorConfigManageServer.instanceNmaCollectorConfigManageServer = instanceNmaCollectorConfigManageServer;
	}

	/**
	 * Builds {NMA_CFG: {BASE_PARAMETERS, MODULE_<module>}}; the module must exist in
	 * MODULE_PARAMETERS, because otherwise the module table is null and Hashtable.put rejects the
	 * null value near the end.
	 */
	private Hashtable loadModuleConfig(String module){
		String confignodeValue = null;
		String configfileValue = null;
		
		Hashtable serverConfigurationTable = new Hashtable();
		Hashtable tempTable = new Hashtable();
		Hashtable currentServerTable = new Hashtable();
		
		String tempModuleName = "MODULE_" + module;
        // This is the live table inside moduleParameters, so nodes and files merged below stay in
        // it across calls until loadConfig2 parses the file again.
        Hashtable currentModuleTable = (Hashtable)this.moduleParameters.get(tempModuleName);
        //加载module表内的configNode结点内容,根据内容填充
        
        try{
        	// A missing module or CONFIGNODE key throws here and is swallowed, leaving
        	// confignodeValue null so this step is skipped.
        	confignodeValue = currentModuleTable.get("CONFIGNODE").toString();
        }catch(Exception e){};
        
        if((confignodeValue != null) && (!confignodeValue.equals(""))){
        	// Names are separated by single spaces, e.g. "SNMP DB" copies the configTable entries
        	// SNMP and DB into the module table under the same keys.
        	String[] temp = confignodeValue.split(" ");
        	this.log.debug(tempModuleName + ".confignode.length = " + temp.length);
            try{
                if((temp == null) || (temp.length == 0)){
                	
                }else{
                    for(int i=0; i<temp.length; i++){
                        // A name absent from configTable gives null and is skipped, so later names
                        // are still added.
                        Object nodeValue = this.configTable.get(temp[i]);
                        if(nodeValue != null){
                            // A value that is not a Hashtable throws ClassCastException, which
                            // ends the loop; the exception is only logged.
                            currentModuleTable.put(temp[i], (Hashtable)nodeValue);
                        }
                    }
                }
            }catch(Exception e){
            	this.log.debug("配置的XML文件中找不到所需要的confignode,或者confignode属性为空!");
            }
        }

        //加载module表内的configfile结点内容
        try{
        	configfileValue = currentModuleTable.get("CONFIGFILE").toString();
        }catch(Exception e){};
        if((configfileValue != null) && (!configfileValue.equals(""))){
            String[] temp = configfileValue.split(" ");
            
            this.log.debug(tempModuleName + ".configfile.length = " + temp.length);
            
            try{
                if((temp == null) || (temp.length == 0)){
                    
                }else{
                    //add Configfile node from the configfile node's file of XML
                    for(int i=0; i<temp.length; i++){
                        // Read from the static base table; only '/' is checked here, while
                        // loadConfig2 also accepts '\'. E.g. root "/opt/nma" and file "poll.xml"
                        // give "/opt/nma/poll.xml".
                        String rootPath = (String)this.baseParameters.get("CONFIGROOTPATH");
                        if(!rootPath.endsWith("/")){
                            rootPath += "/";
                        }
                        String filePath = rootPath + temp[i];
                        Hashtable nodeTable = NmaCollectorCommonFun.toHashTableFromXmlFile(filePath,null);
                        if((nodeTable != null) && (nodeTable.size() > 0)){
                        	NmaCollectorCommonFun.appendMap(currentModuleTable,nodeTable);
                        }else{
                        	this.log.info("配置文件" + filePath + "找不到或它不是一个XML文件!");
                        }
                    }
                }
            }catch(Exception e){
            	// Any exception stops the remaining files, but files already merged stay in the
            	// module table.
            	this.log.error("parseHashtable exception:" + e.toString());
        	}
        }
		
		
		//BASE_PARAMETERS表赋值
        tempTable.put("BASE_PARAMETERS", this.baseParameters);
        //moduleParameter表赋值
        tempTable.put(tempModuleName, currentModuleTable);
        
        // Both inner tables are the shared objects themselves, so a caller changing them changes
        // the loaded configuration.
        serverConfigurationTable.put("NMA_CFG", tempTable);
		return serverConfigurationTable;
	}
	
	public Hashtable getModuleConfig(String module) {
		Hashtable serverConfigurationTable = new Hashtable();
		// The empty table made above is discarded; the result always holds the NMA_CFG key.
		serverConfigurationTable = loadModuleConfig(module);

		this.log.debug("取得配置信息返回结果为:" + serverConfigurationTable);
		return serverConfigurationTable;
	}
	
	private void loadConfig2(){
		String rootPath = this.configRootPath;
        // A path ending in either '/' or '\' is used as is; any other path gets '/' before the
        // file name.
        if((!rootPath.endsWith("/")) && (!rootPath.endsWith("\\"))){
            rootPath += "/";
        }
        String confPath = rootPath + "nmacollector.conf";
        this.log.info("loadConfig(" + confPath + ")");
        this.configTable = NmaCollectorCommonFun.toHashTableFromXmlFile(confPath,null);
        // BASE_PARAMETERS must exist in the file, or the put below fails.
        this.baseParameters = (Hashtable)this.configTable.get("BASE_PARAMETERS");
        // Stores the path as it was set, without the added separator; loadModuleConfig adds its
        // own.
        this.baseParameters.put("CONFIGROOTPATH", this.configRootPath);
        this.moduleParameters = (Hashtable)this.configTable.get("MODULE_PARAMETERS");
	}
	
	public void start(){
		// Must run before getTask or getModuleConfig, which read the tables loaded here.
		loadConfig2();
	}
	
	/**
	 * With no parameter a default request is built from COLLECTOR_ID, e.g. {LanrolinNmsMsg:
	 * {Version: 0.60, SerialNo: "", loadCollectorTask: {collectorID: id}}}.
	 */
	public Hashtable getTask(Hashtable parameter) {
		Hashtable serverConfigurationTable = new Hashtable();
        // A null or empty request is replaced by the default one built from the base parameters.
        if ((parameter == null) || (parameter.size() == 0)) {
        	this.log.debug("-----base_Parameters = " + this.baseParameters);
        	Object object = this.baseParameters.get("COLLECTOR_ID");
        	// COLLECTOR_ID must be present in BASE_PARAMETERS, or this throws.
        	String collectorID = object.toString();
        	this.log.debug("collectorID = " + collectorID);
            Hashtable serverTable = new Hashtable();
            Hashtable collectorTaskParameter = new Hashtable();
            Hashtable header = new Hashtable();
            header.put("Version", "0.60");
            header.put("SerialNo", "");
            collectorTaskParameter.put("collectorID", collectorID);
            header.put("loadCollectorTask", collectorTaskParameter);
            serverTable.put("LanrolinNmsMsg", header);
            parameter = serverTable;
        }
        
        NmaMBeanProxy proxy;
        this.log.debug("进入NmaCollectorConfigManageServer 调用getTask方法");
        proxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", null,null,null);
        // The reply is returned as is, even null, unlike sendTaskChangeNotification, which turns
        // null into an empty table.
        serverConfigurationTable = 
        	(Hashtable)proxy.callOnlyHashtable("getTask",parameter);
        
        return serverConfigurationTable;
	}

	/**
	 * Tags every nested Hashtable with CHANGE_TYPE ADD in place, so the caller's tables are
	 * modified, then forwards the whole request; null or empty input returns errorCode -1 without
	 * any call.
	 */
	public Hashtable addTask(Hashtable pararmeter) {
		this.log.debug("进入NmaCollectorConfigManageServer 调用addTask方法");
	    Hashtable result = new Hashtable();
	    if ((pararmeter == null) || (pararmeter.size() == 0)){
            result.put("errorCode", "-1");
            result.put("errorDescribe", "ERROR:addTask method input param is null!");
            return result;
        }
        
        //将每个子表的CHANGE_TYPE赋值为相应的操作
        Object tempObject;
        Object tempKey;
        Set keySet = pararmeter.keySet();
        for(Iterator it = keySet.iterator();it.hasNext();){
            tempKey = it.next();
            tempObject = pararmeter.get(tempKey);
            // Values that are not Hashtables pass through without a CHANGE_TYPE.
            if(tempObject instanceof Hashtable){
                ((Hashtable)tempObject).put("CHANGE_TYPE", "ADD");
            }
        }
	    return sendTaskChangeNotification(pararmeter);
	}

	/**
	 * Same flow as addTask, tagging nested tables with CHANGE_TYPE DEL.
	 */
	public Hashtable delTask(Hashtable pararmeter){
		this.log.debug("进入NmaCollectorConfigManageServer 调用delTask方法");
		Hashtable result = new Hashtable();
		if ((pararmeter == null) || (pararmeter.size() == 0))
        {
            result.put("errorCode", "-1");
            result.put("errorDescribe", "ERROR:delTask method input param is null!");
            return result;
        }
        
        //将每个子表的CHANGE_TYPE赋值为相应的操作
        Object tempObject;
        Object tempKey;
        Set keySet = pararmeter.keySet();
        for(Iterator it = keySet.iterator();it.hasNext();){
            tempKey = it.next();
            tempObject = pararmeter.get(tempKey);
            if(tempObject instanceof Hashtable){
                ((Hashtable)tempObject).put("CHANGE_TYPE", "DEL");
            }
        }
        
        
		return sendTaskChangeNotification(pararmeter);
	}

	/**
	 * Same flow as addTask, tagging nested tables with CHANGE_TYPE EDIT.
	 */
	public Hashtable editTask(Hashtable pararmeter){
		this.log.debug("进入NmaCollectorConfigManageServer 调用editTask方法");
		Hashtable result = new Hashtable();
		if ((pararmeter == null) || (pararmeter.size() == 0))
        {
            result.put("errorCode", "-1");
            result.put("errorDescribe", "ERROR:editTask method input param is null!");
            return result;
        }
        
        //将每个子表的CHANGE_TYPE赋值为相应的操作
        Object tempObject;
        Object tempKey;
        Set keySet = pararmeter.keySet();
        for(Iterator it = keySet.iterator();it.hasNext();){
            tempKey = it.next();
            tempObject = pararmeter.get(tempKey);
            if(tempObject instanceof Hashtable){
                ((Hashtable)tempObject).put("CHANGE_TYPE", "EDIT");
            }
        }
        
		return sendTaskChangeNotification(pararmeter);
	}
	
	/**
	 * Shared by the three task methods; the polling service tells the change types apart through
	 * the CHANGE_TYPE tags.
	 */
	private static Hashtable sendTaskChangeNotification(Hashtable changeTask){
        NmaMBeanProxy proxy;
        Hashtable result = new Hashtable();
        
        proxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorPolling", null, null,null);
        result = (Hashtable)proxy.callOnlyHashtable("taskChangeNotification", changeTask);
        // Callers never receive null; an absent reply becomes an empty table.
        if(result == null){
            result = new Hashtable();
        }
        
        return result;
    }
	
	/**
	 * No input check: the request, even null or empty, goes unchanged to the polling service.
	 */
	public Hashtable reLoadTaskNotification(Hashtable pararmeter){
        this.log.debug("进入NmaCollectorConfigManageServer reLoadTaskNotification");
		
		NmaMBeanProxy proxy;
        Hashtable result = new Hashtable();
        
        proxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorPolling", null, null,null);
        result = (Hashtable)proxy.callOnlyHashtable("reLoadTaskNotification", pararmeter);
        if(result == null){
            result = new Hashtable();
        }
        
        return result;
    }
	
	/**
	 * Returns the notified module's reply number as text, or a message text when the notification
	 * fails.
	 */
	public String flushModuleConfig(String module) {
        Hashtable temp = new Hashtable();
        // Parsing the file again makes edits on disk take effect and drops nodes and files merged
        // by earlier loadModuleConfig calls.
        loadConfig2();
        
        temp = getModuleConfig(module);

        this.log.debug("进入NmaCollectorConfigManageServer 调用flushModuleConfig方法");
        
        if ((temp == null) || (temp.size() == 0)){
        	this.log.debug("进入NmaCollectorConfigManageServer，调用flushModuleConfig,获取模块配置异常，模块名=" + module);
        	return "未发现需要更新的模块";
            
        }else{
        	String serverMBeanPath;
        	// Uppercased only for the MBean lookup; getModuleConfig above used the name as given,
        	// e.g. "polling" reads MODULE_polling but notifies the POLLING service.
        	String serverName = module.toUpperCase();
        	HashMap map = new HashMap();
        	map.put("REPORTINTERFACE", "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceEvtReport");
        	map.put("REPORT", "com.lanrolin.nma.mbean:service=NmaCollectorReport");
        	map.put("QUERYINTERFACE", "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery");
        	map.put("QUERY", "com.lanrolin.nma.mbean:service=NmaCollectorQuery");
        	map.put("CONFIGMANAGEINTERFACE", "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage");
        	map.put("CONFIGMANAGE", "com.lanrolin.nma.mbean:service=NmaCollectorConfigManage");
        	map.put("POLLING", "com.lanrolin.nma.mbean:service=NmaCollectorPolling");
        	map.put("SENDMSG", "com.lanrolin.nma.mbean:service=NmaCollectorSendMsg");
        	map.put("PROXYINTERFACE", "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy");
        	// Building this entry loads the CONFIGMANAGEINTERFACE module on every flush, so that
        	// module must be configured even when another module is flushed.
        	map.put("INTERFACE_ADAPTER_CONFIGMANAGE", (String)NmaCollectorHashtablePath.getValueByPath(getModuleConfig("CONFIGMANAGEINTERFACE"),new String[]{"NMA_CFG", "MODULE_CONFIGMANAGEINTERFACE", "NORTH_INTERFACE_PARAMETERS", "BUSINESS", "ADAPTER"}));
        	// A name that is not a map key gives null here.
        	serverMBeanPath = (String)map.get(serverName);
        	NmaMBeanProxy proxy = new NmaMBeanProxy(serverMBeanPath,null,null,null);
            int affect;
        	try{
            	// The reply is expected to be an Integer; a null reply or another type throws on
            	// the cast or unboxing and is reported as failure.
            	affect = (Integer)proxy.callOnlyHashtable("configChangeNotification", temp);
            	
            }catch(Exception e){
            	this.log.debug("读取相应模块失败" + e.getStackTrace());
            	return "读取相应模块失败";
            }
            return String.valueOf(affect);
        }
    }
	
	/**
	 * An instance method setting a static field, so the path applies to every instance; set it
	 * before start.
	 */
	public void setConfigRootPath(String path) {
        this.configRootPath = path;
    }
	
	/**
	 * Returns the path as set, without the separator loadConfig2 appends.
	 */
	public static String getConfigRootPath() {
        return configRootPath;
    }
}
