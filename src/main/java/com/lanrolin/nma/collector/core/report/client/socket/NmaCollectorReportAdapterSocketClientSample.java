/*
 * Configures the inherited socket client from adapterParam: the top-level keys give ID, name,
 * server address and processor class, and the nested PARAMSET table gives the register, heartbeat,
 * timeout and reconnect settings. It then builds the session object by reflection, passes bo on,
 * and connects only when AUTOCONNECTION is true. start reports its outcome as a code: -11 means no
 * parameters, -12 means no PARAMSET table, -13 means the connect failed, 10 means it was left for
 * a manual start, and 11 means it connected. stop returns the socket client's disconnect result
 * unchanged.
 */
package com.lanrolin.nma.collector.core.report.client.socket;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.socket.NmaSocketConnectionSession;

import java.util.Hashtable;

/**
 * 描述：AP Client启动类和停止类的例子<br>
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class NmaCollectorReportAdapterSocketClientSample extends NmaCollectorReportAdapterSocketClientBase{
	private NmaLog4jProxy logger=new NmaLog4jProxy(this.getClass().getName());
	
	/**
	 * 启动上报到某个Server的客户端AP<br>
	 * <p>
	 * 本方法按照以下顺序进行：<br>
	 * 1.检查adapterParam是否为null<br>
	 * 2.根据adapterParam中提供的参数给socketClient赋值<br>
	 * 3.按照connectClassName创建连接会话对象<br>
	 * 4.如果socketClient的autoConnect标志为true，则按照配置中提供的服务器IP和端口建立与服务器的连接<br>
	 * </p>
	 * @return int
	 */
	@Override
	public int start(){
		//检查adapterParam是否为null
		if(adapterParam==null){
			logger.error("adapterParam is null! ");
			// This returns before any setter runs, so socketClient keeps whatever settings it
			// already had.
			return -11;
		}
		
		//根据adapterParam中提供的参数给socketClient赋值
		//1.客户端ID
		String id=NmaCollectorCommonFun.toStringFromObject(adapterParam.get("NMS_ID"));
		socketClient.setID(id);
		
		//2.Name
		String name=NmaCollectorCommonFun.toStringFromObject(adapterParam.get("NMS_NAME"));
		socketClient.setName(name);
		
		//3.服务器IP
		String ip=NmaCollectorCommonFun.toStringFromObject(adapterParam.get("IP"));
		socketClient.setIP(ip);
		
		//4.服务器端口
		String port=NmaCollectorCommonFun.toStringFromObject(adapterParam.get("PORT"));
		// The port is read as a string and then converted to int.
		socketClient.setPort(NmaCollectorCommonFun.toIntFromObject(port));
		
		//5.连接或消息处理类，缺省为NmaCollectorReportAdapterProcessorSocketSample
		String onMessageJavaBean=NmaCollectorCommonFun.toStringFromObject(adapterParam.get("ONMESSAGEJAVABEAN"));
		// An empty value selects the built-in sample socket processor class.
		if(!onMessageJavaBean.equals("")){
			socketClient.setConnectClassName(onMessageJavaBean);
		}else{
			socketClient.setConnectClassName("com.lanrolin.nma.collector.core.report.dataprocessor.socket.NmaCollectorReportAdapterProcessorSocketSample");
		}
		
		//6.参数表
		if(adapterParam.get("PARAMSET")==null || !(adapterParam.get("PARAMSET") instanceof Hashtable)){
			logger.error("adapterParam.get(\"PARAMSET\") is null! ");
			// ID, name, IP, port and class name are already applied at this point and stay on
			// socketClient after this early return.
			return -12;
		}
		Hashtable paramSet=(Hashtable)adapterParam.get("PARAMSET");
		
		//6.1.注册消息
		String registerString=NmaCollectorCommonFun.toStringFromObject(paramSet.get("REGISTERSTRING"));
		socketClient.setRegisterString(registerString);
		
		//6.2.注册成功应答串
		String registerOkString=NmaCollectorCommonFun.toStringFromObject(paramSet.get("REGISTEROKSTRING"));
		socketClient.setRegisterOkString(registerOkString);
		
		//6.3.注册失败应答串
		String registerFailString=NmaCollectorCommonFun.toStringFromObject(paramSet.get("REGISTERFAILSTRING"));
		socketClient.setRegisterFailString(registerFailString);
		
		//6.4.心跳信息
		String heartBeatString=NmaCollectorCommonFun.toStringFromObject(paramSet.get("HEARTBEATSTRING"));
		socketClient.setHeartBeatString(heartBeatString);
		
		//6.5.心跳应答串
		String heartBeatOkString=NmaCollectorCommonFun.toStringFromObject(paramSet.get("HEARTBEATOKSTRING"));
		socketClient.setHeartBeatOkString(heartBeatOkString);
		
		//6.6.心跳间隔时间
		String heartBeatTime=NmaCollectorCommonFun.toStringFromObject(paramSet.get("HEARTBEATTIME"));
		socketClient.setHeartBeatTime(NmaCollectorCommonFun.toIntFromObject(heartBeatTime));
		
		//6.7.MaxTimeOfNoMsg
		String maxTimeOfNoMsg=NmaCollectorCommonFun.toStringFromObject(paramSet.get("MAXTIMEOFNOMSG"));
		socketClient.setMaxTimeOfNoMsg(NmaCollectorCommonFun.toIntFromObject(maxTimeOfNoMsg));
		
		//6.8.AutoConnection(如果"true"或者"TRUE"则自激活,否则人工激活)
		String autoConnection=NmaCollectorCommonFun.toStringFromObject(paramSet.get("AUTOCONNECTION"));
		// Any other value, including a missing key, turns auto-connect off, which makes start
		// return 10 below without connecting.
		if(autoConnection!=null && autoConnection.equalsIgnoreCase("true")){
			socketClient.setAutoConnect(true);
		}else{
			socketClient.setAutoConnect(false);
		}
		
		//6.9.Reconnect Interval
		String reconnectTime=NmaCollectorCommonFun.toStringFromObject(paramSet.get("RECONNECTTIME"));
		int reconnectInterval=NmaCollectorCommonFun.toIntFromObject(reconnectTime);
		// Only a positive interval overrides the client's own setting. For example, "0" or "-5"
		// leaves the existing interval in place.
		if(reconnectInterval>0){
			socketClient.setReconnectInterval(reconnectInterval);
		}
		
		//7.按connectClassName创建连接会话对象
		try{
			// The class is loaded through the thread's context class loader and must have a
			// no-argument constructor. It must also be a NmaSocketConnectionSession, or the cast
			// throws into the catch below.
			NmaSocketConnectionSession retObj=(NmaSocketConnectionSession)Class.forName(socketClient.getConnectClassName(),true,Thread.currentThread().getContextClassLoader()).newInstance();
			socketClient.setConnectionSession(retObj);
		}catch(Exception e){
			// A failure is only logged and start carries on, so the client keeps whatever session
			// it held before.
			logger.error("(NmaSocketConnectionSession)Class.forName["+socketClient.getConnectClassName()+",true,Thread.currentThread().getContextClassLoader()].newInstance() "
					+"throws exception["+e.toString()+"]. ");
		}
		
		//8.具体使用本AP的BO(例如本Client是用户上报到某个Report Server的，则这里提供Report Server的对象)
		socketClient.setBo(bo);
		
		//9.如果socketClient的autoConnect标志为true，则按照配置中提供的服务器IP和端口建立与服务器的连接
		int connectRet=-1;
		if(socketClient.isAutoConnect()){
			// Any result of zero or below counts as failure. For example, a connect returning 0
			// gives -13.
			if((connectRet=socketClient.connect())<=0){
				logger.error("socket client["+socketClient.getID()+"] "
						+"fail to begin connect to server["+socketClient.getIP()+":"+socketClient.getPort()+"], return ["+connectRet+"]. ");
				return -13;
			}
		}else {
			//如果socketClient的autoConnect标志为false，则直接返回正常，后面由人工启动
			return 10;
		}
		
		logger.debug("socket client["+socketClient.getID()+"] started. ");
		// This is reached only when auto-connect is on and connect returned a positive value.
		return 11;
	}
	
	/**
	 * 停止上报到某个Server的客户端AP<br>
	 * <p>
	 * 本方法已实现。<br>
	 * 调用socketClient.disconnect()进行关闭<br>
	 * </p>
	 * @return int
	 */
	@Override
	public int stop(){
		//调用socketClient.disconnect()进行关闭
		int ret=-1;
		// Only a negative result is logged as a failure; 0 counts as success. Either way the raw
		// value is returned.
		if((ret=socketClient.disconnect())<0){
			logger.info("fail to stop report socket client adapter["+socketClient.getID()+"]! ");
		}else{
			logger.debug("stop report socket client adapter["+socketClient.getID()+"] successfully. ");
		}
		return ret;
	}
}
