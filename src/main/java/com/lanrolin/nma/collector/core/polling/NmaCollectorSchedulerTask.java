/*
 * Quartz job form of a collection. execute takes the task parameter from the job data map under
 * "task" and runs call, which instantiates the collectBO adapter and reports its result set.
 * execute then bumps the collect count and stores the trigger's next fire time on the parameter.
 * Unlike NmaCollectorPollingTask, report here does not catch MBean failures; they reach the inner
 * catch in call. pause, resume and stop do nothing.
 */
package com.lanrolin.nma.collector.core.polling;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterInf;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterResultObject;
import com.lanrolin.nma.collector.appinterface.eventreportinterface.NmaCollectorInterfaceEvtReportServer;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.alvavia.job.abstractJob;

import java.util.Hashtable;

import org.quartz.JobExecutionContext;

/**
 * 调度任务：由调度器触发，按collectBO创建adapter执行采集，并上报采集结果。
 */
public class NmaCollectorSchedulerTask extends abstractJob{
	private String mbeanHost = "";
	private String mbeanUser = "";
	private String mbeanPassword = "";
	private NmaCollectorAdapterInputParameter inputParameter = null;

	private NmaLog4jProxy logger= new NmaLog4jProxy(this.getClass().getName());
	
	/**
	 * 执行采集并上报结果。
	 */
	public Object call() {
		NmaCollectorAdapterResultObject rtn = null;
		Hashtable document = new Hashtable();
		logger.debug("NmaCollectorSchedulerTask begin...");
		try{
		if (inputParameter != null) {
			logger.debug("NmaCollectorSchedulerTask task_id = " + inputParameter.getTaskId());
			try{
				NmaCollectorAdapterInf adapter = null;
				Class collectBOClass = Class.forName(inputParameter.getCollectBO(),true,
							Thread.currentThread().getContextClassLoader());
		
				adapter = (NmaCollectorAdapterInf) collectBOClass.newInstance();
		
					if (adapter != null) {
						rtn = adapter.call(inputParameter);
					}
		
					// A missing result set ends the run before report is called.
					if (rtn == null || rtn.getResultSet() == null) {
						logger.error("adapter("+inputParameter.getTaskId()+","+inputParameter.getCollectBO()+")" + " doOperation() return null!" + 
								"NmaCollectorPollingTask return null!");
						return null;
					}
					// report runs inside the inner try, so a reporting failure is logged with the
					// same createAdapter message as an adapter failure.
					report(rtn.getResultSet());
			}catch(Exception e){
				e.printStackTrace();
				logger.error("createAdapter("+inputParameter.getTaskId()+","+inputParameter.getCollectBO()+")" + " failed!" + 
						"NmaCollectorPollingTask return null!");
				return null;
			}
		}else{
			logger.debug("NmaCollectorSchedulerTask task == null!");
		}
			logger.debug("NmaCollectorSchedulerTask END doOperator!");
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
		logger.debug("com.lanrolin.nma.collector.core.polling.NmaCollectorSchedulerTask report(["+input+"]) begin...");
		if(NmaCollectorInterfaceEvtReportServer.getNmaCollectorAdapterNorthUpInf() != null){
			int ret = NmaCollectorInterfaceEvtReportServer.getNmaCollectorAdapterNorthUpInf().sendMsg(input, null);
			logger.debug("com.lanrolin.nma.collector.core.polling.NmaCollectorSchedulerTask report(["+input+"]) end 1.");
			return ret;
		}else{
				String moduleName = "com.lanrolin.nma.mbean:service=NmaCollectorSendMsg";
				NmaMBeanProxy mbean = new NmaMBeanProxy(moduleName,mbeanHost,mbeanUser,mbeanPassword);
				Hashtable hashtable = NmaCollectorCommonFun.copyHashtable(input);//不要引用传递
				mbean.callOnlyHashtable("writeMsgQueue", hashtable);
				logger.debug("com.lanrolin.nma.collector.core.polling.NmaCollectorSchedulerTask report(["+hashtable+"]) end  3.");
		}
		return 0;			
	}
	@Override
	public void execute(String[] jobNames, JobExecutionContext context) {
		// Reads the parameter object that NmaCollectorSchedulerTaskRunner.addTask stored under
		// "task".
		this.inputParameter=(NmaCollectorAdapterInputParameter) context.getJobDetail().getJobDataMap().get("task");
		call();
		// call returns null whether or not collection worked, so the count and next fire time are
		// updated after every firing.
		inputParameter.setCollectCount(inputParameter.getCollectCount()+1);
		// Quartz gives a null next fire time when the trigger will not fire again.
		inputParameter.setNextCollectTime(context.getNextFireTime());
	}
	@Override
	public void pause() {
		
		
	}
	@Override
	public void resume() {
		
		
	}
	@Override
	public void stop() {
		
		
	}
}
