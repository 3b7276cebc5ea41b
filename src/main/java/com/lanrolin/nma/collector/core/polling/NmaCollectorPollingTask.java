/*
 * Runs one collection for a single task. call loads the adapter class named by the parameter's
 * collectBO through the thread's context class loader and runs it with that parameter. It then
 * moves the parameter's next collect time forward and hands the result set to report. report sends
 * the result through the in-process north interface when one is registered; otherwise it writes a
 * copy to the send-message MBean queue, using the host and credentials given to the constructor.
 * Every exit of call returns null; failures are only logged and end the run without reporting.
 */
package com.lanrolin.nma.collector.core.polling;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterInf;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterResultObject;
import com.lanrolin.nma.collector.appinterface.eventreportinterface.NmaCollectorInterfaceEvtReportServer;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.thread.INmaCollectorTaskInf;

import java.util.Date;
import java.util.Hashtable;

/**
 * 采集任务：按collectBO创建adapter执行采集，并上报采集结果。
 */
public class NmaCollectorPollingTask implements INmaCollectorTaskInf{
	private String mbeanHost = "";
	private String mbeanUser = "";
	private String mbeanPassword = "";
	private NmaCollectorAdapterInputParameter inputParameter;

	private NmaLog4jProxy logger= new NmaLog4jProxy(this.getClass().getName());
	
	public NmaCollectorPollingTask(String lockManagerName, String collector_Id,String mbeanHost, String mbeanUser,
			String mbeanPassword,NmaCollectorAdapterInputParameter inputParameter) {
		super();
		this.mbeanHost = mbeanHost;
		this.mbeanUser = mbeanUser;
		this.mbeanPassword = mbeanPassword;
		this.inputParameter = inputParameter;
	}

	/**
	 * 执行采集并上报结果。
	 */
	@Override
	public Object call() {
		NmaCollectorAdapterResultObject rtn = null;
		logger.debug("NmaCollectorPollingTask begin...");
		try{
		// The outer try catches anything thrown outside the adapter block, such as a failure
		// while reporting.
		if (inputParameter != null) {
			logger.debug("task.getTaskId()=" + inputParameter.getTaskId());
			Hashtable doOperationRtn;
			try{
				NmaCollectorAdapterInf adapter = null;
				// collectBO must name a class with a public no-argument constructor that
				// implements NmaCollectorAdapterInf. Otherwise the lookup, instantiation or cast
				// throws, the inner catch logs it, and nothing is reported.
				Class collectBOClass = Class.forName(inputParameter.getCollectBO(),true,
					Thread.currentThread().getContextClassLoader());
	
				adapter = (NmaCollectorAdapterInf) collectBOClass.newInstance();
	
					if (adapter != null) {
						rtn = adapter.call(inputParameter);
					}
	
					// With no result set, the run ends without changing the next collect time and
					// without reporting.
					if (rtn == null || rtn.getResultSet() == null) {
						logger.error("adapter("+inputParameter.getTaskId()+","+inputParameter.getCollectBO()+")" + " doOperation() return null!" + 
								"NmaCollectorPollingTask return null!");
						return null;
					} else {
						doOperationRtn = rtn.getResultSet();
					}
			}catch(Exception e){
				e.printStackTrace();
				logger.error("createAdapter("+inputParameter.getTaskId()+","+inputParameter.getCollectBO()+")" + " failed!" + 
						"NmaCollectorPollingTask return null!");
				return null;
			}
			logger.debug("NmaCollectorPollingTask END doOperator!"+"result="+doOperationRtn);
			Hashtable rtn2 = rtn.getResultSet();
			
			Date nextCollectTime;
			nextCollectTime = inputParameter.getNextCollectTime();
			Date now;
			// The next collect time only moves forward. If it is 5000 ms and now is 3000 ms, 5000
			// is kept; if it is 1000 ms or null, it becomes 3000 ms.
			if(nextCollectTime != null && nextCollectTime.getTime() > System.currentTimeMillis())
				now = new Date(nextCollectTime.getTime());
			else
				now = new Date();
			inputParameter.setNextCollectTime(now);
			
			report(doOperationRtn);
		}else{

			// inputParameter is null here, so the log shows "null".
			logger.error("createAdapter("+inputParameter + ")" + " failed!" + "NmaCollectorPollingTask return null!");
			return null;
		}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("Adapter Exception:"+ex.toString());
			return null;
		}
		return null;
	}

	/**
	 * 上报采集结果。
	 */
	protected int report(Hashtable input){
		logger.debug("com.lanrolin.nma.collector.core.polling.NmaCollectorPollingTask report(["+input+"]) begin...");
		// The in-process path returns sendMsg's result; the MBean path returns 0 even when the
		// call throws.
		if(NmaCollectorInterfaceEvtReportServer.getNmaCollectorAdapterNorthUpInf() != null){
			int ret = NmaCollectorInterfaceEvtReportServer.getNmaCollectorAdapterNorthUpInf().sendMsg(input, null);
			logger.debug("com.lanrolin.nma.collector.core.polling.NmaCollectorPollingTask report(["+input+"]) end 1.");
			return ret;
		}else{
				try{
					String moduleName = "com.lanrolin.nma.mbean:service=NmaCollectorSendMsg";
					NmaMBeanProxy mbean = new NmaMBeanProxy(moduleName,mbeanHost,mbeanUser,mbeanPassword);
					
					input = NmaCollectorCommonFun.copyHashtable(input);//不要引用传递
					mbean.callOnlyHashtable("writeMsgQueue", input);
				}catch(Exception ex){
						ex.printStackTrace();
				}
		}
		logger.debug("com.lanrolin.nma.collector.core.polling.NmaCollectorPollingTask report(["+input+"]) end 3.");
		return 0;			
	}
}
