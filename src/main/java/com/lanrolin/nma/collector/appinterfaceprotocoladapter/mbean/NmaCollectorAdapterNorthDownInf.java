/*
 * Declares the down-direction adapter: task add, edit, delete, reload and query, each in a
 * Hashtable form and a String form, plus start and stop.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean;

import java.util.Hashtable;

public interface NmaCollectorAdapterNorthDownInf {

	/**
	 * 重载任务
	 */
	public Hashtable reLoadTaskNotification(Hashtable config);
	/**
	 * 增加任务
	 */
	public Hashtable addTask(Hashtable HashtableMonitor);
	
	public Hashtable editTask(Hashtable HashtableMonitor);

	public Hashtable delTask(Hashtable hashtableDeviceId);
	
	public Hashtable doOperation(String String_operType,Hashtable Hashtable_operPara);
	
	/**
	 * NmaCollectorAdapterNorthSample sends its Hashtable doQuery to doOperation, so it never calls
	 * this form.
	 */
	public Hashtable doQuery(String String_queryType,Hashtable Hashtable_operPara);	
	
	public String addTask(String xmlTask);
	
	public String delTask(String taskId);

	public String editTask(String xmlTask);

	public String reLoadTaskNotification(String NetCount);

	public String doQuery(String xmlTask);
	
	public void start();
	
	public void stop();

}
