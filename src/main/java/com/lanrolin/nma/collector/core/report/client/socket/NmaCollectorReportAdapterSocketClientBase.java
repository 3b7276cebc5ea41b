/*
 * Holds the NmaSocketCli, parameter table and using object shared by socket-based report clients,
 * and works out the running state from that client's connection session. Subclasses implement
 * start and stop, reading adapterParam and bo into the socket client that this class owns.
 */
package com.lanrolin.nma.collector.core.report.client.socket;

import com.lanrolin.nma.collector.common.socket.NmaSocketCli;
import com.lanrolin.nma.collector.core.report.client.INmaCollectorReportClientAdapter;

import java.util.Hashtable;

/**
 * 描述：提供了各socket类型的客户端上报接口实现类分使用NmaSocketCli的共同方法的公共父类<br>
 */
public abstract class NmaCollectorReportAdapterSocketClientBase implements INmaCollectorReportClientAdapter{
	/**
	 * SocketClient
	 */
	protected NmaSocketCli socketClient=new NmaSocketCli();
	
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
	 * 本方法已实现，返回socketClient目前的状态。
	 * </p>
	 * @return int
	 */
	@Override
	public int getStatus(){
		// Stopped (-1) is the default, and only two cases lift it to 1.
		int ret=-1;
		// A client with no session object has never been set up by a subclass's start, so it is
		// reported as stopped.
		if(socketClient.getConnectionSession()==null){
			ret=-1;
		}else{
			if(socketClient.getConnectionSession().isAlive()){
				ret=1;
			}else{
				// The session exists but is not alive. The result then depends only on the
				// auto-connect flag that start copied from PARAMSET.
				if(socketClient.isAutoConnect()){
					//如果处于自激活状态，可以认为代理处于运行的状态。
					ret=1;
				}else{
					ret=-1;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 返回socketClient对象
	 * @return NmaSocketCli
	 */
	public NmaSocketCli getSocketClient(){
		return socketClient;
	}
	
	/**
	 * 设置socketClient对象
	 * @param socketClient
	 */
	public void setSocketClient(NmaSocketCli socketClient){
		// Replacing the client drops the old one's session and settings. Later getStatus, start
		// and stop calls act only on the new instance.
		this.socketClient=socketClient;
	}
}
