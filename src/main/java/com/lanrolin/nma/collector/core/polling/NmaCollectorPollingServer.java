/*
 * Runs the polling side of the collector. start reads the POLLING module settings (collector id,
 * thread pool size, config root path), either from the in-process config manager or through its
 * MBean, and stores them in cfgToTask. It then starts the scheduler runner, the config-to-task
 * converter and the timer manager, and registers two timers. Each timer is handed this object and
 * a method name: getPollingTask every 30 seconds and staticTaskToDynamicTask every 500 ms. The
 * needsRefresh flag is state shared between these paths: a successful fetch clears it, and a
 * change error or reload notification sets it again to force a full refetch. Settings live in
 * cfgToTask, so the getters and setters here only delegate to it.
 */
package com.lanrolin.nma.collector.core.polling;

import com.lanrolin.nma.collector.appinterface.eventreportinterface.NmaCollectorInterfaceEvtReportServer;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.timer.NmaCollectorTimerManager;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;
import com.lanrolin.nma.collector.core.polling.timer.NmaCollectorPollingTimer;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 轮询服务：通过定时器向配置管理模块获取监视器配置，并交给NmaCollectorSchedulerTaskRunner调度执行。
 */

public class NmaCollectorPollingServer{
	/**
	 * Starts true so the first polling tick always fetches the full monitor list; after a
	 * successful fetch it stays false until taskChangeNotification or reLoadTaskNotification sets
	 * it again.
	 */
	private boolean needsRefresh = true;

	private NmaCollectorSchedulerTaskRunner schedulerRunner;
	private NmaCollectorCfgToTask cfgToTask;
	
	private NmaCollectorTimerManager timerManager = new NmaCollectorTimerManager();
	
	private Logger logger = Logger.getLogger(this.getClass().getName());

	public NmaCollectorPollingServer() {
		super();
		// Built with empty settings; start sets the collector id and thread pool size on it before
		// cfgToTask.start is called.
		cfgToTask = new NmaCollectorCfgToTask("","","","",0);
		try{
			schedulerRunner = new NmaCollectorSchedulerTaskRunner();
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
			// Each loader is followed up its parent chain, giving a message like
			// "(context=A----B----C)(this=D----C)".
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			String logMsg = "(Thread.currentThread().getContextClassLoader() =" + loader;
			ClassLoader loader1 = loader.getParent();
			while (loader1 != null) {
				logMsg +="----"+loader1;
				loader1 = loader1.getParent();
			}
			logMsg +=")";
			loader =this.getClass().getClassLoader();
			logMsg +="(this.getClass().getClassLoader() =" + loader;
			loader1 = loader.getParent();
			while (loader1 != null) {
				logMsg +="----"+loader1;
				loader1 = loader1.getParent();
			}
			logMsg +=")";
			logger.error("Error :"+e+logMsg);
		}
	}
	
	
	public void start(){
		String collector_Id = "collector_1";
		int threadPoolSize = 100;

		// Leaving the labelled block early skips the setters below, so the defaults are set before
		// leaving it when no config is found.
		loadConfig: {
		try{
				Hashtable moduleConfig = new Hashtable();//POLLING模块的参数配置
				String moduleName = "POLLING";
				// The in-process config manager singleton is used when present; otherwise the same
				// getModuleConfig call goes through its MBean name.
				if(NmaCollectorConfigManageServer.getInstanceNmaCollectorConfigManageServer() != null)
					moduleConfig = NmaCollectorConfigManageServer.getInstanceNmaCollectorConfigManageServer().getModuleConfig(moduleName);
				else
					moduleConfig = (Hashtable) new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage",
					"","","").callOnlyString("getModuleConfig", moduleName);
				
				// With no config, the defaults "collector_1" and 100 are applied and the block is
				// left, so the config root path is never set.
				if(moduleConfig == null || moduleConfig.size() == 0){
					this.logger.debug("[NmaCollectorPollingServer] get config from [NmaCollectorConfigManage] failed!!!! ");
					//未取到配置时，使用缺省值。
					setCollector_Id(collector_Id);
					setThreadPoolSize(threadPoolSize);
					break loadConfig;
				}else{

				// Values are found by nested key path, here NMA_CFG, BASE_PARAMETERS,
				// COLLECTOR_ID.
				collector_Id = (String)NmaCollectorHashtablePath.getValueByPath(moduleConfig,"NMA_CFG","BASE_PARAMETERS","COLLECTOR_ID");

				// THREADPOOLSIZE must be a numeric string. A missing or non-numeric value throws;
				// the catch below keeps the default of 100 while the collector id already read is
				// kept.
				threadPoolSize = (new Integer((String)NmaCollectorHashtablePath.getValueByPath(moduleConfig,"NMA_CFG","MODULE_POLLING","THREADPOOLSIZE"))).intValue();
				//取配置文件目录。
				if(NmaCollectorHashtablePath.getValueByPath(moduleConfig,"NMA_CFG","BASE_PARAMETERS","CONFIGROOTPATH") != null)
					setConfigRootPath((String)NmaCollectorHashtablePath.getValueByPath(moduleConfig,"NMA_CFG","BASE_PARAMETERS","CONFIGROOTPATH"));
				}
		}catch(Exception ex){
				// After an exception, control falls through to the setters below with whatever
				// values were read so far.
				ex.printStackTrace();
		}
					
		//collector_Id为空时用缺省值.
			if(collector_Id == null || collector_Id.equals(""))
				collector_Id = "collector_1";
			setCollector_Id(collector_Id);
			setThreadPoolSize(threadPoolSize);
		}

