/*
 * Bridges collector modules over JBoss Remoting, either as the server that hosts a Connector and
 * session manager or as a client that logs in to one, chosen by serverMode. The public task, query
 * and message methods build a CMD_DOOPERATION packet whose PARAM1 is the method name. They then
 * call a local MBean or forward the packet to the peer collector: as server through
 * invocationHandler.callBackInvoke, as client through client.doSynOperation. The target
 * collectorId and location decide which. Incoming packets arrive at doOperation, which unpacks the
 * PARAMn entries and dispatches to local MBeans. startService must run before any forwarding,
 * because the handler and client are created only there; its first step, getConfig, can change
 * collectorId and location.
 */
package com.lanrolin.nma.collector.appinterface.proxy;

import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyclient.IRtsRemoteInvokerCallbacklProxy;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyclient.RtsRemoteInvokerProxyClient;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.IRtsRemoteInvokerProxy;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.RtsRemoteInvokerProxyServerHandler;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.RtsRemoteInvokerSessionManage;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.RtsSessionTimeOutProcessThread;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.Hashtable;

import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.transport.Connector;

/**
 * 远程接口处理类<br>
 *
 */
public class NmaCollectorInterfaceProxyServer implements IRtsRemoteInvokerCallbacklProxy,IRtsRemoteInvokerProxy
{
	/**
	 * 类名称（用于打印日志）
	 */
    private NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());

    /**
     * 本采集器ID
     */
        private String collectorId = "";
	
	/**
	 * 位置信息，north北向,south南向
	 */
	private String location = "north";
	
	/**
	 * 启动模式，true：服务器  false：客户端
	 */
	private boolean serverMode = true;
	
	/**
	 * 服务端交互地址
	 */
	private String locatorUrl = null;
	
	/**
	 * 服务端启动状态
	 */
	private String status = null;
	
	
	/**
	 * 服务端连接器，客户端可远程登录该对象注册自己。
	 */
	private Connector connector = null;
	
	
	/**
	 * 会话管理对象。
	 */
	private RtsRemoteInvokerSessionManage sessionManage = null;
	
	/**
	 * 超时清除线程对象。
	 */
	private RtsSessionTimeOutProcessThread timeOutThread = null;
	
	/**
	 * 服务端交互处理方法
	 */
	private RtsRemoteInvokerProxyServerHandler invocationHandler;

	
	/**
	 * 远程调用客户端
	 */
	private RtsRemoteInvokerProxyClient client;
	
	
	/**
	 * MBean调用的服务器
	 */
	private String mbeanHost = null;
	
	/**
	 * MBean调用的用户名
	 */
	private String mbeanUser = null;
	
	/**
	 * MBean调用的密码
	 */
	private String mbeanPassword = null;
	
	/**
	 * 是否允许从配置管理获取配置
	 */
	private boolean loadConfigEnabled = true;
	
    
	/**
	 * 构造方法
	 * 
	 * @param location 位置
	 * @param serverMode 是否服务器模式
	 * @param locatorUrl 交互地址
	 * @param collectorId 采集器ID
	 */
	public NmaCollectorInterfaceProxyServer(String location,boolean serverMode,String locatorUrl,String collectorId)
    {
    	// Only "south" (any case) is taken; every other value leaves the default "north". location
    	// must not be null, since equalsIgnoreCase is called on it.
    	if(location.equalsIgnoreCase("south"))
    	{
    		this.location = location;
    	}
    	this.serverMode = serverMode;
    	this.locatorUrl = locatorUrl;
    	this.collectorId = collectorId;
    }
    
	/**
	 * 构造方法
	 * 
	 * @param location 位置
	 * @param serverMode 是否服务器模式
	 * @param locatorUrl 交互地址
	 * @param collectorId 采集器ID
	 * @param mbeanHost MBean调用的服务器
	 * @param mbeanUser MBean调用的用户名
	 * @param mbeanPassword MBean调用的密码
	 */
	public NmaCollectorInterfaceProxyServer(String location,boolean serverMode,String locatorUrl,String collectorId, String mbeanHost, String mbeanUser, String mbeanPassword)
    {
    	// Same location rule as above; this form also turns off loading configuration from the
    	// config-management MBean, so getConfig returns 0 without changes and these constructor
    	// values stay in force.
    	if(location.equalsIgnoreCase("south"))
    	{
    		this.location = location;
    	}
    	this.serverMode = serverMode;
    	this.locatorUrl = locatorUrl;
    	this.collectorId = collectorId;
    	this.mbeanHost = mbeanHost;
    	this.mbeanUser = mbeanUser;
    	this.mbeanPassword = mbeanPassword;
    	this.loadConfigEnabled = false;
    }
	
	
	/**
	 * 构造方法
	 * 
	 * @param serverMode 是否服务器模式
	 * @param locatorUrl 交互地址
	 */
	public NmaCollectorInterfaceProxyServer(boolean serverMode,String locatorUrl)
    {
    	// location stays "north" and collectorId stays empty until configChangeNotification
    	// supplies them.
    	this.serverMode = serverMode;
    	this.locatorUrl = locatorUrl;
    }
	
	/**
	 * 获取当前状态信息（客户端通过远程执行，获取服务端内部信息。） 
	 * 
	 * @return 当前远程服务状态
	 */
    public String getCurrentSystemStatus()
    {
    	if(serverMode)
		{
    		// status is set only after the connector started, so a server whose connector failed
    		// to start still reports not started here even though sessionManage exists.
    		if((sessionManage==null)||(status==null))
    		{
    			return "服务器没有启动";
    		}
    		else
    	    {
    			int currentNums = 0;
    			if(sessionManage != null)
    			{
					currentNums = sessionManage.getCurrentSessions();
    			}
    			return status+",Total Calls:"+sessionManage.getCallNumbers()+",Current Sessions:"+currentNums+",\r\n"+sessionManage.getCurrentStatus();
			}
		}
    	else
    	{
    		if(client==null)
        	{
    			return "没有连接到服务器";
        	}
    		return client.getCurrentSystemStatus();
    	}
    	
        
    }
    
    /**
     * 获取会话管理类
     * 
     * @return 会话管理类
     */
    public RtsRemoteInvokerSessionManage getSessionManage()
    {
		return sessionManage;
    }
    
	/**
     * 启动服务接口（启动远程服务或者连接远程服务）
     */
    public void startService()
    {
    	log.info("NmaCollectorInterfaceProxyRegister startService begin...");
    	// Config is loaded first so collectorId and location are current before routing starts and
    	// before the client sends CMD_INITIALIZE with collectorId as its source.
    	getConfig();
    	if(serverMode)
    	{
    		// A non-null connector means the server is already running, so a repeated start
    		// returns without creating a second connector or timeout thread.
    		if(connector!=null)
    		{
    			log.info("NmaCollectorInterfaceProxyRegister startService finshed.");
    			return;
    		}
    		sessionManage = new RtsRemoteInvokerSessionManage();
    		// proxyManage resolves incoming requests to this object as the business proxy; the
    		// session manager is shared with the handler and the timeout thread below.
    		NmaRemoteInvokerProxyManage proxyManage = new NmaRemoteInvokerProxyManage(sessionManage,this);
    		
    		try {
                //服务器，启动远程服务
                /**
                 * 根据交互地址创建连接器
                 */
                 InvokerLocator locator = new InvokerLocator(locatorUrl);
           
                 //create a connector
                 connector = new Connector(locator);
                 connector.create();

                 // add the invocation handler that receives and handles the remote calls
                 invocationHandler = new RtsRemoteInvokerProxyServerHandler(sessionManage,proxyManage);
                 // invocationHandler is kept in a field because the routing methods use it to call
                 // registered clients back by collectorId.
                 connector.addInvocationHandler("NmaCollectorInterfaceProxyRegister", invocationHandler);

                 // start the connector
                 connector.start();
                 status = "Current:Started,Start Time:"+new Date().toString();
             }
             catch(MalformedURLException mue)
             {
                 mue.printStackTrace();
             }
             catch(Exception e)
             {
                 //report the error
                 e.printStackTrace();
             }
             // Status is set only once the connector started; the timeout thread starts either way.
    		 timeOutThread = new RtsSessionTimeOutProcessThread(sessionManage);
    		 timeOutThread.start();
    	}
    	else
    	{
    		//客户端，连接远程服务
    		client = new RtsRemoteInvokerProxyClient(locatorUrl,1,1,collectorId);
    		try {
				client.create(this);//客户端调用create方法，登录远程服务器
				// The login packet carries collectorId as both source and KEY_CLIENTID and a
				// sequence of "request_" plus the current milliseconds; dest, timeToLive and
				// option become the text "null" through packetMsg's string concatenation.
				Hashtable msg = NmaCollectorInterfaceProxyMsgMan.packetMsg("CMD_INITIALIZE",collectorId,null,"request_"+java.lang.Long.toString(System.currentTimeMillis()),new Date().toString(),null,"invokeMethod",null,null);
				// 4000 is the timeout argument to doSynOperation; any failure here is only
				// printed, so startService still completes and client stays assigned.
				client.doSynOperation(msg,4000);//向远程服务器发送注册信息。
    		} catch (Exception e) {
    			e.printStackTrace();
    		} catch (Throwable e) {
    			e.printStackTrace();
			}
    	}
    	log.info("NmaCollectorInterfaceProxyRegister startService finshed.");
    }
    
    /**
     * 停止服务接口
     */
    public void stopService()
    {
    	log.info("NmaCollectorInterfaceProxyRegister stopService begin.");
    	if(serverMode)
    	{
    		// connector is null when the server was never started or is already stopped, so
    		// repeated stops in server mode return here.
    		if(connector==null)
    		{
    			log.info("NmaCollectorInterfaceProxyRegister stopService finshed.");
    			return;
    		}
    		/**
             * stop the remote server
             */
            connector.stop();
            connector.destroy();

            connector = null;
            status = "CurrentState:Stoped,Stop Time:"+new Date().toString();
            // The thread is asked to stop and then polled once per second for up to 60 tries; its
            // reference is dropped afterwards whether or not it ended.
            timeOutThread.setStopRunningFlag();
            int i = 0;
            //最多等待约60秒，让超时清除线程结束
            while(timeOutThread.isAlive() && i<60)
            {
            	try {
					Thread.sleep(1000);
					i++;
				} catch (Exception e) {
				}
            }
            timeOutThread = null;
            sessionManage.checkSessionOut();
            sessionManage = null;
            invocationHandler = null;
    	}
    	else
    	{
    		// Client shutdown sends a bare CMD_UNINITIALIZE message without collectorId before
    		// destroying the client; if either call throws, client stays non-null.
    		Hashtable msg = new Hashtable();
    		msg.put("TYPE","TYPE_INVOKER_TEST");
    		msg.put("CMD","CMD_UNINITIALIZE");    		
			try {
				client.doSynOperation(msg,4000);
				client.destroy();
				client = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
    	}
    	log.info("NmaCollectorInterfaceProxyRegister stopService finshed.");
    }
    
    /**
     * 根据北向接口调用（调用配置对象），如果采集器ID与当前对象采集器ID相同或位置不是north，则调用本地方法。否则通知对方采集器处理。
     * 
     * @param methodName 调用方法名称
     * @param params 调用方法参数
     * @param mbeanName 远程MBean的名称
     * @return 方法返回
     */
    private Hashtable routeNorthOperation(String methodName,Hashtable params,String mbeanName)
    {
    	Hashtable result = new Hashtable();
    	Hashtable packet = new Hashtable();
    	packet.put("PARAM1",methodName);
    	packet.put("PARAM2", params);
    	try {
    		// The target defaults to this collector; a String collectorId in params overrides it,
    		// and a non-String one is ignored. A null params throws inside the try and comes back
    		// as errorCode "-1".
    		String tempCollectorId = collectorId;
    		if((params.get("collectorId")!=null)&&(params.get("collectorId") instanceof String))
    		{
    			tempCollectorId = (String)params.get("collectorId");
    		}
    		Hashtable msg = NmaCollectorInterfaceProxyMsgMan.packetMsg("CMD_DOOPERATION",tempCollectorId,null,"request_"+java.lang.Long.toString(System.currentTimeMillis()),new Date().toString(),null,"invokeMethod",null,packet);
			// The local MBean is called when the target is this collector (case-insensitive) or
			// this side is not north. Example: own id "C1", params collectorId "C2", location
			// north, server mode: the packet goes to invocationHandler.callBackInvoke for "C2";
			// the same call in client mode goes to client.doSynOperation.
			if((tempCollectorId.equalsIgnoreCase(collectorId))||(!location.equalsIgnoreCase("north")))
			{
				NmaMBeanProxy mbean = new NmaMBeanProxy(mbeanName,mbeanHost,mbeanUser,mbeanPassword);
				// The MBean proxy is built per call with mbeanHost, mbeanUser and mbeanPassword,
				// which stay null unless the seven-argument constructor set them.
				result = (Hashtable)mbean.callOnlyHashtable(methodName,params);
			}
			else
	        {
				// location is already known to be north here, so only serverMode decides.
				if((location.equalsIgnoreCase("north"))&&(serverMode))//服务器，调用客户端的方法
				{
					result = (Hashtable)invocationHandler.callBackInvoke(tempCollectorId, null, null, msg);
				}
				else//客户端，远程调用服务器的方法。
				{
					// A forwarded call passes timeout argument 100000, far above the 4000 used for
					// login and logout.
					result = (Hashtable)client.doSynOperation(msg,100000);
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
			// result is replaced only after a call returns and casts successfully, so on failure
			// it is still the empty table and carries only errorCode "-1" and the exception text.
			result.put("errorCode","-1");
			result.put("errorDescription",e.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			result.put("errorCode","-1");
			result.put("errorDescription",e.toString());
		}
    	return result;
    }
    

    
    /**
     * 根据南向接口调用，如果位置为south，则转发远程处理，否则调用本地MBean。
     * 
     * @param methodName 调用方法名称
     * @param params 调用方法参数
     * @param mbeanName 远程MBean的名称
     * @return 方法返回
     */
    private Hashtable routeSouthOperation(String methodName,Hashtable params,String mbeanName)
    {
    	Hashtable result = new Hashtable();
    	Hashtable packet = new Hashtable();
    	packet.put("PARAM1",methodName);
    	packet.put("PARAM2", params);
    	try {
    		String tempCollectorId = collectorId;
    		if((params.get("collectorId")!=null)&&(params.get("collectorId") instanceof String))
    		{
    			tempCollectorId = (String)params.get("collectorId");
    		}
    		Hashtable msg = NmaCollectorInterfaceProxyMsgMan.packetMsg("CMD_DOOPERATION",tempCollectorId,null,"request_"+java.lang.Long.toString(System.currentTimeMillis()),new Date().toString(),null,"invokeMethod",null,packet);
			// Unlike the north path, the target collectorId does not choose the route here: a
			// south-located side always forwards, and any other side calls the local MBean.
			if(location.equalsIgnoreCase("south"))
			{
				if((location.equalsIgnoreCase("south"))&&(serverMode))//服务器，调用客户端的方法
				{
					result = (Hashtable)invocationHandler.callBackInvoke(tempCollectorId, null, null, msg);
				}
				else//客户端，远程调用服务器的方法。
				{
					result = new Hashtable();
					result = (Hashtable)client.doSynOperation(msg,100000);
				}
			}
			else
	        {
				NmaMBeanProxy mbean = new NmaMBeanProxy(mbeanName,mbeanHost,mbeanUser,mbeanPassword);
				result = (Hashtable)mbean.callOnlyHashtable(methodName,params);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			result.put("errorCode","-1");
			result.put("errorDescription",e.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			result.put("errorCode","-1");
			result.put("errorDescription",e.toString());
		}
    	return result;
    }
    
    /**
     * 北向接口，用于通知采集接口配置更新，提示需要在采集器接口进行异步重新加载。
     * 
     * @param params 调用方法参数
     * @return 方法调用结果<br>
     * errorCode -- 操作结果代码<br>
     * errorDescription -- 操作结果描述<br>
     */
    public Hashtable reLoadTaskNotification(Hashtable params)
    {
    	return routeNorthOperation("reLoadTaskNotification",params,"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage");
    }
    
    /**
     * 北向接口，用于添加任务。
     * 
     * @param params 调用方法参数
     * @return 方法调用结果<br>
     * errorCode -- 操作结果代码<br>
     * errorDescription -- 操作结果描述<br>
     */
    public Hashtable addTask(Hashtable params)
    {
		return routeNorthOperation("addTask",params,"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage");
    }
   
    /**
     * 北向接口，用于更新任务。
     * 
     * @param params 调用方法参数
     * @return 方法调用结果<br>
     * errorCode -- 操作结果代码<br>
     * errorDescription -- 操作结果描述<br>
     */
    public Hashtable editTask(Hashtable params)
    {
		return routeNorthOperation("editTask",params,"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage");
    }
    
    /**
     * 北向接口，用于删除任务。
     * 
     * @param params 调用方法参数
     * @return 方法调用结果<br>
     * errorCode -- 操作结果代码<br>
     * errorDescription -- 操作结果描述<br>
     */
    public Hashtable delTask(Hashtable params)
    {
		return routeNorthOperation("delTask",params,"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage");
    }
    
    /**
     * 北向接口，用于数据查询操作调用。<br>
     * 
     * @param command 调用命令字
     * @param params 查询调用参数
     * @return 调用执行结果
     */
    public Hashtable doQuery(String command,Hashtable params)
    {
    	log.debug("doQuery("+command+",["+params+"] begin...");
    	Hashtable packet = new Hashtable();
    	// The PARAM1..PARAM3 order is what doOperation on the receiving side reads as method name,
    	// command and query table.
    	packet.put("PARAM1","doQuery");
    	packet.put("PARAM2", command);
    	packet.put("PARAM3", params);
    	Hashtable result = new Hashtable();
    	try {
    		String tempCollectorId = collectorId;
    		if((params.get("collectorId")!=null)&&(params.get("collectorId") instanceof String))
    		{
    			tempCollectorId = (String)(params.get("collectorId"));
    		}
    		Hashtable msg = NmaCollectorInterfaceProxyMsgMan.packetMsg("CMD_DOOPERATION",tempCollectorId,null,"request_"+java.lang.Long.toString(System.currentTimeMillis()),new Date().toString(),null,"invokeMethod",null,packet);
    		log.debug("doQuery:collectorId="+tempCollectorId+",own_collector_Id="+collectorId);
			// Same routing rule as routeNorthOperation, but the local call goes to the query MBean
			// with the command string as an extra argument.
			if((tempCollectorId.equalsIgnoreCase(collectorId))||(!location.equalsIgnoreCase("north")))
			{
				NmaMBeanProxy mbean = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery",mbeanHost,mbeanUser,mbeanPassword);
				result = (Hashtable)mbean.call1String1Hashtable("doQuery",command, params);
			}
			else
	        {
				// This branch does not re-check location; it must be north here because of the
				// test above.
				if(serverMode)//服务器，调用客户端的方法
				{
					result = (Hashtable)invocationHandler.callBackInvoke(tempCollectorId, null, null, msg);
				}
				else//客户端，远程调用服务器的方法。
				{
					result = (Hashtable)client.doSynOperation(msg,100000);
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
			result.put("errorCode","-1");
			result.put("errorDescription",e.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			result.put("errorCode","-1");
			result.put("errorDescription",e.toString());
		}
    	return result;
    }
    
    /**
     * 南向接口，用于查询任务的列表。
     * 
     * @param params 调用方法参数
     * @return 方法调用结果<br>
     * errorCode -- 操作结果代码<br>
     * errorDescription -- 操作结果描述<br>
     */
    public Hashtable getTask(Hashtable params)
    {
		return routeSouthOperation("getTask",params,"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage");
    }

    /**
     * 南向接口，用于发送采集到的数据进行处理。
     * 
     * @param records 要传送的数据
     * @return 方法调用结果<br>
     * errorCode -- 操作结果代码<br>
     * errorDescription -- 操作结果描述<br>
     */
    public Hashtable sendMsg(Hashtable records)
    {
		// On the south route a String collectorId inside records selects which client the server
		// calls back; on a north side the records go straight to the local event-report MBean.
		return routeSouthOperation("sendMsg",records,"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceEvtReport");
    }
    
    /**
     * 配置更新接口，用于通知采集接口配置信息更新，立即生效。
     * 
     * @param config 配置更新信息
     * @return 0
     */
    public int configChangeNotification(Hashtable config)
    {
    	if((config!=null)&&(config.size()>0))
    	{
    		// collectorId is replaced before the COLLECTOR_PROXY check, so it updates even when
    		// that section is missing and the method returns early.
    		collectorId = (String)NmaCollectorHashtablePath.getValueByPath(config,"NMA_CFG","BASE_PARAMETERS","COLLECTOR_ID");
    		//更新采集器位置信息
        	Hashtable collectorProxy = (Hashtable)NmaCollectorHashtablePath.getValueByPath(config,"NMA_CFG","MODULE_CONFIGMANAGEINTERFACE","NORTH_INTERFACE_PARAMETERS","COLLECTOR_PROXY");
        	if(collectorProxy ==null)
        	{
        		log.warn("COLLECTOR_PROXY is null! ");
        		return 0;
        	}
        	String loc = (String)collectorProxy.get("LOCATION");
        	if(loc==null)
        	{
        		loc = "";
        	}
        	// Only the exact lowercase values are accepted; "South" or an empty LOCATION keeps the
        	// current location.
        	if(loc.equals("north")||loc.equals("south"))
        	{
        		location = loc;
        	}
    	}
    	// 0 is returned for null, empty and applied configs alike.
    	return 0;
    }
    
    /**
     * 主动获取最新配置
     * 
     * @return 0成功，其它失败
     */
    public int getConfig()
    {
    	if(!loadConfigEnabled)
    	{
    		return 0;//0成功，不从配置中心获取信息
    	}
    	Hashtable config = new Hashtable();
    	try {
    		NmaMBeanProxy mbean = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage",mbeanHost,mbeanUser,mbeanPassword);
    		config = (Hashtable)mbean.callOnlyString("getModuleConfig","CONFIGMANAGEINTERFACE");
    		// An empty reply returns -1 without touching state.
    		if((config==null)||(config.size()==0))
    		{
    			return -1;
    		}
		} catch (Exception e) {
			// If the MBean call throws, config is still the empty table created above, so
			// configChangeNotification ignores it and 0 is returned.
			e.printStackTrace();
		}
		return configChangeNotification(config);
    }
	
    /**
     * 调试客户端远程调用。
     *
     * @param msg 反馈报文
     * @return 方法调用返回
     */
    public String testRtsRemoteInvokerProxyClient(String msg)
    {
    	// Only meaningful in client mode; in server mode client is never created and this returns
    	// the not-connected text.
    	if(null == client)
    	{
    		return "没有连接到服务器";
    	}
    	Hashtable hash = new Hashtable();
        hash.put("PARAM1","param1");
        hash.put("PARAM2","param2");
        hash.put("PARAM3","param3");
        hash.put("PARAM4","param4");
        hash.put("PARAM5","param5");
        hash.put("TYPE","TYPE_INVOKER_TEST");
        hash.put("CMD","CMD_DOOPERATION");

        try {
			// The test packet uses the PARAMn layout that doOperation reads; the reply is cast to
			// String, so a non-String reply is returned as the exception text.
			Object obj = client.doSynOperation(hash,4000);
			return (String)obj;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return e.toString();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
			return e.toString();
		}
    }

    /**
     * 调试服务器远程回调。
     *
     * @param collectorId 采集器ID
     * @param id 调用方ID
     * @param host 调用方地址
     * @param msg 反馈报文
     * @return 方法调用返回
     */
    public String testRtsRemoteInvokerCallBack(String collectorId,String id,String host,String msg)
    {
    	// Only meaningful in server mode, where startService creates invocationHandler.
    	if(null == invocationHandler)
    	{
    		return "invocationHandler is null!";
    	}
    	Hashtable hash = new Hashtable();
        hash.put("PARMAM1",msg);
        String retMsg = (String)invocationHandler.callBackInvoke(collectorId, id, host, hash);

        return retMsg;
    }
	
    /**
     * 远程端receive方法，用于接收远程服务器发过来的消息，在客户端进行实现。
     * 
     * @param obj 远程服务端发送消息。
     * @return 发送方法返回
     */
    @Override
    public Object doOperation(Object obj)
    {
    	log.debug("doOperation begin....");
    	if((obj!=null)&&(obj instanceof Hashtable))
    	{
    		log.debug("doOperation begin....2");
    		Hashtable msg = (Hashtable)obj;
    		// The array is sized by the whole table and filled from PARAM1 upward until the first
    		// missing key, so extra keys leave trailing nulls. Example: {PARAM1:"doQuery",
    		// PARAM2:cmd, PARAM3:p, TYPE:x} gives [doQuery, cmd, p, null].
    		Object[] parmArray = new Object[msg.size()];
    		for(int j=0;j<msg.size();j++)
			{
				parmArray[j] = msg.get("PARAM"+(j+1));
				if(null==parmArray[j])
				{
					break;
				}
			}
    		log.debug("doOperation begin....3");
    		// A table with fewer than two entries, or without PARAM1, is answered with null.
    		if((parmArray.length<2)||(parmArray[0]==null))
    		{
    			return null;
    		}
    		
    		log.debug("doOperation begin....4");
    		
    		// Task operations and configChangeNotification go to the config-management MBean with
    		// PARAM2 as their Hashtable argument.
    		if((parmArray[0].equals("addTask"))||(parmArray[0].equals("editTask"))||(parmArray[0].equals("delTask")
    				||(parmArray[0].equals("configChangeNotification")||(parmArray[0].equals("getTask"))))
    				)
    		{
    			NmaMBeanProxy mbean = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage",mbeanHost,mbeanUser,mbeanPassword);
    			log.debug("doOperation begin....task");
	    		return mbean.callOnlyHashtable((String)parmArray[0], (Hashtable)parmArray[1]);
    		}
    		else if(parmArray[0].equals("doQuery"))
    		{
    			NmaMBeanProxy mbean = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery",mbeanHost,mbeanUser,mbeanPassword);
    			log.debug("doOperation begin....query");
    			// PARAM2 is the command string and PARAM3 the query table, matching how doQuery
    			// packs them.
    			return mbean.call1String1Hashtable((String)parmArray[0], (String)parmArray[1], (Hashtable)parmArray[2]);
    		}
    		else if(parmArray[0].equals("sendMsg"))
    		{
    			NmaMBeanProxy mbean = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceEvtReport",mbeanHost,mbeanUser,mbeanPassword);
    			log.debug("doOperation begin....send");
    			return mbean.callOnlyHashtable((String)parmArray[0], (Hashtable)parmArray[1]);
    		}
    		else
    		{
    			// Unknown method names are logged and answered with null.
    			log.debug("doOperation end...."+parmArray[0].toString());
    			return null;
    		}
    	}
    	//无法处理，返回null
		return null;
    }
    
    /**
     * remoting接口值初始化
     */
	@Override
	public void initialize()
	{
		log.info("initialize");  
	}
	
	/**
	 * remoting接口值卸载
	 */
	@Override
	public void unInitialize()
	{
		log.info("unInitialize");  
	}
	
}
