/*
 * JBoss service MBean that forwards each call to one of two adapters, whose classes are named by
 * attributes. getTask and sendMsg go to the up adapter, and the task operations go to the down
 * adapter. Each setter builds its adapter by reflection, so both must be set before startService
 * or any forwarded call runs. configChangeNotification reloads the tasks and then restarts both
 * adapters.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

public class NmaCollectorAdapterNorthSample extends ServiceMBeanSupport implements NmaCollectorAdapterNorthSampleMBean  {
	/**
	 * Null until setNmaCollectorAdapterNorthUpInf succeeds; every method that uses it throws
	 * NullPointerException until then.
	 */
	private NmaCollectorAdapterNorthUpInf upInf=null;
	private NmaCollectorAdapterNorthDownInf downInf=null;
	
	public NmaCollectorAdapterNorthSample(){
	}
	
	// 服务启动时由JBoss调用
	public void startService(){
		// The up adapter starts first, then the down adapter; stopService stops them in the same
		// order.
		upInf.start();
		downInf.start();
	}
	
	// 服务停止时由JBoss调用
	public void stopService(){
		upInf.stop();
		downInf.stop();
	}
	
	/**
	 * 接收配置变更通知：重载任务并重启上下两个适配器
	 * @param config 变更的配置
	 * @return 始终返回0
	 */
	public int configChangeNotification(Hashtable config){
		// The Hashtable reload runs before the restart, and the up adapter is stopped and started
		// before the down adapter.
		reLoadTaskNotification(config);
		upInf.stop();
		upInf.start();
		downInf.stop();
		downInf.start();
		return 0;
	}
	
	
	/**
	 * 通过上行适配器申请采集任务
	 * @param alarmSrcInfo 请求来源信息
	 * @param context 调用上下文
	 * @return 采集任务
	 */
	public Hashtable getTask(Hashtable alarmSrcInfo,Hashtable context){
		return upInf.getTask(alarmSrcInfo,context);
	}
	
	// 增加任务（XML格式）
	public String addTask(String mbean){
		return downInf.addTask(mbean);
	}
	
	// 删除任务（XML格式）
	public String delTask(String mbean){
		return downInf.delTask(mbean);
	}
	
    // 修改任务（XML格式）
	public String editTask(String mbean){
		return downInf.editTask(mbean);
	}
	
	// 查询任务（XML格式）
	public String doQuery(String mbean){
		return downInf.doQuery(mbean);
	}
	
	// 网管发起重载上报采集任务Notification（XML格式）
	public String reLoadTaskNotification(String mbean){
		return downInf.reLoadTaskNotification(mbean);
	}
	
	/**
	 * 通过上行适配器发送消息
	 * @param alarmSrcInfo 消息
	 * @param msg 调用上下文
	 * @return 处理结果
	 */
	public int sendMsg(Hashtable alarmSrcInfo,Hashtable msg){
		// The first argument reaches the up adapter's probAlarmInfo parameter and the second its
		// alarmSrcInfo, whatever the names here say.
		return upInf.sendMsg(alarmSrcInfo, msg);
	}


    public Hashtable doOperation(String String_operType, Hashtable Hashtable_operPara) {
        return downInf.doOperation(String_operType, Hashtable_operPara);
    }

    public Hashtable doQuery(String String_queryType, Hashtable Hashtable_operPara) {
        // This goes to doOperation with the query type as the operation type, not to the down
        // adapter's doQuery.
        return doOperation(String_queryType, Hashtable_operPara);
    }

	public Hashtable reLoadTaskNotification(Hashtable hashtableNetId) {
		return downInf.reLoadTaskNotification(hashtableNetId);
	}

	public Hashtable addTask(Hashtable device) {
		return downInf.addTask(device);
	}

	public Hashtable editTask(Hashtable device) {
		return downInf.editTask(device);
	}

	public Hashtable delTask(Hashtable device) {
		return downInf.delTask(device);
	}


	public Hashtable getTask(Hashtable device) {
		// This single-argument form requests the task through the up adapter with an empty context.
		return getTask(device, new Hashtable());
	}

	public String getNmaCollectorAdapterNorthUpInf() {
		return upInf.getClass().getName();
	}

	public void setNmaCollectorAdapterNorthUpInf(String nmaCollectorAdapterNorthUpInf) {
		try {
			// Class.newInstance needs a public no-argument constructor; on failure the trace is
			// printed and upInf keeps its previous value.
			upInf=(NmaCollectorAdapterNorthUpInf) Class.forName(nmaCollectorAdapterNorthUpInf).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getNmaCollectorAdapterNorthDownInf() {
		return downInf.getClass().getName();
	}

	public void setNmaCollectorAdapterNorthDownInf(String nmaCollectorAdapterNorthDownInf) {
		try {
			// On failure the trace is printed and downInf keeps its previous value, which is null
			// if no earlier call succeeded.
			downInf=(NmaCollectorAdapterNorthDownInf) Class.forName(nmaCollectorAdapterNorthDownInf).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
