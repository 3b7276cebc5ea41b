/*
 * Exposes the collector's configuration management as a JBoss service MBean by forwarding each
 * management call to one NmaCollectorConfigManageServer built in the constructor and returning
 * that server's result. The configuration root path is held as an MBean attribute and reaches the
 * server only when startService runs, just before the server is started. Module lookups and the
 * task add, delete, edit, reload and get calls pass their arguments straight through.
 */
package com.lanrolin.nma.collector.core.configManage.mbean;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

/**
 * 类功能描述：配置管理 对象实现类
 */
public class NmaCollectorConfigManage 
	extends ServiceMBeanSupport 
	implements NmaCollectorConfigManageMBean {

	/** 配置管理对象服务 */
	private NmaCollectorConfigManageServer server;

	/** 配置参数查询结果 */
	private Hashtable configResult;

	/** 日志对象 */
	private NmaLog4jProxy logger = null;

	/** 配置信息在当前机器上存放的根路径 */
	private String configRootPath = "";

	/**
	 * 功能：初始化服务对象和日志对象
	 * 
	 */
	public NmaCollectorConfigManage() {
		// 初始化服务对象
		this.server = new NmaCollectorConfigManageServer();
		// The logger is named after the runtime class, so a subclass logs under its own name.
		logger = new NmaLog4jProxy(this.getClass().getName());
	}

	/**
	 * 功能：通过模块名称获取模块配置
	 * 
	 * @param moduleName
	 *            String 模块名称
	 * @return Hashtable 配置信息
	 * 
	 * 
	 */
	public Hashtable getModuleConfig(String moduleName) {
		// The server does the lookup; its returned table is logged through toString, so the server
		// must return a non-null table here.
		logger
				.debug("开始取得配置信息：NmaCollectorConfigManage.getModuleConfig");

		// 初始化结果
		Hashtable configResult = new Hashtable();
		// 执行获取配置，并返回结果
		configResult = server.getModuleConfig(moduleName);
		logger.debug("取得配置信息结束：configResultHashtable = "
				+ configResult.toString());
		return configResult;
	}

	/**
	 * 功能：启动mbean服务
	 * 
	 * 
	 */
	public void startService() {
		logger.info("NmaCollectorConfigManage startService  begin.");

		// The path is copied to the server before it starts, so the attribute must be set before
		// the service starts.
		server.setConfigRootPath(configRootPath);

		// 启动配置管理对象服务线程
		server.start();

		logger.info("NmaCollectorConfigManage startService finshed.");
	}

	/**
	 * 功能：停止mbean服务
	 * 
	 * 
	 */
	public void stopService() {
		logger.info("NmaCollectorConfigManage stopService  begin.");

		logger.info("NmaCollectorConfigManage stopService  finshed.");
		return;
	}

	/**
	 * 功能：增加采集任务
	 * 
	 * @param taskParams
	 *            Hashtable 配置信息
	 * @return Hashtable 返回结果
	 * 
	 * 
	 */
	public Hashtable addTask(Hashtable taskParams) {
		// The parameter table is logged and then passed unchanged to the server, whose result
		// table is returned as is.
		logger.debug("进入NmaCollectorConfigManage addTask 方法");
		Hashtable result = new Hashtable();

		// 判断服务是否被实例化
		if (this.server == null) {
			this.server = new NmaCollectorConfigManageServer();
		}
		// 打印进入地址信息
		logger.debug("进入NmaCollectorConfigManage addTask 方法"
				+ NmaCollectorCommonFun.toStringFromHashTable(taskParams));
		result = this.server.addTask(taskParams);
		return result;
	}

	/**
	 * 功能：删除采集任务
	 * 
	 * @param taskParams
	 *            Hashtable 配置信息
	 * @return Hashtable 返回结果
	 * 
	 * 
	 */
	public Hashtable delTask(Hashtable taskParams) {
		if (this.server == null) {
			this.server = new NmaCollectorConfigManageServer();
		}

		Hashtable result = new Hashtable();
		logger.debug(NmaCollectorCommonFun.toStringFromHashTable(taskParams));
		result = this.server.delTask(taskParams);
		return result;
	}

	/**
	 * 功能：修改采集任务
	 * 
	 * @param taskParams
	 *            Hashtable 配置信息
	 * @return Hashtable 返回结果
	 * 
	 * 
	 */
	public Hashtable editTask(Hashtable taskParams) {
		Hashtable result = new Hashtable();
		// Unlike addTask and delTask, this relies on the server made in the constructor.
		logger.debug(NmaCollectorCommonFun.toStringFromHashTable(taskParams));
		result = this.server.editTask(taskParams);
		return result;
	}

	/**
	 * 功能：刷新任务列表
	 * 
	 * @param taskParams
	 *            Hashtable 配置信息
	 * @return Hashtable 返回结果
	 * 
	 * 
	 */
	public Hashtable reLoadTaskNotification(Hashtable taskParams) {
		Hashtable result = new Hashtable();
		
		// The reload request goes to the server without being logged.
		result = this.server.reLoadTaskNotification(taskParams);
		return result;
	}

	/**
	 * 功能：获得采集任务
	 * 
	 * @param taskParams
	 *            Hashtable 配置信息
	 * @return Hashtable 返回结果
	 * 
	 * 
	 */
	public Hashtable getTask(Hashtable taskParams) {
		Hashtable result = new Hashtable();
		result = this.server.getTask(taskParams);
		return result;
	}

	/**
	 * 功能：刷新模块配置
	 * 
	 * @param moduleName
	 *            String 模块名称
	 * @return String 返回结果
	 * 
	 * 
	 */
	public String flushModuleConfig(String moduleName) {
		String result = "";
		// The server's result string is returned unchanged.
		result = this.server.flushModuleConfig(moduleName);
		return result;
	}

	/**
	 * 功能：获得配置文件存放的根路径
	 * 
	 * @return String 返回结果
	 * 
	 * 
	 */
	public String getConfigRootPath() {
		return this.configRootPath;
	}

	/**
	 * 功能：设置配置文件存放的路径
	 * 
	 * @param configRootPath
	 *            String 路径
	 * 
	 * 
	 */
	public void setConfigRootPath(String configRootPath) {
		// Only this field changes; the server receives the value when startService next runs.
		this.configRootPath = configRootPath;
	}

	public Hashtable qryAdapterState(Hashtable taskParams) {
		return null;
	}

	public Hashtable startAdapter(Hashtable taskParams) {
		return null;
	}

	public Hashtable stopAdapter(Hashtable taskParams) {
		return null;
	}

	public Hashtable stopTask(Hashtable taskParams) {
		return null;
	}

	public Hashtable startTask(Hashtable taskParams) {
		return null;
	}
}
