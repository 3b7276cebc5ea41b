/*
 * Serves the north-bound adapter interfaces by holding one module configuration and passing it,
 * with each request, to a task manager, a query handler or an event reporter. start loads the
 * configuration through an MBean, reads the XML-RPC port from it and starts an XML-RPC server
 * bound to NmaXMLRPCServerMethod. stop shuts that server down, so start must run first.
 * configChangeNotification replaces the shared configuration that each later delegated call
 * receives.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean.NmaCollectorAdapterNorthDownInf;
import com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean.NmaCollectorAdapterNorthUpInf;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.soap.NmaXMLRPCServer;

import java.util.Hashtable;

public class NmaCollectorSampleNorthAdapterServer implements NmaCollectorAdapterNorthDownInf, NmaCollectorAdapterNorthUpInf {
	private NmaLog4jProxy log;
	private NmaXMLRPCServer xmlRpcServer = null;
	private NmaCollectorSampleConfigManageTask configManageTask;
	private NmaCollectorSampleEventReport eventReport;
	private NmaCollectorSampleQuery query;
	private Hashtable configHashtable = null;
	
	public NmaCollectorSampleNorthAdapterServer() {
		NmaLog4jProxy mainLog = new NmaLog4jProxy("nma.msg.north.main." + this.getClass().getSimpleName());
		log = new NmaLog4jProxy("nma.msg.north." + this.getClass().getSimpleName());
		configManageTask = new NmaCollectorSampleConfigManageTask();
		eventReport = new NmaCollectorSampleEventReport();
		query = new NmaCollectorSampleQuery();
		// The configuration stays null until getConfig or configChangeNotification sets it; calls
		// delegated before then pass null.
		configHashtable = null;;
	}
	

	@Override
	public void start() {
		log.info("NmaCollectorSampleConfigManageNorthAdapterMBean startService  begin.");
		/* 调用配置解析函数 */
		getConfig();
		// 6070 is kept when the lookup throws, including a missing XMLRPC_PORT entry or a
		// non-numeric value, and when it yields 0.
		int PORT = 6070;
		// 获取端口号
		try {
			// The port comes from the same module config as getConfig, at NMA_CFG /
			// MODULE_INTERFACE_ADAPTER_CONFIGMANAGE / INTERFACE_ADAPTER_CONFIGMANAGE.
			NmaMBeanProxy configbeanproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", "", "", "");
			Hashtable moduleName = (Hashtable) configbeanproxy.callOnlyString("getModuleConfig", "INTERFACE_ADAPTER_CONFIGMANAGE");
			Hashtable nmaconfig = (Hashtable)NmaCollectorHashtablePath.getValueByPath(moduleName, "NMA_CFG", "MODULE_INTERFACE_ADAPTER_CONFIGMANAGE", "INTERFACE_ADAPTER_CONFIGMANAGE");
			PORT = Integer.parseInt((String)nmaconfig.get("XMLRPC_PORT"));
		} catch (Exception ex) {PORT  = 6070;}
		/* 如果不能解析出端口，就用默认的端口 */
		if (PORT == 0) {
			PORT = 6070;
		}
		log.debug("NmaXMLRPCServer PORT:" + PORT);
		xmlRpcServer = new NmaXMLRPCServer(PORT);
		xmlRpcServer.SetHandle("NmaXMLRPCServerMethod", NmaXMLRPCServerMethod.class);

		/* 开始服务 */
		xmlRpcServer.Start();
		
		log.info("NmaCollectorSampleConfigManageNorthAdapterMBean startService finshed.");
	}

	@Override
	public void stop() {
		log.info("NmaCollectorSampleConfigManageNorthAdapterMBean stopService  begin.");
		// xmlRpcServer is set only by start, so calling stop before start throws.
		xmlRpcServer.Stop();
		log.info("NmaCollectorSampleConfigManageNorthAdapterMBean stopService  finshed.");
	}

	// 获得模块配置
	public void getConfig() {
		NmaMBeanProxy beanproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", "", "", "");
		Hashtable tmpconfig = (Hashtable) beanproxy.callOnlyString("getModuleConfig", "INTERFACE_ADAPTER_CONFIGMANAGE");
		this.configHashtable = tmpconfig;
	}

	// 配置变更通知接口
	public int configChangeNotification(Hashtable configHashtable) {
		// Replaces the reference used by all later delegated calls; the argument is stored as
		// given and 0 is always returned.
		this.configHashtable = configHashtable;
		return 0;
	}

	// 北向接口方法
	
	@Override
	public String addTask(String deviceTaskXML) {
		return configManageTask.addTask(deviceTaskXML, configHashtable);
	}

	@Override
	public String delTask(String taskId) {
		return configManageTask.delTask(taskId, configHashtable);
	}

	
	@Override
	public String editTask(String deviceTaskXML) {
		return configManageTask.editTask(deviceTaskXML, configHashtable);
	}



	
	@Override
	public Hashtable getTask(Hashtable taskIds, Hashtable options) {
		return configManageTask.getTask(taskIds, options, configHashtable);
	}


	
	@Override
	public String doQuery(String queryXML) {
		// Goes to the two-argument doQuery, whose first parameter receives this XML and whose
		// second receives the module configuration.
		return query.doQuery(queryXML, configHashtable);
	}
	
	
	@Override
	public String reLoadTaskNotification(String sendTaskId) {
		return configManageTask.reLoadTaskNotification(sendTaskId);
	}

	@Override
	public int sendMsg(Hashtable message, Hashtable vendorAddressHashtable) {
		return eventReport.sendMsg(message, vendorAddressHashtable);
	}


	
	@Override
	public Hashtable doQuery(String operId, Hashtable queryHashtable) {
		return query.doQuery(operId, queryHashtable, configHashtable);
	}


	
	@Override
	public Hashtable reLoadTaskNotification(Hashtable sendHashtable) {
		return configManageTask.reLoadTaskNotification(sendHashtable);
	}


	
	@Override
	public Hashtable addTask(Hashtable taskHashTable) {
		return configManageTask.addTask(taskHashTable, configHashtable);
	}


	
	@Override
	public Hashtable editTask(Hashtable taskHashTable) {
		return configManageTask.editTask(taskHashTable,configHashtable);
	}


	
	@Override
	public Hashtable delTask(Hashtable taskHashTable) {
		return configManageTask.delTask(taskHashTable,configHashtable);
	}


	
	@Override
	public Hashtable doOperation(String operId, Hashtable params) {
		// Operations share the query path: the same three-argument doQuery as doQuery(String,
		// Hashtable).
		return query.doQuery(operId, params, configHashtable);
	}
}
