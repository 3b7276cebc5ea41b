package com.lanrolin.nma.collector.core.report.client.sshshell;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.sshshell.NmaCollectorSSHShell;
import com.lanrolin.nma.collector.core.report.client.INmaCollectorReportClientAdapter;

import java.util.Hashtable;

/**
 * 描述：基于SSHShell的上报到某个Server的客户端<br>
 */
public class NmaCollectorReportAdapterSSHShell implements INmaCollectorReportClientAdapter{
	/**
	 * SSHShell
	 */
	protected NmaCollectorSSHShell sshShell=new NmaCollectorSSHShell();
	
	/**
	 * 需要传入的参数表
	 */
	protected Hashtable adapterParam=null;
	
	/**
	 * 使用本AP Client的具体BO(例如上报DataServer)
	 */
	protected Object bo=null;
	
	/**
	 * 得到本AP Client的描述参数表
	 * @return Hashtable
	 */
	@Override
	public Hashtable getAdapterParam(){
		return adapterParam;
	}
	
	/**
	 * 设置本AP Client的描述参数表
	 * @param adapterParam
	 */
	@Override
	public void setAdapterParam(Hashtable adapterParam){
		this.adapterParam=adapterParam;
	}
	
	/**
	 * 得到使用本AP Client的具体BO(例如上报DataServer)
	 * @return Object
	 */
	@Override
	public Object getBo(){
		return bo;
	}
	
	/**
	 * 设置具体使用本AP Client的具体BO(例如上报DataServer)
	 * @param bo
	 */
	@Override
	public void setBo(Object bo){
		this.bo=bo;
	}
	
	/**
	 * 返回当前状态；-1表示停止状态；1表示启动状态<br>
	 * <p>
	 * 本方法已实现，返回SSHShell目前是否处于Alive状态。
	 * </p>
	 * @return int
	 */
	@Override
	public int getStatus(){
		// Unlike the socket client, status here depends only on the shell being alive, with no
		// auto-reconnect case.
		if(sshShell.isAlive()){
			return 1;
		}
		return -1;
	}

	@Override
	public int start(){
		// Host and port come from IP/PORT, the login from PARAMSET USER_NAME/PASSWORD/TERMTYPE,
		// the reader class from ONMESSAGEJAVABEAN (the report reader by default).
		Hashtable paramSet=(Hashtable)adapterParam.get("PARAMSET");
		sshShell=new NmaCollectorSSHShell(NmaCollectorCommonFun.toStringFromObject(adapterParam.get("IP")),
				NmaCollectorCommonFun.toIntFromObject(adapterParam.get("PORT")),
				NmaCollectorCommonFun.toStringFromObject(paramSet.get("USER_NAME")),
				NmaCollectorCommonFun.toStringFromObject(paramSet.get("PASSWORD")),
				NmaCollectorCommonFun.toStringFromObject(paramSet.get("TERMTYPE")));
		String reader=NmaCollectorCommonFun.toStringFromObject(adapterParam.get("ONMESSAGEJAVABEAN"));
		sshShell.setReaderClassName(reader.equals("")?"com.lanrolin.nma.collector.core.report.dataprocessor.sshshell.NmaCollectorReportAdapterProcessorSSHShellReader":reader);
		sshShell.setBo(bo);
		// Always returns 0, so callers cannot tell from the result whether the session opened;
		// check getStatus() afterwards.
		sshShell.openSession();
		return 0;
	}
	
	@Override
	public int stop(){
		// Always returns 0 regardless of whether closing succeeded.
		sshShell.closeSession();
		return 0;
	}
}
