/*
 * Runs a non-blocking TCP listener that accepts clients on a background thread and wraps each one
 * in a session object created by class name, keyed "host[port]". beginListen opens and binds the
 * selector and server channel through initialize, then starts run. run loops on a two-second
 * select until closeServer clears alreadyRun, and then releaseResources stops the live sessions
 * and closes both channels. Before each accept, reclaimConnections drops disconnected sessions;
 * the new session then gets the server's register and heartbeat settings and is started. The other
 * public methods find sessions by name to queue, send, receive, report state or close them, and
 * the ones that walk many sessions first copy the table under this object's lock.
 */
package com.lanrolin.nma.collector.common.socket;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class NmaSocketSvr implements Runnable
{
	/**
	 * Handed unchanged to every newly accepted session through setBo, before that session's init
	 * call.
	 */
	private Object bo = null;
	
	//服务器监听IP
	private String ip = "";
	
	//服务器监听端口
	private int port = -1; 
	
	//连接上服务器后发送的注册信息字符串
	private String registerString = null; 
	
	//从服务器收到的确认注册成功信息字符串
	private String registerOkString = null; 
	
	//从服务器收到的确认注册失败信息字符串
	private String registerFailString = null; 
	
	//心跳检测发送信息字符串
	private String heartBeatString = null; 
	
	//心跳检测回复信息字符串
	private String heartBeatOkString = null; 
	
	//心跳检测间隔时间（毫秒）
	private int heartBeatTime = 0; 
	
	//空闲状态所能维持的最长通信无动作毫秒数
	private int maxTimeOfNoMsg = 0;
	
	//标识名字 
	private String name = null;
	
	//唯一标识
	private String id = null;
	
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	
	//servertcp连接对应具体的客户端实现类名
	private String connectClassName = "com.lanrolin.nma.collector.common.socket.NmaSocketConnectionSession";
	
	//连接集合，键为 ip[port]
	private Hashtable connectionSessions = null;
	
	//监听对象
	private ServerSocketChannel socketListen = null;
	
	//事件轮询器
	private Selector selector = null;
	
	//锁
	private Object lock = null;
	
	//启动运行状态标志
	private boolean alreadyRun = false;
	
	//服务器主运行线程
	private Thread thread = null;
	
	private NmaSocketConnectionSession connSession=null;
	
	/**
	 * 构造函数
	 */
	public NmaSocketSvr()
	{
		connectionSessions = new Hashtable();
		connectionSessions.clear();
		lock = new Object();
	}

	/**
	 * 构造函数
	 * 每个连接相关的属性通过 ip参数以后的属性进行
	 * 批量设定，调用构建器完成对象的对应属性设定
	 * @param _ip
	 * @param _port
	 * @param _registerString
	 * @param _registerOkString
	 * @param _registerFailString
	 * @param _heartBeatString
	 * @param _heartBeatOkString
	 * @param _heartBeatTime
	 * @param _maxTimeOfNoMsg
	 */
	public NmaSocketSvr(String _ip, int _port, String _registerString,
			String _registerOkString, String _registerFailString,
			String _heartBeatString, String _heartBeatOkString,
			int _heartBeatTime, int _maxTimeOfNoMsg)
	{
		// this() must run first so that the session table and the lock exist before any field is
		// used.
		this();
		
		ip = _ip;
        port = _port;
        registerString = _registerString;
        registerOkString = _registerOkString;
        registerFailString = _registerFailString;
        heartBeatString = _heartBeatString;
        heartBeatOkString = _heartBeatOkString;
        heartBeatTime = _heartBeatTime;
        maxTimeOfNoMsg = _maxTimeOfNoMsg;
	}

    /**
	 * 同步方法、初始化服务器并启动监听主线程，
	 * 端口无效或者初始化失败则返回相应错误码
	 * @return 0 成功，-1 端口无效，-2 初始化失败
	 */
	public synchronized int beginListen()
	{
		// Returns -1 for a port of zero or less, before any socket work is done. Returns -2 when
		// initialize fails, and in that case alreadyRun stays false and no thread is started.
		int iRet = 0;
		
		if(port <= 0) 
			return -1;
		
        //初始化服务器
        if((iRet = this.initialize()) < 0)
        {
            logger.error("Socket Server init fail! name = "+name+
            		",ip = "+ip+",port = "+ port
            		+ ", because initializeOperations fail.");
        	return -2;
        }
        else
        {
        	logger.debug("Socket Server initialize successfully! name = "+name+
        			",ip = "+ip+",port = "+port);
        	
        	//标志服务器启动了
        	alreadyRun = true;
        	
        	//执行监听操作
        	if(isAlive())
        	{
        		// The new thread below is started whether or not an earlier one is still alive;
        		// this branch only logs that case.
        		logger.debug("Socket Server beginListen("+name+") fail, " +
        				"because this.isAlive() == true .");
        	}
        	// run executes on this new thread, so beginListen returns 0 as soon as the thread
        	// starts, not when the first client arrives.
        	thread = new Thread(this);
        	thread.start();
        }
        
        return 0;
	}
	/**
	 * Accept loop of the server thread. It needs initialize to have opened selector and
	 * socketListen, which beginListen ensures before it starts this thread.
	 */
	public void run()
	{
        // If registration fails, only the stack trace is printed and the loop still runs.
        try
        {
        	//注册listen对象
			socketListen.register(selector, SelectionKey.OP_ACCEPT);
		}
        catch (ClosedChannelException cce) 
        {
			cce.printStackTrace();
		}
        
        int n = 0;
        SocketChannel sc = null;
        NmaSocketConnectionSession tmpConnSession = null;
        
        //作为服务器主线程执行一直到监听服务关闭
		while(alreadyRun)
		{
            //等待事件到达，最多等待2秒
            try
            {
            	// The two-second timeout lets the loop recheck alreadyRun, so after closeServer
            	// the loop exits within about two seconds even with no traffic, plus any accept
            	// work in progress.
            	n = selector.select(2000L);
			}
            catch (IOException ioe) 
            {
				ioe.printStackTrace();
			}
            
            if (n>0) 
            {
            //有事情发生，有连接请求等
				Iterator it = selector.selectedKeys().iterator();
				while (it.hasNext()) 			
				{
					sc = null;
		          	SelectionKey key = (SelectionKey) it.next();
		          	// The key has to be removed from the selected set by hand, because the
		          	// selector never clears it; left in place, it would be handled again after the
		          	// next select.
		          	it.remove();
		          	
		          	if (key.isValid())
		          	{
		          		logger.debug("SocketSvr acceptKey:key.isValid() is true. ");
		          	}
		          	
			    	// The shown code registers only the listening channel, and only for OP_ACCEPT,
			    	// so the acceptable branch does the work and the readable branch only logs.
			    	if (key.isReadable()) 
		          	{ 
		          		logger.debug("SocketSvr acceptKey:key.isReadable() is true. ");
		          	} 
			    	else if (key.isAcceptable()) 
			    	{
			    		// Disconnected sessions are pruned just before each new client is
			    		// accepted, so dead entries leave the table only when new clients arrive
			    		// or the server shuts down.
			    		logger.debug("SocketSvr acceptKey:key.isAcceptable() is true. ");
		        	
		        		//回收已断开的服务客户端
		        		this.reclaimConnections();
		        		
		        		ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
		        		try
		        		{
		        			//建立连接
		        			sc = ssc.accept();
		        			// The accepted channel is made non-blocking before it is handed to the
		        			// session.
		        			sc.configureBlocking(false);
		        		}
		        		catch (IOException e)
		        		{
		        			e.printStackTrace();
		        			logger.error("SocketSvr acceptKey:key.isAcceptable() Exception:["+e.toString()+"]" );
		        			continue;
		        		}
	
			    		tmpConnSession = null;
			    		String tmpKey = null;
			    		// connectClassName is read on every accept and loaded through the thread's
			    		// context class loader with its no-argument constructor. If the class
			    		// cannot be found or instantiated, the error is logged and that client is
			    		// skipped.
			    		try
			    		{
			    			//新建连接处理对象
			    			tmpConnSession = (NmaSocketConnectionSession)Class.forName(
			    					connectClassName, true, 
			    					Thread.currentThread().getContextClassLoader()
			    					).newInstance();
			    			
			    			tmpKey = (sc.socket().getInetAddress().getHostAddress())
			    			+ "[" +sc.socket().getPort() + "]" ;
			    			
			    			tmpConnSession.setName(tmpKey);
			    		}
		        		catch(InstantiationException ie)
		        		{
		        			ie.printStackTrace();
		        			logger.error("SocketSvr acceptKey:key.isAcceptable() Exception:["+ie.toString()+"]" );
		        			continue;
		        		}
		        		catch(IllegalAccessException iae)
		        		{
		        			iae.printStackTrace();
		        			logger.error("SocketSvr acceptKey:key.isAcceptable() Exception:["+iae.toString()+"]" );
		        			continue;
		        		}
		        		catch(ClassNotFoundException cnfe)
		        		{
		        			cnfe.printStackTrace();
		        			logger.error("SocketSvr acceptKey:key.isAcceptable() Exception:["+cnfe.toString()+"]" );
		        			continue;
		        		}
			    		
			    		if(tmpConnSession == null)
			    		{
			    			logger.error("create session fail. class["+connectClassName
			    					+"] no found. name = "+name+
			    					",ip = "+ip+",port = "+port);
			    			continue;
			    		}
			    		
			    		// Order for each new session: the prepareForInit hook and setBo run before
			    		// init, and the register and heartbeat settings are copied after init and
			    		// before start.
			    		try
			    		{
			    			//为新实例连接设定必要的对象和属性
			    			this.prepareForInit(tmpConnSession); //初始化前的准备方法
			    			tmpConnSession.setBo(bo);
				    		tmpConnSession.init(tmpKey,sc);
				    		
				    		tmpConnSession.setRegisterString(registerString);
				    		tmpConnSession.setRegisterOkString(registerOkString);
				    		tmpConnSession.setRegisterFailString(registerFailString);
				    		tmpConnSession.setHeartBeatString(heartBeatString);
				    		tmpConnSession.setHeartBeatOkString(heartBeatOkString);
				    		tmpConnSession.setHeartBeatTime(heartBeatTime);
				    		tmpConnSession.setMaxTimeOfNoMsg(maxTimeOfNoMsg);
			    		
					    	// If start returns a negative value, the session is stopped and
					    	// dropped, and it is never added to the table.
					    	int iState = tmpConnSession.start();
					    	if(iState < 0)
					    	{
					    		logger.error("create session fail. socketCon.start() return "+
					    				iState +". name = "+name+
					    				",ip = "+ip+",port = "+port);
					    		tmpConnSession.stop();
					    		
					    		continue;
					    	}
					    	//将新创建的连接添加到连接集合中
					    	synchronized (this) 
					    	{
					    		// The insert holds this object's lock, the same lock used by
					    		// reclaimConnections, getConnectionSession and the snapshot
					    		// blocks, so their walks of the table never run during an insert.
					    		this.connectionSessions.put(tmpKey, tmpConnSession); 
							}
					    	logger.debug("arrySocketCon.put("+tmpKey+")");
			    		}
			    		catch(Exception e)
			    		{
			    			// Any other failure while preparing or starting the session stops the
			    			// half-built session and skips that client.
			    			logger.error("Warn!create session fail. name = "+name+
				    				",ip = "+ip+",port = "+port);
			    			tmpConnSession.stop();
			    			continue;
			    		}
		        	}
		    	}
		    }
		}
		
		//服务器对象变为服务停止状态，释放资源
		this.releaseResources();
		// run reaches this point only after the loop ends, so teardown always runs on the server
		// thread itself.
		logger.debug("SocketServer is stoped. name = "+name+
				",ip = "+ip
				+",port = "+port
				);
	}//end run
	
	//初始化连接前的扩展点，供子类覆盖
	protected void prepareForInit(NmaSocketConnectionSession _connSession)
	{
		// Empty hook, called for each new session before setBo and init; a subclass can override
		// it to set up the session.
		;
	}

	/**
	 * 修改服务运行状态为停止
	 * @return
	 */
	public synchronized int closeServer()
	{
		// Only clears the flag. The channels and sessions are closed later by run through
		// releaseResources, so a caller that needs to know the server has stopped can poll
		// isAlive.
		alreadyRun = false;
		return 0;
	}
	
	/**
	 * 释放关联的资源
	 */
	private synchronized void releaseResources()
	{
		// Closes the listening socket first, then stops every session that still reports
		// connected, empties the table, and closes the channel and the selector. A null
		// socketListen means initialize never opened one, so nothing is done. An IOException
		// partway through leaves the remaining steps undone.
		try
		{
			synchronized (lock) 
			{
				if(socketListen == null) 
					return;
				
				socketListen.socket().close();
				NmaSocketConnection connSession = null;
				
				Iterator it = connectionSessions.keySet().iterator();
                while(it.hasNext())                               
                {
                  String key = it.next().toString();
                  connSession = (NmaSocketConnection) connectionSessions.get(key);
                  if(connSession.isConnected())
                  {
	                logger.debug("SocketServer beign to close connection("+key+")");
	                connSession.stop();
	                logger.debug("SocketServer finish closing connection("+key+")");
                  }
                  else
                  {
                	  logger.debug("SocketServer connection("+key+") is not connected. ");
                  }
	          	}
                connectionSessions.clear();
                
				socketListen.close();
				selector.close();
			}
			
			logger.debug("SocketServer onClose() return." + " name = "+ name + 
				",ip = "+ip+",port = " + 
				port + ",connectClassName = " +
				connectClassName); 
	    }
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	}

    /**
     * 服务器主线程是否存活
     * @return
     */
    public synchronized boolean isAlive()
    {
    	// There is no thread until the first successful beginListen.
    	if(thread == null) return false;
    	
    	return thread.isAlive();
    }
	
    /**
	 * 服务器初始化操作,主要进行连接和事件轮询器的初始化处理
	 * @return 返回是否初始化操作成功，大于等于0初始化成功
	 */
	private synchronized int initialize()
	{
		//建立事件选择器和并绑定ip和端口
		InetAddress localIp = null;  
		try
		{
			// A blank ip leaves localIp null, and InetSocketAddress then uses the wildcard
			// address, so the server listens on all local interfaces.
			if(ip.trim().compareTo("") != 0)
			{
				// A host name is resolved here; if resolution fails, the IOException path returns
				// -1.
				localIp = InetAddress.getByName(ip); 
			}
			
			// releaseResources takes this same lock, and both methods already hold this object's
			// lock when they take it, so the lock order is always this object first, then lock.
			synchronized (lock)
			{
				selector = Selector.open();
				socketListen = ServerSocketChannel.open();
                // The channel must be in non-blocking mode before run can register it with the
                // selector.
                socketListen.configureBlocking(false);
                InetSocketAddress isa = new InetSocketAddress(localIp,port);
                socketListen.socket().bind(isa);
			}
		}
		catch(IOException ioe)
		{
			logger.error("SocketServer initializationOperations fail! name = "+name+
					",ip = "+ip+",port = "+port
					+",IOException["+ioe.toString()+"]"
			); 
			ioe.printStackTrace();
			return -1;
		}
		
		return 0;
	}

	/**
	 * 回收已断开连接对象
	 * 在服务监听循环中接受新连接前调用，每轮遍历最多移除一个，直到没有可移除的连接
	 * @return
	 */
	private synchronized int reclaimConnections()
	{
		logger.debug("SocketServer("+name+":"+port
				+")("+connectClassName+") reclaimSocketCon begin......"); //回收begin
		
		try
		{
            // Each pass removes at most one dead session and then starts a new pass. With three
            // sessions of which two are disconnected, count starts at 3. Pass one removes the
            // first dead session (count 2), pass two removes the second (count 1), and pass three
            // removes nothing, so the size check ends the loop.
            int currTotalNum = this.connectionSessions.size(); //待检测的连接数
			int count = currTotalNum; //剩余可回收次数
			
			//遍历连接对象，如果已断开则移除并重新开始遍历，直到没有新的移除
			while(count > 0) 
			{
				int originalSize = this.connectionSessions.size() ;
			    Iterator it = this.connectionSessions.keySet().iterator();
			    while(it.hasNext())
			    {
					String key = it.next().toString();
					NmaSocketConnection connSession = (NmaSocketConnection) this.connectionSessions.get(key);
					logger.debug("SocketServer("+name+":"+port+")("
			    			+connectClassName
			    			+") reclaimSocketCon check ("+key+"). ");//检测回收
					
					if(!connSession.isConnected()) //如果断开连接则移除对象，否则检查下一个
					{
						logger.debug("SocketServer("+name+":"+port
						    	+")("+connectClassName
						    	+") reclaimSocketCon("+key+") remove. ");//检测回收
						it.remove();
						count --;
						this.connectionSessions.remove(key);
        				// After a removal the loop leaves this iterator and starts a fresh pass,
        				// instead of going on with an iterator whose table has just changed.
        				break;
					}
				}
			    if(originalSize == connectionSessions.size()) break;
			}
		}
		catch(Exception e)
		{
			logger.error("SocketServer("+name+":"+port
	    			+")("+connectClassName
	    			+") reclaimSocketCon Exception:[" + e.toString() +"]");
			e.printStackTrace();
		}
		logger.debug("SocketServer("+name+":"+port
    			+")("+connectClassName
    			+") reclaimSocketCon return.");//检测回收
		// Always returns 0; any error is only logged.
		return 0;
	}

	/**
	 * 向所有的连接对象发送消息
	 * @param msgBytes
	 * @return
	 */
	public int sendToAllConn(byte[] msgBytes)
	{
		//将集合中所有的连接对象复制出来以保证不受回收的影响
		Hashtable tmpList = new Hashtable();
		// The snapshot is copied under this object's lock, and the sends then run without that
		// lock, so they don't hold up run or reclaimConnections.
		synchronized (this)
		{
	    	Iterator it = this.connectionSessions.keySet().iterator();
	    	while(it.hasNext())
	    	{
	    		String key = it.next().toString();
	    		tmpList.put(key,(NmaSocketConnection) this.connectionSessions.get(key));
	    	}
		}
	    
	    // One exception from a session ends the whole loop, so the sessions after it in iteration
	    // order get nothing this round.
	    try
	    {
	    	NmaSocketConnection connSession = null;
	    	Iterator it = tmpList.keySet().iterator();
	    	while(it.hasNext())
	    	{
	    		String key = it.next().toString();
	    		connSession = (NmaSocketConnection) tmpList.get(key);
	    		// Disconnected sessions are skipped, and the method returns 0 however many
	    		// sessions were reached.
	    		if(connSession.isConnected())
	    		{
	    			connSession.putSendMsg(msgBytes);
	    		}
	    	}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	logger.error("SocketServer("+name+":"+port
	    			+")("+connectClassName
	    			+") SendToAllConn Exception:"+e.toString());
	    }
		return 0;
	}
	
	/**
     * 根据连接名称获取已连接的连接对象
	 * @param con
	 * @return
	 */
	public synchronized NmaSocketConnection getConnectionSession(String con)
	{
		logger.debug("SocketServer("+name+":"+port
				+") getConnectionSession("+con+") begin...");

		try
		{
	    	// Linear scan that returns the first connected session whose name equals con. A
	    	// disconnected session with that name is ignored, so the caller gets null for it, and
	    	// a null con also gives null.
	    	Iterator it = connectionSessions.keySet().iterator();
	    	while(it.hasNext())
	    	{
	    		String key = it.next().toString();
	    		NmaSocketConnection connSession = 
	    			(NmaSocketConnection) connectionSessions.get(key);
	    		
	    		if(connSession.isConnected())
	    		{
	    			if(connSession.getName().equals(con))
	    			{
	    				logger.debug("SocketServer("+name+":"+port
	    						+") getConnectionSession("+con+") return.");
	    				return connSession;
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.error("SocketServer("+name+":"+port
	    			+")("+connectClassName
	    			+") getConnectionSession Exception:["+e.toString()+"]");
		}
		
		logger.debug("SocketServer("+name+":"+port
				+") getConnectionSession("+con+") return null.");
		return null;
	}
	
	/**
	 * 根据连接名称把消息放入待发送队列
	 * @param sendMsgBytes 
	 * @param con
	 * @return 0：成功 -1：连接不存在
	 */
	public int putSendMsg(byte[] sendMsgBytes,String con)
	{
		NmaSocketConnection connSession = null;
		// Only queues the message through the session; -1 means no connected session has that
		// name.
		if((connSession = this.getConnectionSession(con)) != null)
		{
			connSession.putSendMsg(sendMsgBytes);
			return 0;
		}
		return -1;
	}
	
	/**
	 * 根据连接名称向对应的连接对象发送一次消息(同步)
	 * @param sendMsgBytes 
	 * @param con
	 * @return 连接的发送结果，连接不存在时返回 -1
	 */
	public int sendToConn(byte[] sendMsgBytes,String con)
	{
		NmaSocketConnection connSession = null;
		if((connSession = this.getConnectionSession(con)) != null)
		{
			// Sends on the caller's thread and returns the session's own result.
			return connSession.sendMsg(sendMsgBytes);
		}
		return -1;
	}
	
	/**
	 * 从对应连接接收一次返回数据
	 * @param receiveBuffer
	 * @param searchString
	 * @param startFlag
	 * @param timeoutWhenRead
	 * @param maxTimeOfNoMsg
	 * @param con
	 * @return 连接的接收结果，连接不存在时返回 -1
	 */
	public int receiveDataFromConn(
			StringBuffer receiveBuffer, 
			String searchString,
			String startFlag,
			int timeoutWhenRead,
			int maxTimeOfNoMsg,
			String con)
	{
		logger.debug("receive("+searchString+","+startFlag+","+timeoutWhenRead+","+maxTimeOfNoMsg+",["+con+"])");

		NmaSocketConnection connSession = null;
		if((connSession = this.getConnectionSession(con)) != null)
		{
			// The maxTimeOfNoMsg passed on here is the caller's argument, not the server field of
			// the same name.
			return connSession.receive(
					receiveBuffer,
					searchString,
					startFlag,
					timeoutWhenRead,
					maxTimeOfNoMsg
			);
		}
		return -1;
	}
	
	/**
	 * 根据连接名称，发送信息并进入接收监听(同步)
	 * @param msgBytes
	 * @param con
	 * @param waitTime
	 * @return 正常发送接收结果；连接不存在或执行异常时 returnCode 为 -1
	 */
	protected Map executeOpt(byte[] msgBytes,String con,int waitTime)
	{
		// In both error cases a Properties object is returned as the Map, with returnCode "-1" and
		// an error text, so callers tell success from failure only by the map's contents.
		Properties retProperties = new Properties();
		NmaSocketConnection connSession = null;
		
		if((connSession = this.getConnectionSession(con)) != null)
		{
			try
			{
				// Runs on the caller's thread and blocks for as long as the session's executeOpt
				// does, with waitTime passed straight through.
				return connSession.executeOpt(msgBytes,waitTime);
			}
			catch(RuntimeException re)
			{
				re.printStackTrace();
				retProperties.setProperty("returnCode", "-1");
				retProperties.setProperty("error", "操作异常中断");
				logger.error("connection["+con+"].executeOpt throws RuntimeException:["+re.toString());
				return retProperties;
			}
		}
		
		retProperties.setProperty("returnCode", "-1");
		retProperties.setProperty("error", "连接不存在");
		logger.error("connection["+con+"] doesnot exists in ("+
				this.connectionSessions.toString()+")");
		return retProperties;
	}
	
	/**
	 * 关闭连接名为con的连接对象，直到不再有该名称的已连接对象
	 * @param con
	 * @return 0 成功，-1 连接不存在，-2 关闭失败
	 */
	public synchronized int closeConnectionSession(String con)
	{
		NmaSocketConnection connSession = null;
		
		// Stops and looks up again until the lookup returns null, so several connected sessions
		// sharing one name are all stopped; it returns -2 on the first nonzero stop result. The
		// whole loop holds this object's lock, so run cannot add a session under that name in the
		// meantime.
		if((connSession = this.getConnectionSession(con)) == null)
			return -1;
		
		while(connSession != null)
		{
			int iRet = connSession.stop();
			if(iRet != 0)
			{
				return -2;
			}
			connSession = this.getConnectionSession(con);
		}
		
		return 0;
	}
	
	/**
	 * 获取连接类名
	 * @return the connectClassName
	 */
	public synchronized String getConnectClassName()
	{
		return connectClassName;
	}

	/**
	 * 获取服务器端口
	 * @return the port
	 */
	public synchronized int getPort()
	{
		return port;
	}

	/**
	 * 获取服务器监听通道
	 * @return the socketListen
	 */
	public synchronized ServerSocketChannel getSocketListen()
	{
		return socketListen;
	}

	/**
	 * 获取服务器IP
	 * @return the svrIP
	 */
	public synchronized String getSvrIP()
	{
		return ip;
	}

	/**
	 * 设定连接类名
	 * @param connectClassName the connectClassName to set
	 */
	public synchronized void setConnectClassName(String connectClassName)
	{
		// Takes effect at the next accepted client, because run reads the class name on each
		// accept.
		this.connectClassName = connectClassName;
	}

	/**
	 * 设定服务器端口
	 * @param port the port to set
	 */
	public synchronized void setPort(int port)
	{
		// Takes effect only at the next beginListen, since the bind happens in initialize;
		// setSvrIP works the same way.
		this.port = port;
	}

	/**
	 * 设定服务器监听通道
	 * @param socketListen the socketListen to set
	 */
	public synchronized void setSocketListen(ServerSocketChannel socketListen)
	{
		this.socketListen = socketListen;
	}

	/**
	 * 设定服务器IP
	 * @param svrIP the svrIP to set
	 */
	public synchronized void setSvrIP(String svrIP)
	{
		this.ip = svrIP;
	}

	/**
	 * @return the alreadyRun
	 */
	public synchronized boolean isAlreadyRun()
	{
		return alreadyRun;
	}

	/**
	 * @param alreadyRun the alreadyRun to set
	 */
	public synchronized void setAlreadyRun(boolean alreadyRun)
	{
		// Setting false has the same effect as closeServer; setting true does not start a thread.
		this.alreadyRun = alreadyRun;
	}

	/**
	 * @return the heartBeatOkString
	 */
	public synchronized String getHeartBeatOkString()
	{
		return heartBeatOkString;
	}

	/**
	 * @param heartBeatOkString the heartBeatOkString to set
	 */
	public synchronized void setHeartBeatOkString(String heartBeatOkString)
	{
		this.heartBeatOkString = heartBeatOkString;
	}

	/**
	 * @return the heartBeatString
	 */
	public synchronized String getHeartBeatString()
	{
		return heartBeatString;
	}

	/**
	 * @param heartBeatString the heartBeatString to set
	 */
	public synchronized void setHeartBeatString(String heartBeatString)
	{
		this.heartBeatString = heartBeatString;
	}

	/**
	 * @return the heartBeatTime
	 */
	public synchronized int getHeartBeatTime()
	{
		return heartBeatTime;
	}

	/**
	 * @param heartBeatTime the heartBeatTime to set
	 */
	public synchronized void setHeartBeatTime(int heartBeatTime)
	{
		this.heartBeatTime = heartBeatTime;
	}

	/**
	 * @return the registerFailString
	 */
	public synchronized String getRegisterFailString()
	{
		return registerFailString;
	}

	/**
	 * @param registerFailString the registerFailString to set
	 */
	public synchronized void setRegisterFailString(String registerFailString)
	{
		this.registerFailString = registerFailString;
	}

	/**
	 * @return the registerOkString
	 */
	public synchronized String getRegisterOkString()
	{
		return registerOkString;
	}

	/**
	 * @param registerOkString the registerOkString to set
	 */
	public synchronized void setRegisterOkString(String registerOkString)
	{
		this.registerOkString = registerOkString;
	}

	/**
	 * @return the registerString
	 */
	public synchronized String getRegisterString()
	{
		return registerString;
	}

	/**
	 * @param registerString the registerString to set
	 */
	public synchronized void setRegisterString(String registerString)
	{
		// Only sessions accepted after this call get the new value, because run copies the
		// register and heartbeat settings into each session at accept time.
		this.registerString = registerString;
	}

	/**
	 * @return the maxTimeOfNoMsg
	 */
	public synchronized int getMaxTimeOfNoMsg()
	{
		return maxTimeOfNoMsg;
	}

	/**
	 * @param maxTimeOfNoMsg the maxTimeOfNoMsg to set
	 */
	public synchronized void setMaxTimeOfNoMsg(int maxTimeOfNoMsg)
	{
		this.maxTimeOfNoMsg = maxTimeOfNoMsg;
	}
	
	/**
	 * 获取全部连接对象
	 * @return
	 */
	public synchronized Hashtable getAllConnectionSession()
    {
    	// Returns the live table, not a copy, so a caller that iterates it should hold this
    	// server's lock, or inserts by run and removals by reclaimConnections can happen during
    	// the walk.
    	return connectionSessions;
    }

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
     * 获取服务连接状态集合，con 为空时返回全部连接，否则只返回指定连接
     * @param con
     * @return
     */
    public HashMap getSocketSvrConnectionState(String con)
    {
    	logger.debug("SocketSvr getSocketSvrConnectionState() begin...");
    	//将集合中所有的连接对象复制出来以保证不受回收的影响
		HashMap tmpList = new HashMap();
		// Keys and sessions are copied under the lock, and the report is built outside it.
		synchronized (this)
		{
	    	Iterator it = this.connectionSessions.keySet().iterator();
	    	while(it.hasNext())
	    	{
	    		String key = it.next().toString();
	    		tmpList.put(key,(NmaSocketConnection) this.connectionSessions.get(key));
	    	}
		}
		HashMap retMap = new HashMap();
    	Iterator it = tmpList.keySet().iterator();
    	while(it.hasNext())
    	{
    		String key = it.next().toString();
    		// A null or empty con selects every connection; otherwise only the key equal to con is
    		// reported.
    		if(con != null && !con.equals(""))
    		{
    			if(!con.equals(key))
    			{
    				continue;
    			}
    		}
    		// The session is fetched again from the live table, so one reclaimed after the
    		// snapshot shows up as an empty string instead of a map.
    		NmaSocketConnectionSession connSession = (NmaSocketConnectionSession) this.getAllConnectionSession().get(key);
    		if(connSession==null)
    		{
    			retMap.put(key, "");
    			continue;
    		}
    		HashMap aConnection = new HashMap();
			logger.debug("SocketSvr getSocketSvrConnectionState(),get SocketConnectionSession("+key+") begin...");
    		aConnection.put("name", connSession.getName());
    		aConnection.put("localIp", connSession.getLocalIp());
    		// All numeric values are stored as strings.
    		aConnection.put("localPort", connSession.getLocalPort()+"");
    		aConnection.put("remoteIp", connSession.getRemoteIp());
    		aConnection.put("remotePort", connSession.getRemotePort()+"");
    		aConnection.put("keepTime", connSession.getKeepTime()+"");
    		aConnection.put("lengthOfBuffer", connSession.getLengthOfBuffer()+"");
    		// Times are epoch milliseconds, formatted as yyyy-MM-dd HH:mm:ss.SSS in the default
    		// time zone; endTime is left out while it is zero or negative.
    		aConnection.put("startTime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date(connSession.getStartTime())));
    		if(connSession.getEndTime()>0)
    		{
    		aConnection.put("endTime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date(connSession.getEndTime())));
    		}
    		aConnection.put("state", connSession.getState()+"");
    		
    		logger.debug("SocketSvr getSocketSvrConnectionState(),get SocketConnectionSession("+key+") return...");
    		retMap.put(key, aConnection);
    	}
    	logger.debug("SocketSvr getSocketSvrConnectionState() return.");
		return retMap;
    }
    /**
     * 根据连接名称修改对应连接的分组
     * @param con
     * @param group
     * @return
     */
    protected int setGroupForConn(String con,String group)
    {
    	//将集合中所有的连接对象复制出来以保证不受回收的影响
		HashMap tmpList = new HashMap();
		// Uses the same snapshot pattern. Every connected session whose name equals con gets the
		// group, and 0 is returned even when no session matches.
		synchronized (this)
		{
	    	Iterator it = this.connectionSessions.keySet().iterator();
	    	while(it.hasNext())
	    	{
	    		String key = it.next().toString();
	    		tmpList.put(key,(NmaSocketConnection) this.connectionSessions.get(key));
	    	}
		}
	    
	    try
	    {
	    	NmaSocketConnection connSession = null;
	    	Iterator it = tmpList.keySet().iterator();
	    	while(it.hasNext())
	    	{
	    		String key = it.next().toString();
	    		connSession = (NmaSocketConnection) tmpList.get(key);
	    		if(connSession.isConnected())
	    		{
	    			if(connSession.getName().equals(con))
	    			{
	    				connSession.setGroup(group);
	    			}
	    		}
	    	}
	    }
	    catch(Exception e)
	    {
	    	logger.error("SocketServer("+port
	    			+")("+connectClassName
	    			+") SendToAllConn Exception:"+e.toString());
	    	e.printStackTrace();
	    }
		return 0;
    }
	
	/**
	 * 获取id
	 * @return the id
	 */
	public String getID()
	{
		return id;
	}

        /**
         * Reads the same field as getSvrIP; setIP and setSvrIP likewise write the same field.
         */
        public String getIP()
        {
                return ip;
        }

	/**
	 * 设定id
	 * @param id the id to set
	 */
	public void setID(String id)
	{
		this.id = id;
	}
	public void setIP(String ip)
	{
		this.ip = ip;
	}

	/**
	 * @return the bo
	 */
	public Object getBo()
	{
		return bo;
	}

	/**
	 * @param bo the bo to set
	 */
	public void setBo(Object bo)
	{
		this.bo = bo;
	}

	public NmaSocketConnectionSession getConnSession()
	{
		return this.connSession;
	}

	/**
	 * @param connSession the connSession to set
	 */
	public void setConnSession(NmaSocketConnectionSession connSession)
	{
		this.connSession = connSession;
	}
}
