package com.lanrolin.nma.collector.core.polling.mbean;

import java.io.Serializable;
import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

/*******************************************************************************
 * 模块名称：采集层PollingMBeanInf (Network Management Architecture，简称NMA)
 * 
 * 文件说明: 采集层Polling服务MBean接口
 ******************************************************************************/
public interface NmaCollectorPollingMBean extends Serializable, ServiceMBean {

	/***************************************************************************
	 * 方法名称：configChangeNotification 功能描述：通知采集层配置信息发生变化 输入参数：Hashtable
	 * configInfo普通Java对象不能通过MBean序列化传输 输出参数：int 返回（0） 事件 说明
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public abstract int configChangeNotification(Hashtable configInfo);

	/***************************************************************************
	 * 方法名称：taskChangeNotification 功能描述：通知采集层配置信息发生变化 输入参数：Hashtable notifyInfo
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public abstract Hashtable taskChangeNotification(Hashtable notifyInfo);
	
	/***************************************************************************
	 * 方法名称：reLoadTaskNotification
	 * 功能描述：重新加载一个指定的轮询任务到轮询进程
	 * 输入参数：Hashtable notifyInfo
	 * 例如：<br>
	 * { <br>
	 * “VALUE”:任务ID <br>
	 * } <br>
	 * 输出参数Hashtable<br>
	 * 例如：<br>
	 * {STATE:执行结果， DESCRIBE：描述} <br>
	 * 可能的结果包括：<br>
	 * {"STATE":"OK","DESCRIBE":"reLoad Task(" + taskId + ") OK!"} <br>
	 * {"STATE":"NA","DESCRIBE":"reLoadTaskNotification failed!Task(" + taskId + ") is null."} <br>
	 * {“STATE”:”NA”,	“DESCRIBE”:”reLoadTaskNotification failed!because notifyinfo is null.”<br>
	 * {"STATE":"NA","DESCRIBE":"reLoadTaskNotification failed!because notifyinfo is null."} <br>
	 * {"STATE":"NA","DESCRIBE":"reLoadTaskNotification Exception:" + e.toString()}
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public abstract Hashtable reLoadTaskNotification(Hashtable notifyInfo);

	/***************************************************************************
	 * 方法名称：getListMonitorConfig 功能描述：查询轮询在监视监视列表 输入参数： 输出参数Hashtable
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	@Deprecated
	public abstract Hashtable getListMonitorConfig();

	/***************************************************************************
	 * 功能描述：获取轮询任务列表
	 **************************************************************************/
	public abstract String listMonitorConfig();

	/***************************************************************************
	 * 功能描述：获轮询当前任务列表 输入参数： 输出参数String sp 用;分隔的任务ID列表
	 **************************************************************************/
	public abstract String listTask();
	
	
	/***************************************************************************
	 * 功能描述：获取轮询任务的监视对象点
	 * @param taskId
	 *          任务ID
	 * 返回值：String 
	 * 如果成功则返回监视对象点以;分隔， 每一个监视对象点的内容以","分隔(监视对象点：“主机名,IP地址,应用名,别名”)。
	 **************************************************************************/ 
	public abstract String queryObjectTask(String taskId);

}
