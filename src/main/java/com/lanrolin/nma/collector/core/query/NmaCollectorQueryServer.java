/*
 * Owns the query module's thread pool and configuration root path and hands each request to a new
 * NmaCollectorQuery. start must run before doOperation: it creates the pool and reads
 * CONFIGROOTPATH from the QUERY module settings, taken from the in-process config manager when one
 * exists and otherwise through that service's MBean. doOperation turns exceptions and empty
 * answers into STATE NA tables, and stop shuts the pool down.
 */
package com.lanrolin.nma.collector.core.query;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.thread.NmaCollectorThreadPool;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;

import java.util.Hashtable;

/*******************************************************************************
 * 模块名称：采集层Query业务实现类 (Network Management Architecture，简称NMA)
 * 
 * 文件说明: NMA采集层手工查询功能实现类
 ******************************************************************************/
public class NmaCollectorQueryServer {

	// log4j
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	// 模块内部线程池
	private NmaCollectorThreadPool threadPool;

	// NMA.Config配置路径(用于CommQC类查找配置文件)
	private String configRootPath = "";

	/***************************************************************************
	 * 方法名称：start 模块对象start方法 功能描述：初始化对象和获取模块参数 输入参数： 输出参数：
	 * 
	 * 
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public void start() {

		// 初始化模块线程池
		threadPool = new NmaCollectorThreadPool(100);

		// Alias of this; the assignment below sets this instance's configRootPath.
		NmaCollectorQueryServer instanceNmaCollectorPollingServer = (NmaCollectorQueryServer) this;

		Hashtable moduleSet = null;
		if (NmaCollectorConfigManageServer.getInstanceNmaCollectorConfigManageServer() != null) {
			moduleSet = NmaCollectorConfigManageServer.getInstanceNmaCollectorConfigManageServer().getModuleConfig(
					"QUERY");
		} else {
			// Fallback when no config manager runs in this process: the settings come from calling
			// getModuleConfig("QUERY") on the NmaCollectorConfigManage MBean, cast to Hashtable.
			NmaMBeanProxy configManageMBeanProxy = new NmaMBeanProxy(
					"com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", null, null, null);
			moduleSet = (Hashtable) configManageMBeanProxy.callOnlyString("getModuleConfig", "QUERY");
		}

		// 获取参数"CONFIGROOTPATH"
		if (NmaCollectorHashtablePath.getValueByPath(moduleSet, "NMA_CFG", "BASE_PARAMETERS", "CONFIGROOTPATH") != null) {
			// If the value is absent, configRootPath keeps its previous value, its initial empty
			// value on a first start.
			instanceNmaCollectorPollingServer.configRootPath = (String) NmaCollectorHashtablePath.getValueByPath(
					moduleSet, "NMA_CFG", "BASE_PARAMETERS", "CONFIGROOTPATH"); // NMA.Config配置路径
		}
		logger.debug(NmaCollectorCommonFun.toStringFromHashTable(moduleSet));
	}

	/***************************************************************************
	 * 方法名称：stop 模块对象stop方法 功能描述：销毁对象中的资源 输入参数： 输出参数：
	 **************************************************************************/
	public void stop() {

		// Calling stop before start, with no pool set through setThPool, does nothing.
		if (threadPool == null) {
			return;
		}

		// Timed-out tasks are killed before the pool itself is stopped.
		threadPool.killTimeOutTask(10000L);
		threadPool.stop();

	}

	/***************************************************************************
	 * 方法名称：doOperation 执行查询。业务入口类 功能描述：调用NmaCollectorQuery执行查询，结果为空时返回STATE为"NA"。
	 * 输入参数：String Command 请求命令 Hashtable args：
	 * {"VALUE":{"NODE_NAME":主机名,"NODE_OBJ":监视对象名,"ITEM_ID":采集任务ID（监视项）}}
	 * 例如：{"INPUT_PARAM"
	 * :{"NODE_NAME":"NMA采集器","ITEM_ID":"CPU 利用率","NODE_OBJ":"(主机)NMA 采集器 (应用)JAVA 虚拟机"}}
	 * 输出参数：Hashtable：采集接口返回的结果数据 Hashtable.KV状态：STATE 执行状态，"IS"正常，"NA"为异常
	 * Hashtable.KV描述：DESCRIBE 执行描述 Hashtable.KV数据：VALUES 执行结果数据 例如：
	 * {"STATE":"NA","DESCRIBE":"updateBaseCode failed!","VALUES":[]}
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public Hashtable doOperation(String sCommand, Hashtable args) {

		Hashtable result = null;

		try {

			// A new NmaCollectorQuery per request keeps its inputParameter field from being shared
			// between concurrent requests.
			NmaCollectorQuery nmaCollectorQuery = new NmaCollectorQuery(threadPool, configRootPath);

			result = nmaCollectorQuery.doOperation(sCommand, args);

		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions, such as the one a manual query with an empty args table raises, come
			// back as STATE NA with the exception text.
			Hashtable errhash = new Hashtable();
			errhash.put("STATE", "NA");
			errhash.put("DESCRIBE", "Query Exception:" + e.toString());
			return errhash;
		}

		// A null answer, e.g. when the adapter returns no result object, becomes {"STATE":"NA"};
		// an empty table gets STATE NA too, while a non-empty table such as one holding only
		// DESCRIBE passes through unchanged.
		if (result == null) {
			result = new Hashtable();
		}
		if (result.size() <= 0) {
			result.put("STATE", "NA");
		}

		return result;

	}

	/**
	 * Replaces the pool used by later doOperation calls and by stop and listTask.
	 */
	public void setThPool(NmaCollectorThreadPool threadPool) {
		this.threadPool = threadPool;
	}
	
	/***************************************************************************
	 * 功能描述：获轮询当前任务列表 输入参数： 输出参数String 任务列表，线程池未初始化时返回空串
	 **************************************************************************/
	public String listTask() {
		if (threadPool == null) {
			return "";
		}
		return threadPool.listTask();
	}
	

}
