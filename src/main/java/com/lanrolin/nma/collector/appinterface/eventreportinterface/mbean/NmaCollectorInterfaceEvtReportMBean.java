package com.lanrolin.nma.collector.appinterface.eventreportinterface.mbean;

import java.io.Serializable;
import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

/**
 * 事件上报接口MBean对象，远程代理接口方法<br>
 *
 */
public interface NmaCollectorInterfaceEvtReportMBean extends Serializable , ServiceMBean
{
	/**
	 * 调用事件上报接口的发送消息方法
	 * @param msg 待发送的消息
	 * @return 操作结果<br>
	 * errorCode -- 操作结果代码<br>
	 * errorDescription -- 操作结果描述<br>
	 */
	public Hashtable sendMsg(Hashtable msg);
	
	/**
	 * 提供更新配置通知接口，更新配置后，如果要在运行时生效，可以调用此接口，触发配置更新
	 * @param config 配置内容
	 * @return int 0成功，其他失败
	 */
	public int configChangeNotification(Hashtable config);
}
