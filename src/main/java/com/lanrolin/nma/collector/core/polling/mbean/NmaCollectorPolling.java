package com.lanrolin.nma.collector.core.polling.mbean;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.core.polling.NmaCollectorPollingServer;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

/**
 * JBoss service MBean that delegates every operation to one NmaCollectorPollingServer created with
 * this object, so start, stop and the query methods all share the same server state.
 */
public class NmaCollectorPolling extends ServiceMBeanSupport implements NmaCollectorPollingMBean {

	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	private NmaCollectorPollingServer pollingServer = new NmaCollectorPollingServer();

	public NmaCollectorPolling() {

	}

	/***************************************************************************
	 * 方法名称：startService 功能描述：启动method from mbean service 输入参数： 输出参数：
	 */
	public void startService() {
		logger.info("NmaCollectorPollingMBean startService  begin.");
		// The container calls startService on deployment; the finished message is logged only if
		// start returns without throwing.
		pollingServer.start();
		logger.info("NmaCollectorPollingMBean startService finshed.");
	}

	/***************************************************************************
	 * 方法名称：stopService 功能描述：停止method from mbean service 输入参数： 输出参数：
	 */
	public void stopService() {
		logger.info("NmaCollectorPollingMBean stopService  begin.");
		pollingServer.stop();
		logger.info("NmaCollectorPollingMBean stopService  finshed.");
	}

	/***************************************************************************
	 * 方法名称：configChangeNotification 功能描述：通知采集层配置信息发生变化 输入参数：Hashtable
	 * configInfo普通Java对象不能通过MBean序列化传输 输出参数：int 返回（0） 事件 说明
	 **************************************************************************/
	public int configChangeNotification(Hashtable configInfo) {
		// Always returns 0 and ignores configInfo; configuration changes are not passed on to the
		// polling server here.
		return 0;
	}

	/***************************************************************************
	 * 方法名称：getListMonitorConfig 功能描述：查询轮询在监视监视列表 输入参数： 输出参数Hashtable
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	@Deprecated
	public Hashtable getListMonitorConfig() {
		return pollingServer.getListMonitorConfig();
	}

	public String listMonitorConfig() {
		return pollingServer.listMonitorConfig();
	}

	public String listTask() {
		return pollingServer.listTask();
	}

	/***************************************************************************
	 * 方法名称：taskChangeNotification 功能描述：通知采集层配置信息发生变化 输入参数：Hashtable
	 * notifyInfo普通Java对象不能通过MBean序列化传输 输出参数：Hashtable
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public Hashtable taskChangeNotification(Hashtable notifyInfo) {
		// A null notification returns null rather than a STATE/DESCRIBE table, so callers must
		// check for null before reading keys.
		if (notifyInfo == null) {
			return null;
		}

		return pollingServer.taskChangeNotification(notifyInfo);
	}

	/***************************************************************************
	 * 方法名称：reLoadTaskNotification 功能描述：重新加载一个指定的轮询任务到轮询进程 输入参数：Hashtable
	 * notifyInfo 例如：<br>
	 * { <br>
	 * “VALUE”:任务ID <br>
	 * } <br>
	 * 输出参数Hashtable<br>
	 * 例如：<br>
	 * {STATE:执行结果， DESCRIBE：描述} <br>
	 * 可能的结果包括：<br>
	 * {"STATE":"OK","DESCRIBE":"reLoad Task(" + taskId + ") OK!"} <br>
	 * {"STATE":"NA","DESCRIBE":"reLoadTaskNotification failed!Task(" + taskId +
	 * ") is null."} <br>
	 * {“STATE”:”NA”, “DESCRIBE”:”reLoadTaskNotification failed!because notifyinfo is null.”<br>
	 * {"STATE":"NA","DESCRIBE":"reLoadTaskNotification failed!because notifyinfo is null."} <br>
	 * {"STATE":"NA","DESCRIBE":"reLoadTaskNotification Exception:" + e.toString()}
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public Hashtable reLoadTaskNotification(Hashtable notifyInfo) {
		// No null check here; notifyInfo goes straight to the server, whose documented replies
		// include the NA result for a null notifyinfo.
		return pollingServer.reLoadTaskNotification(notifyInfo);
	}

	/**
	 * The interface name queryObjectTask maps to the server's getTaskObjects; the result is the
	 * ';'-separated list of monitored object points.
	 */
	public String queryObjectTask(String taskId) {
		return pollingServer.getTaskObjects(taskId);
	}
}
