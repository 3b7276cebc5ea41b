/*
 * Declares the up-direction adapter, which requests the monitor task list and sends messages;
 * NmaCollectorAdapterNorthSample calls its start and stop.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean;

import java.util.Hashtable;

public interface NmaCollectorAdapterNorthUpInf {
	// 请求监控任务列表（Hashtable格式）
	public Hashtable getTask(Hashtable alarmSrcInfo,Hashtable context);
	// 发送消息（Hashtable格式）
	public int sendMsg(Hashtable probAlarmInfo, Hashtable alarmSrcInfo);
	
	public void start();
	
	public void stop();
}
