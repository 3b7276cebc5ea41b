package com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean;

import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

public interface NmaCollectorAdapterNorthSampleMBean extends ServiceMBean {
	/**
	 * 接收配置变更通知
	 * @param config 变更的配置
	 * @return 处理结果
	 */
	public int configChangeNotification(Hashtable config);

	/**
	 * 申请采集任务
	 * @param alarmSrcInfo 请求来源信息
	 * @param context 调用上下文
	 * @return 采集任务
	 */
	public Hashtable getTask(Hashtable alarmSrcInfo,Hashtable context);
	
	/**
	 * 发送消息
	 * @param alarmSrcInfo 消息
	 * @param msg 调用上下文
	 * @return 处理结果
	 */
	public int sendMsg(Hashtable alarmSrcInfo,Hashtable msg);

	// 增加任务（XML格式）
	public String addTask(String mbean);
	
	// 删除任务（XML格式）
	public String delTask(String mbean);
	
    // 修改任务（XML格式）
	public String editTask(String mbean);
	
	// 查询任务（XML格式）
	public String doQuery(String mbean);
	
	// 网管发起重载上报采集任务Notification（XML格式）
	public String reLoadTaskNotification(String mbean);
	
	// 执行相关处理（Hashtable格式）
	public Hashtable doOperation(String String_operType,Hashtable Hashtable_operPara);
	
	// 执行查询（Hashtable格式）
	public Hashtable doQuery(String String_queryType,Hashtable Hashtable_operPara);
	
	// 增加任务（Hashtable格式）
	public Hashtable addTask(Hashtable HashtableMonitor);
	
	// 删除任务（Hashtable格式）
	public Hashtable delTask(Hashtable hashtableDeviceId);
	
	// 修改任务（Hashtable格式）
	public Hashtable editTask(Hashtable HashtableMonitor);
	
	// 网管发起重载上报采集任务Notification（Hashtable格式）
	public Hashtable reLoadTaskNotification(Hashtable hashtableNetId);
	
	// 获取任务（Hashtable格式）
	public Hashtable getTask(Hashtable device);
	
	// 获取适配器名称
	public String getNmaCollectorAdapterNorthUpInf() ;

	// 设置适配器名称
	public void setNmaCollectorAdapterNorthUpInf(String nmaCollectorAdapterNorthUpInf) ;
	
	// 获取适配器名称
	public String getNmaCollectorAdapterNorthDownInf() ;

	// 设置适配器名称
	public void setNmaCollectorAdapterNorthDownInf(String nmaCollectorAdapterNorthDownInf);
}