		// The job runner is started and handed to cfgToTask before cfgToTask starts and before the
		// timers can call into this object.
		schedulerRunner.start();
		
		Hashtable param = new Hashtable();
		param.put("bo",this);
		param.put("function","getPollingTask");
		NmaCollectorPollingTimer pollingTimer = new NmaCollectorPollingTimer();
		pollingTimer.setParam(param);
		pollingTimer.setTimerinterval(30*1000);
		
		Hashtable param1 = new Hashtable();
		param1.put("bo",this);
		param1.put("function","staticTaskToDynamicTask");
		NmaCollectorPollingTimer pollingTimer1 = new NmaCollectorPollingTimer();
		pollingTimer1.setParam(param1);
		pollingTimer1.setTimerinterval(500);
		
		cfgToTask.setScheduler(schedulerRunner);
		cfgToTask.start();
		// The timer manager is started first, and the two timers are registered with it
		// afterwards.
		timerManager.start();
		
		timerManager.setTimer(pollingTimer);
		timerManager.setTimer(pollingTimer1);
		logger.info("NmaCollectorPollingServer Started!");
	}
	/**
	 * Timers are stopped first so no further getPollingTask or staticTaskToDynamicTask calls reach
	 * cfgToTask while it and the scheduler shut down.
	 */
	public void stop(){
		logger.debug("begin to stop timer.");
		timerManager.stop();
		logger.debug("stop timer end.now begin to stop task.");
		cfgToTask.stop();
		logger.debug("stop task end.");
		schedulerRunner.stop();
		logger.debug("stop Scheduler end.");
	}
	//接口参数要固定。
	public int getPollingTask(){
		// Skips the fetch unless a refresh was requested or no monitors are held. For example,
		// with needsRefresh false and 12 monitors, each 30-second tick returns 0 at once.
		if(!needsRefresh && (cfgToTask.getMonitorSize() > 0))
			return 0;
		logger.debug("Get config from [ConfigManage Module] starting..........");
		Hashtable param = new Hashtable();
		Hashtable input_ConfigServer = null;
		Hashtable rtn_ConfigServer = null;
		
		String collector_Id = cfgToTask.getCollector_Id();
		param.put("collector_Id",collector_Id);
		
		try{
			input_ConfigServer = new Hashtable();
			input_ConfigServer.put("collector_Id",collector_Id);
			// The in-process north interface is preferred; otherwise getTask is called through the
			// config manager MBean.
			if(NmaCollectorInterfaceEvtReportServer.getNmaCollectorAdapterNorthUpInf() != null)
				rtn_ConfigServer = (Hashtable)NmaCollectorInterfaceEvtReportServer.getNmaCollectorAdapterNorthUpInf().getTask(input_ConfigServer, null);
			else
				rtn_ConfigServer = (Hashtable)new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage",
					"","","").callOnlyHashtable("getTask", input_ConfigServer);
			logger.debug("getPollingTask return ["+NmaCollectorCommonFun.toStringFromHashTable(rtn_ConfigServer)+"]");
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null means the call failed or threw. needsRefresh is left unchanged, so the next tick
		// retries only if it was already true or no monitors are held.
		if(rtn_ConfigServer == null){//连接失败
			logger.debug("Get monior config fail! Server return no monitors.");
			return -1;
		}
		
		// An empty answer sets needsRefresh, so the next timer tick asks the server again.
		if(rtn_ConfigServer.size() == 0){
			logger.debug("Get monior config fail!  No monitors return from server.");
			logger.debug("Get config from NmaCollectorConfigManage failed!!5 minutes later will fetch config again!!");
			this.needsRefresh = true;
			return 0;
		}
		logger.debug("The Number of Monitors where been got from server is:"+rtn_ConfigServer.size());

		// The full list is applied with true, whereas incremental changes in
		// taskChangeNotification pass false.
		needsRefresh = false;
		cfgToTask.refurbishMonitorCfg(rtn_ConfigServer,true);
		
		logger.debug("NOW! The total numbers of monitors is: " + cfgToTask.getMonitorSize());
		
		return 0;
	}
	/**
	 * Applies an incremental monitor change. The returned table's errorCode is "0" on success,
	 * "-2" for an add or delete that conflicts with the held monitors, and "-1" for bad input.
	 */
	public Hashtable taskChangeNotification(Hashtable param) {
		logger.debug("configChangeNotification[" + NmaCollectorCommonFun.toStringFromHashTable(param) + "]");
		Hashtable rst = new Hashtable();
		rst.put("errorCode","0");

		// The scheduler is set again on every call before the change is applied.
		cfgToTask.setScheduler(schedulerRunner);
		int temp =  cfgToTask.refurbishMonitorCfg(param,false);
		// A conflicting add or delete means the local monitor set may be out of step, so a full
		// refetch is forced on the next polling tick.
		if(temp == -2){//修改监视器配置发生增删改逻辑错误-新增的监视器已经存在或者删除的监视器不存在
			rst.put("errorCode","-2");
			rst.put("errorDescribe","修改监视器配置发生增删改逻辑错误(新增的监视器已经存在或者删除的监视器不存在),1分钟内将重新取所有监视器配置.");
			this.needsRefresh = true;
			logger.debug("Modify monitor's config error!(because the monitor which you ADD is exist already! or the monitor which you DEL is null!),it will get monitors again 5 minutes later![Please wait patiently!]");
		}else if(temp == -1){
			rst.put("errorCode","-1");
			rst.put("errorDescribe","修改监视器配置发生输入配置参数错误.");
		}
		logger.debug("NOW! The total numbers of monitors is:"+cfgToTask.getMonitorSize());
		return rst;
	}

	/**
	 * Only marks for refresh and ignores param; the actual reload happens on the next
	 * getPollingTask tick.
	 */
	public Hashtable reLoadTaskNotification(Hashtable param){
		Hashtable rst = new Hashtable();
		rst.put("result","知道了");
		this.needsRefresh = true;
		return rst;
	}

	//接口参数要固定。
	public int staticTaskToDynamicTask(){
		// Called by the 500 ms timer; cfgToTask's return value is passed back unchanged.
		return cfgToTask.staticTaskToDynamicTask();
	}
	
	/**
	 * 为了工具兼容，此处保留。
	 */
	@Deprecated
	public Hashtable getListMonitorConfig(){
		return cfgToTask.getListMonitorConfig();
	}

	public String listMonitorConfig(){
		return cfgToTask.listMonitorConfig();
	}

	public String listTask(){
		return cfgToTask.listTask();
	}
	public String getCollector_Id() {
		return cfgToTask.getCollector_Id();
	}
	public void setCollector_Id(String collector_Id) {
		cfgToTask.setCollector_Id(collector_Id);
	}
	public int getThreadPoolSize() {
		return cfgToTask.getThreadPoolSize();
	}
	public void setThreadPoolSize(int threadPoolSize) {
		cfgToTask.setThreadPoolSize(threadPoolSize);
	}
	public String getConfigRootPath() {
		return cfgToTask.getConfigRootPath();
	}
	public String getTaskObjects(String taskId) {
		return cfgToTask.getTaskObjects(taskId);
	}		
	public void setConfigRootPath(String configRootPath) {
		cfgToTask.setConfigRootPath(configRootPath);
	}
}
