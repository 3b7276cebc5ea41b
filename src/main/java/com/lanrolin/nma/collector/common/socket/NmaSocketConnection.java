/*
 * Wraps one non-blocking SocketChannel with a worker thread whose Selector loop finishes a pending
 * connect, reads incoming bytes into shared receive buffers, and answers the configured register
 * and heartbeat strings. connection() opens the channel, starts the worker through beginRun2() and
 * polls state until it leaves 1 or about 33 seconds pass; start() runs the same worker in server
 * mode for a socket assigned beforehand. Callers write with send()/sendMsg() straight to the
 * channel and read with receive(), rcvStrMsg() or rcvByteMsg(), which drain recvBuffer and
 * strBuffer as the worker fills them under bufferLock. The int state and the prepareExit flag,
 * both guarded by stateLock and signalled through stateEvent, coordinate callers with the worker.
 * stop() raises prepareExit, waits up to 30 seconds for the thread and closes selector and socket,
 * while onClose() resets state to 0 whenever the loop ends.
 */
package com.lanrolin.nma.collector.common.socket;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Implements Runnable so beginRun2() can hand this object to a new Thread; run() is the worker
 * loop, and most fields below are shared between that thread and caller threads, each group behind
 * its own lock object.
 */
public class NmaSocketConnection implements Runnable
{

	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	// SocketConnection基本信息
	private String name;
	private String group;
	/**
	 * localIp and localPort are filled in by run() from the live socket once the worker starts.
	 */
	private String localIp;
	private int localPort;
	/**
	 * remoteIp and remotePort must be set before connection(); when the socket is already
	 * connected, run() overwrites them with the peer's numeric address and port.
	 */
	private String remoteIp;
	private int remotePort;

	// 对称协议配置信息
	private String registerString; // 注册协议
	/**
	 * The register, ok and fail strings are each matched against one whole read chunk in
	 * readFromSocket(), byte for byte, so they are only recognised when a single read returns
	 * exactly that text.
	 */
	private String registerOkString; // 注册协议
	private String registerFailString; // 注册协议
	private String heartBeatString; // 心跳协议请求串
	private String heartBeatOkString; // 心跳协议的回复串
	/**
	 * A value above 0 makes the idle branch send heartBeatString every interval and drop the link
	 * after 3 intervals without heartBeatOkString; 0 or less means this side only replies to the
	 * peer's heartbeats.
	 */
	private int heartBeatTime = 0; // 心跳间隔 单位:毫秒
	/**
	 * 0 disables the check; it is only evaluated on idle select ticks while state is 2.
	 */
	private int maxTimeOfNoMsg = 0; // 在这么长的时间里没有任何消息收到则认为链路断 单位:毫秒

	// 启动模式(0:未启动；1:主动连接；2:服务器端工作模式)
	private int mode;
	
	// 开始和结束时间
	private long startTime;
	/**
	 * Stays 0 while the link runs; onClose() sets it, and getKeepTime() uses the current time
	 * while it is 0.
	 */
	private long endTime;

	// 接收Buffer
	private ByteBuffer recvBuffer;
	/**
	 * Holds the same received data as recvBuffer, decoded as text; rcvStrMsg() drains strBuffer
	 * and rcvByteMsg() drains recvBuffer, so the two views are consumed independently.
	 */
	private StringBuffer strBuffer;
	/**
	 * Set on every non-empty read before any control string is matched, so heartbeat and register
	 * chunks also count as traffic for maxTimeOfNoMsg.
	 */
	private long lastRecvTime;
	private long lastHeartBeatOkTime;
	/**
	 * Guards recvBuffer and strBuffer; the worker takes it inside synchronized(this) before
	 * calling readFromSocket(), so the order this, then bufferLock, then socketLock must be kept
	 * elsewhere.
	 */
	private Object bufferLock = new Object();

	// 发送Buffer
	private ByteBuffer sendBuffer ;
	/**
	 * Guards sendBuffer, whose position marks the end of bytes queued by putSendMsg() and later
	 * flushed by onIdle().
	 */
	private Object sendBufferLock = new Object();
	
	// 当前状态(0:空闲；1:连接中；2:已连接；3:发生错误)
	private int state = 0;

	// 是否准备退出线程
	protected boolean prepareExit = false;
	/**
	 * Guards state and prepareExit; every change to either is followed by stateEvent.setEvent() so
	 * waiters in connection() and stop() wake before their poll interval ends.
	 */
	private Object stateLock = new Object();

	/**
	 * Guarded by socketLock; it is null before connection() and again after stop() or onClose()
	 * close it.
	 */
	protected SocketChannel socket = null;
	private Object socketLock = new Object();
	
	// 通讯用的选择器
	private Selector selector = null;

	/** 处理通讯的线程 */
	private Thread thread;

	/**
	 * Serialises open, close, start, stop, connection and the blocking receive methods, so stop()
	 * waits for a receive in progress; Java monitors are re-entrant, so open() can call
	 * connection() and stop() while holding it.
	 */
	private Object connectLock = new Object();

	private NmaEvent stateEvent = new NmaEvent();
	/**
	 * Set by readFromSocket() whenever data is stored; rcvStrMsg() and rcvByteMsg() wait on it
	 * when the buffers are empty.
	 */
	private NmaEvent recvEvent = new NmaEvent();

	// 同步操作的事件
	private NmaEvent syncOptEvent = new NmaEvent();
	
	/** 在同步执行操作的方法(executeOpt())调用时使用 */
	private int availableOptCount = 1;
	/**可接受的最大Opt请求数，为1时即不允许重复的请求*/
	private int maxOptCount = 1;
	/**
	 * Guards availableOptCount; with maxOptCount at 1, at most one executeOpt() holds the permit
	 * at a time.
	 */
	private Object syncOptLock = new Object();


	/**
	 * 构造函数
	 */
	public NmaSocketConnection()
	{

		// Both constructors reassign every field to the same values as its declaration, so a new
		// object starts idle (state 0, mode 0) with zero-capacity buffers that putSendMsg() and
		// readFromSocket() grow on first use.
		super();

		// 1、变量初始化
		socket = null; // 用于通信的Socket
		thread = null; // 通信的线程
		name = ""; // SocketConnection名
		group = ""; // SocketConnection组名

		localIp = ""; // 本地IP
		localPort = 0; // 本地Socket端口号
		remoteIp = ""; // 远程主机IP
		remotePort = 0; // 远程主机SOCKET端口号

		registerString = null;
		registerOkString = null;
		registerFailString = null;
		heartBeatString = null;
		heartBeatOkString = null;
		heartBeatTime = 0;
		maxTimeOfNoMsg = 0;

		mode = 0;
		startTime = new Date().getTime();
		endTime = 0;

		recvBuffer = ByteBuffer.allocate(0);
		strBuffer = new StringBuffer();
		lastRecvTime = 0;
		lastHeartBeatOkTime = 0;
		bufferLock = new Object();

		sendBuffer = ByteBuffer.allocate(0);
		sendBufferLock = new Object();

		state = 0; // 当前状态
		prepareExit = false; // 是否准备退出线程
		stateLock = new Object(); // 状态同步锁

		socket = null;
		socketLock = new Object();
		selector = null;

		thread = null;

		connectLock = new Object();

		stateEvent = new NmaEvent();
		recvEvent = new NmaEvent();

		syncOptEvent = new NmaEvent();
		availableOptCount = 1;
		maxOptCount = 1;
		syncOptLock = new Object();

	}

	/**
	 * 构造函数
	 * @param remoteIP SocketConnection应该连接的远程主机IP
	 * @param remotePort 远程主机的端口号
	 */
	public NmaSocketConnection(String remoteIP, int remotePort)
	{

		super();

		// 1、变量初始化
		socket = null; // 用于通信的Socket
		thread = null; // 通信的线程
		name = ""; // SocketConnection名
		group = ""; // SocketConnection组名

		localIp = ""; // 本地IP
		localPort = 0; // 本地Socket端口号
		remoteIp = ""; // 远程主机IP
		this.remotePort = 0; // 远程主机SOCKET端口号

		registerString = null;
		registerOkString = null;
		registerFailString = null;
		heartBeatString = null;
		heartBeatOkString = null;
		heartBeatTime = 0;
		maxTimeOfNoMsg = 0;

		mode = 0;
		startTime = new Date().getTime();
		endTime = 0;

		recvBuffer = ByteBuffer.allocate(0);
		strBuffer = new StringBuffer();
		lastRecvTime = 0;
		lastHeartBeatOkTime = 0;
		bufferLock = new Object();

		sendBuffer = ByteBuffer.allocate(0);
		sendBufferLock = new Object();

		state = 0; // 当前状态
		prepareExit = false; // 是否准备退出线程
		stateLock = new Object(); // 状态同步锁

		socket = null;
		socketLock = new Object();
		selector = null;

		thread = null;

		connectLock = new Object();

		stateEvent = new NmaEvent();
		recvEvent = new NmaEvent();

		syncOptEvent = new NmaEvent();
		availableOptCount = 1;
		maxOptCount = 1;
		syncOptLock = new Object();

		// These setters run after the field reset, so the given address and port replace the empty
		// defaults.
		this.setRemoteIp(remoteIP);
		this.setRemotePort(remotePort);

	}

	/**
	 * 打开SocketConnection，即连接主机 
	 * @return 返回true，成功；返回false，失败 
	 */
	protected boolean open()
	{

		int nRet = -1;

		synchronized (connectLock)
		{

			// 连接
			nRet = this.connection();
			// connection() returns the state it ends with, or a negative code; only 2 counts as
			// success, and every other result goes through stop() so no channel or thread is left
			// behind.
			if (nRet != 2)
			{
				this.stop();
				return false;
			}
			
		}

		return true;

	}

	/**
	 * 关闭SocketConnection，即断开主机
	 * @return 状态
	 */
	public int close()
	{

		int nRet = 0;

		// Taking connectLock makes close() wait until any connection() or receive() in progress
		// returns.
		synchronized (connectLock)
		{
			nRet = this.stop();
		}

		return nRet;

	}

	/**
	 * 开始SocketConnection，即连接主或服务器端模式地开始工作
	 * @return 状态
	 */
	protected int start()
	{

		int nRet = 0;

		synchronized (connectLock)
		{

			// Server mode: timing restarts and mode becomes 2; every negative code from
			// beginRun2() is reported as -3, and success returns 0.
			startTime = new Date().getTime();
			endTime = 0;
			this.mode = 2; // 服务器端工作模式启动

			nRet = this.beginRun2();
			if (nRet < 0)
				return -3;

		}
		return nRet;
	}

	/**
	 * 停止SocketConnection，即连接主或服务器端模式 
	 * @return 状态
	 */
	protected int stop()
	{

		int st = -1;
		long t1 = 0, t2 = 0;

		synchronized (connectLock)
		{

			// 1、停止线程
			synchronized (stateLock)
			{
				// Raising prepareExit makes run() leave its loop at its next check, which comes at
				// the latest after one 500 ms select.
				prepareExit = true;
				stateEvent.setEvent();
			}

			t1 = new Date().getTime();
			while (true)
			{

				// 30秒钟后则跳出循环
				t2 = new Date().getTime();
				// The wait is capped at 30 000 ms; when it ends with the thread still alive, that
				// is only logged and the selector and socket are closed anyway.
				if ((t2 - t1) >= 30000)
					break;

				// 获得状态值
				synchronized (stateLock)
				{
					st = state;
				}

				// 结束线程
				if (!this.isAlive())
					break; // 结束了，这应该是最一般化的情况

				// 继续等待
				stateEvent.waitEvent(500);

			}

			// onClose() normally resets state to 0 as the worker ends, so a nonzero value here is
			// only reported.
			if (st != 0)
			{
				logger.error("stop() fail!" + "because state = " + st + ".");
			}

			if (this.isAlive())
			{
				logger.error("stop() fail!" + "because thread is alive.");
			}

			// 2、关闭Socket
			synchronized (socketLock)
			{
				if (socket != null)
				{
					// The selector is closed before the channel, and each is set to null so later
					// calls see no open link.
					if (selector != null)
					{
						try
						{
							selector.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
						selector = null;
					}
					try
					{
						socket.close();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
					socket = null;
				}

			}

			// With no worker thread left, the exit request is cleared so a later start can run.
			if (!this.isAlive())
			{
				synchronized (stateLock)
				{
					prepareExit = false;
				}
			}

		}

		return 0;
	}

	/**
	 * 连接主机 
	 * @return 状态，大于等于0，成功；小于0，失败
	 * <br>0：空闲；
	 * <br>1：连接中；
	 * <br>2：已连接；
	 * <br>3：连接错误；
	 * <br>-1：对象没有被正确初始化，远程IP、端口为空
	 * <br>-2：对象处于活动状态
	 * <br>-3：线程未能启动；
	 * <br>-4：连接远程主机失败
	 */
	public int connection()
	{

		InetSocketAddress addr = null;
		int nRet = 0;

		synchronized (connectLock)
		{

			// 1、状态判断
			if ((remoteIp == null) || (remoteIp.equals("")) || (remotePort <= 0))
				return -1;
			// A live worker or any state other than 0 refuses the call with -2, so a second
			// connection() on an active link has no effect.
			if (isAlive())
			{
				logger.debug("connection " + remoteIp + ":" + remotePort + " failed." + "because isAlive.");
				return -2;
			}
			synchronized (stateLock)
			{
				if (state != 0)
				{
					logger.debug("connection " + remoteIp + ":" + remotePort + " failed." + "because state(" + state
							+ ") != 0.");
					return -2;
				}
				// 状态变更为1：连接中
				state = 1;
				// Cleared here because beginRun2() refuses to start while prepareExit is set.
				prepareExit = false;
				stateEvent.setEvent();
			}

			// 2、连接主机
			startTime = new Date().getTime();
			endTime = 0;
			this.mode = 1; // 主动连接启动
			addr = new InetSocketAddress(remoteIp, remotePort);
			try
			{
				synchronized (socketLock)
				{
					// In non-blocking mode connect() can return before the handshake completes;
					// run() then registers OP_CONNECT and completes it with finishConnect().
					socket = SocketChannel.open();
					socket.configureBlocking(false);
					socket.connect(addr);
				}
			}
			catch (IOException ex3)
			{
				logger.debug("connection " + remoteIp + ":" + remotePort + " failed. IOException:[" + ex3.toString()
						+ "]");
				synchronized (stateLock)
				{
					// Rolling state back to 0 lets a later connection() pass the state check
					// instead of getting -2.
					state = 0;
					stateEvent.setEvent();
				}
				return -4;
			}
			catch (Exception ex4)
			{
				logger.debug("connection " + remoteIp + ":" + remotePort + " failed. Exception:[" + ex4.toString()
						+ "]");
				synchronized (stateLock)
				{
					state = 0;
					stateEvent.setEvent();
				}
				return -4;
			}

		}

		// The worker starts after connectLock is released; any negative result resets state to 0
		// and is reported as -3.
		nRet = this.beginRun2();
		if (nRet < 0)
		{
			synchronized (stateLock)
			{
				state = 0;
			}
			logger.debug("connection " + remoteIp + ":" + remotePort + " failed." + " because beginRun() return " + nRet
					+ ".");
			return -3;
		}

		// 66 × 500 ms gives an overall limit of 33 000 ms; each pass waits at most 1000 ms on
		// stateEvent, so the loop ends as soon as the worker moves state away from 1.
		long LOOP_MAX_TIMES = 66;
		long t1 = 0, t2 = 0, t3 = 0;
		t1 = new Date().getTime();
		t2 = 0;

		synchronized (stateLock)
		{
			t3 = state;
		}
		while (true)
		{

			// 是否检测循环超时
			t2 = new Date().getTime();
			if ((t2 - t1) >= (LOOP_MAX_TIMES * 500))
				break;

			// 判断状态
			synchronized (stateLock)
			{
				t3 = state;
			}
			// Leaving 1 means the worker reached 2 (connected, and registered when a register
			// string is set), 3 (finishConnect failed) or 0 (worker ended).
			if (t3 != 1)
				break;

			// 等待
			stateEvent.waitEvent(1000);

		}

		// Any result other than 2, including a timeout still in state 1, runs stop(); state is
		// then read again, so the caller gets the value after cleanup, normally 0.
		if (t3 != 2)
		{
			logger.debug("connection " + remoteIp + ":" + remotePort + " fail." + " state = " + t3 + ".");
			this.stop();
		}
		else
		{
			logger.debug("connection " + remoteIp + ":" + remotePort + " succeed." + " state = " + t3 + ".");
		}
		synchronized (stateLock)
		{
			t3 = state;
		}
		return (int) t3;
	}

	/**
	 * 启动线程，用于通讯
	 * @return 状态
	 */
	private int beginRun2()
	{

		int nRet = 0;

		// 1、检查是否能够启动
		if (this.isAlive())
		{
			logger.debug("beginRun failed.because isAlive.");
			return -2;
		}
		synchronized (stateLock)
		{
			// A pending exit request blocks a restart until onClose() or stop() clears prepareExit.
			if (prepareExit)
			{
				logger.debug("beginRun failed.because prepareExit.");
				return -3;
			}
			// Server mode also passes through state 1 here before being raised to 2 below or in
			// onRegister().
			state = 1;
			stateEvent.setEvent();
		}

		// 2、打开选择器
		try
		{
			// A fresh selector for each run; run() registers the channel with it, and stop() or
			// onClose() close it.
			selector = Selector.open();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			logger.debug("beginRun failed. IOException:[" + e1.toString() + "]");
			return -1;
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			logger.debug("beginRun failed. Exception:[" + e2.toString() + "]");
			return -1;
		}

		// 3、启动处理线程，用于通讯
		thread = new Thread(this); // 创建线程
		thread.start();

		// 4、服务器端启动放到这里，如果是主动连接，放到onConnected()处理
		if ((this.mode == 2) && ((registerString == null) || (registerString.equals(""))))
		{
			synchronized (stateLock)
			{
				state = 2;
				stateEvent.setEvent();
			}
		}

		return nRet;
	}

	/**
	 * 连接通讯的线程处理
	 */
	@Override
	public void run()
	{

		// Socket已经连接，接收消息
		String endStr = "";
		int selectCount = 0;
		SelectionKey sk = null;
		boolean exitFlag = false;

		SocketChannel tmpSocketChannel = null;
		boolean tmpState = false;
		int tmpI = 0;
		boolean chkRet = false;

		// Time of the last heartbeat sent; it and both receive timestamps start now, so every
		// timeout counts from worker start.
		long checkHrtBt = 0;
		checkHrtBt = System.currentTimeMillis();
		lastHeartBeatOkTime = new Date().getTime();
		lastRecvTime = new Date().getTime();

		// 1、获得远程IP和端口号
		try
		{

			// 1.1、获得变量信息
			synchronized (socketLock)
			{
				// An already connected channel only needs OP_READ; a pending connect also asks for
				// OP_CONNECT so the selector reports when the handshake can be finished.
				if (socket.isConnected())
				{
					remoteIp = socket.socket().getInetAddress().getHostAddress();
					remotePort = socket.socket().getPort();
					localIp = socket.socket().getLocalAddress().getHostName();
					localPort = socket.socket().getLocalPort();
					endStr = localIp + "[" + localPort + "]";
					endStr += " <--> ";
					endStr += remoteIp + "[" + remotePort + "]";
					tmpI = SelectionKey.OP_READ;
				}
				else
				{
					localIp = socket.socket().getLocalAddress().getHostName();
					localPort = socket.socket().getLocalPort();
					endStr = localIp + "[" + localPort + "]";
					endStr += " <--> ";
					endStr += remoteIp + "[" + remotePort + "]";
					tmpI = SelectionKey.OP_READ | SelectionKey.OP_CONNECT;
				}
			}
			endStr = "(" + endStr + ")";
			// An empty name is replaced by the endpoint text built above, in the form
			// "(local[port] <--> remote[port])".
			if (getName().equals(""))
				setName(endStr);
			logger.debug("SocketConnection[" + name + "][" + endStr + "] begin run....");

			// 1.2、注册SELECTOR的读取动作
			try
			{
				synchronized (socketLock)
				{
					// A failed registration is only logged; the loop still runs, and it can then
					// only end through the idle checks or prepareExit.
					socket.register(selector, tmpI);
				}
			}
			catch (ClosedChannelException e5)
			{
				e5.printStackTrace();
				logger.debug("SocketConnection[" + getName() + "] ClosedChannelException is [" + e5.toString() + "].");
			}
			catch (Exception e6)
			{
				e6.printStackTrace();
				logger.error("SocketConnection[" + getName() + "] Exception is [" + e6.toString() + "].");
			}

			// 1.3、读取变量信息
			synchronized (stateLock)
			{
				exitFlag = prepareExit;
			}
			selectCount = 0;

			// Releases the executeOpt permit; setEventForSyncOpt() caps it at maxOptCount, so this
			// extra release cannot raise it above 1.
			this.setEventForSyncOpt();

			// 2、循环处理
			while (!exitFlag)
			{

				try
				{
					// Waits at most 500 ms, which bounds how late prepareExit and the idle checks
					// are seen; if select throws, selectCount keeps the value from the previous
					// pass.
					selectCount = selector.select(500);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					logger.debug("SocketConnection[" + getName() + "] evtSelector IOException is [" + e.toString()
							+ "].");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					logger.error("SocketConnection[" + getName() + "] evtSelector Exception is [" + e.toString() + "].");
				}

				// 0、发生错误
				if (selectCount < 0)
					break;
				// 0、超时等待事件的处理
				else if (selectCount == 0)
				{

					// 检查socket的isOpen()标志，链路已关闭则退出
					synchronized (socketLock)
					{
						// A closed channel ends the loop even when no timeout or exit request
						// applies.
						chkRet = socket.isOpen();
					}
					synchronized (stateLock)
					{
						tmpI = state;
					}
					if (chkRet == false)
						break;

					// 超时处理
					if (tmpI == 2)
					{
						if ((heartBeatTime > 0) && ((System.currentTimeMillis() - checkHrtBt) > heartBeatTime))
						{
							sendHeartBeatMsg();
							checkHrtBt = System.currentTimeMillis();
						}

						if ((heartBeatTime > 0) && (heartBeatOkString != null) && (!heartBeatOkString.equals(""))
								&& ((new Date().getTime() - lastHeartBeatOkTime) >= (3 * heartBeatTime)))
						{
							logger.debug("SocketConnection[" + getName() + "] recive heartBeatOkString timeout((3 * "
									+ heartBeatTime + ")<" + (new Date().getTime() - lastHeartBeatOkTime) + ").");
							break;
						}

						// Example: maxTimeOfNoMsg 60 000 ends the link after a minute without any
						// non-empty read.
						if ((maxTimeOfNoMsg > 0) && ((new Date().getTime() - lastRecvTime) >= maxTimeOfNoMsg))
						{
							logger.debug("SocketConnection[" + getName() + "] recive message timeout."
									+ (new Date().getTime() - lastRecvTime) + "ms.");
							break;
						}

						// onIdle() flushes bytes queued by putSendMsg(); a negative return ends
						// the link, though the version here always returns 0.
						if (onIdle() < 0)
							break;
					}

					// 读取变量信息
					synchronized (stateLock)
					{
						exitFlag = prepareExit;
					}
					continue;

				}
				// 远程主机发来消息
				else
				{
					Set readyKeys = selector.selectedKeys();
					Iterator ri = readyKeys.iterator();
					int nRet = 0, tnRet = 0;
					while (ri.hasNext())
					{

						sk = (SelectionKey) ri.next();
						// Each key is removed from the selected set as it is handled so the next
						// select does not report it again.
						ri.remove();

						if (!sk.isValid())
						{
							logger.debug("SocketConnection[" + getName() + "] SelectionKey isValid." + "state = "
									+ state + ".");
							continue;
						}

						if (sk.isReadable())
						{

							logger.debug("SocketConnection[" + getName() + "] SelectionKey isReadable." + "state = " + state
									+ ".");
							
							// Holding this and then bufferLock keeps readFromSocket() and
							// dealMsg() from running alongside synchronized methods such as
							// clearSocketBuffer() or sendDataAfterClearBuffer().
							synchronized(this)
							{
								logger.debug("SocketConnection1[" + getName() + "] SelectionKey isReadable." + "state = " + state
										+ ".");

								synchronized (bufferLock)
								{
	
									logger.debug("SocketConnection2[" + getName() + "] SelectionKey isReadable." + "state = " + state
											+ ".");

									tnRet = 0;
									tnRet = readFromSocket();
	
									if (tnRet < 0)
									{
										// A negative read (end of stream or a caught exception)
										// ends the loop; a read of 0 adds nothing.
										exitFlag = true;
										break;
									}
									else
									{
	
										// nRet sums reads across the keys of this batch, so
										// dealMsg() runs for each readable key once any bytes
										// arrived.
										nRet += tnRet;
	
										if (nRet > 0)
										{
											tnRet = 0;
											try
											{
												// In this class dealMsg() logs the stored bytes and
												// clears recvBuffer, so rcvByteMsg() only sees bytes
												// that dealMsg() has not yet cleared; strBuffer
												// keeps its text.
												tnRet = dealMsg();
												logger.debug("SocketConnection[" + getName() + "] dealMsg() return " + tnRet
														+ ".");
												if (tnRet < 0)
												{
													exitFlag = true;
													break;
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
												logger.debug("dealMsg() Exception is [" + e.toString() + "].");
												exitFlag = true;
												break;
											}
	
										}
										
									}
	
								}//synchronized (bufferLock)

							}//synchronized(this)

						}
						else if (sk.isConnectable())
						{

							logger.debug("SocketConnection[" + getName() + "] evtSelector isConnectable.");

							synchronized (socketLock)
							{
								chkRet = socket.isConnectionPending();
								tmpState = socket.isConnected();
								tmpSocketChannel = (SocketChannel) sk.channel();
							}
							// A channel that already reports connected goes straight to state 2
							// without onConnected(), so no register string is sent on this path.
							if (tmpState == true)
							{
								synchronized (stateLock)
								{
									state = 2;
									stateEvent.setEvent();
								}
								logger.debug("SocketConnection[" + getName() + "] isConnected.");
							}
							else if (chkRet == true)
							{
								logger.debug("SocketConnection[" + getName() + "] isConnectionPending.");
								try
								{
									chkRet = tmpSocketChannel.isConnectionPending();
									if (!chkRet)
										continue;
									// finishConnect() false means the handshake is still pending;
									// the key fires again on a later select.
									chkRet = tmpSocketChannel.finishConnect();
									if (!chkRet)
									{
										logger.debug("SocketConnection[" + getName() + "] finish connecting fail.");
										continue;
									}
									else
									{
										// 记录连接时间
										// ServerSocketChannel：
										// 在调用完accept后ServerSocketChannel即已连接
										// SocketChannel：
										// 在调用完本结束连接方法后才已连接
										startTime = new Date().getTime();
										logger.debug("SocketConnection[" + getName()
												+ "] finish connecting successfully.");
										try
										{
											synchronized (socketLock)
											{
												// The endpoint text is rebuilt for logging; server
												// mode uses the peer's host name, active mode the
												// configured address.
												if ((socket.socket().getInetAddress() != null)
														&& (socket.socket().getPort() > 0))
												{
													endStr = socket.socket().getLocalAddress().getHostName() + "[" + socket.socket().getLocalPort() + "]";
													endStr += " <--> ";
													if (mode == 2)
													{
														endStr += socket.socket().getInetAddress().getHostName() + "[" + socket.socket().getPort() + "]";
													}
													else
													{
														endStr += this.getRemoteIp() + "[" + this.getRemotePort() + "]";
													}
													endStr = "(" + endStr + ")";
												}
											}
											synchronized (socketLock)
											{
												// The selector is replaced by a new one with only
												// OP_READ interest, which drops OP_CONNECT; later
												// selects use the new selector.
												selector.close();
												selector = Selector.open();
												tmpSocketChannel.register(selector, SelectionKey.OP_READ);
											}
											// Sends the register string, or sets state 2 when none
											// is configured; a negative result ends the link.
											tnRet = onConnected();
											if (tnRet < 0)
											{
												exitFlag = true;
												break;
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
											exitFlag = true;
											break;
										}
									}
								}
								catch (Exception e)
								{
									logger.debug("SocketConnection[" + getName() + "] finish connecting Exception is ["
											+ e.toString() + "].");
									synchronized (stateLock)
									{
										// State 3 tells connection() the connect failed, and it
										// then calls stop().
										state = 3;
										exitFlag = true;
										stateEvent.setEvent();
									}
									continue;
								}
							}
							else
							{
								logger.debug("SocketConnection[" + getName() + "] state in dispute.");
								continue;
							}
						}
						else if (sk.isWritable())
						{
							logger.debug("SocketConnection[" + getName() + "] evtSelector isWritable.");
						}
						else if (sk.isValid())
						{
							logger.debug("SocketConnection[" + getName() + "] evtSelector isValid.");
						}
						else
						{
							logger.debug("SocketConnection[" + getName() + "] evtSelector[" + sk + "].");
						}

					}

					// prepareExit is read again after each batch unless a handler already chose to
					// exit.
					if (!exitFlag)
					{
						synchronized (stateLock)
						{
							exitFlag = prepareExit;
						}
					}
					continue;
				}

			}

			// 3、收尾处理
			// 3.1、设置线程停止标志
			synchronized (stateLock)
			{
				// Set before onClose() so beginRun2() and waiters treat the thread as ending;
				// onClose() clears it again.
				prepareExit = true;
				stateEvent.setEvent();
			}

			// 3.2、退出
			logger.debug("SocketConnection[" + getName() + "][" + endStr + "] run().while() end.");

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			logger.error("SocketConnection[" + getName() + "][" + endStr + "] run() Exception:" + ex.toString());
		}

		// 关闭链路
		this.onClose();
		logger.debug("SocketConnection[" + getName() + "][" + endStr + "] run() return.");
		
	}

	/**
	 * onConnected，当主动连接真正连接成功时被调用
	 * @return 状态，0：成功
	 */
	protected synchronized int onConnected()
	{
		// With a register string the state stays 1 until readFromSocket() matches registerOkString
		// and sets 2.
		if ((registerString != null) && (!registerString.equals("")))
		{
			this.sendMsg(registerString.getBytes());
		}
		else
		{
			// 主动连接且无需注册时，在这里置为已连接
			synchronized (stateLock)
			{
				state = 2;
				stateEvent.setEvent();
			}
		}
		return 0;
	}

	/**
	 * onRegister
	 * @return 状态，0：成功；小于0：失败
	 */
	protected synchronized int onRegister()
	{
		// Only server mode acts: it marks the link connected and answers with registerOkString. In
		// active mode this returns 0 without changes. registerOkString must then be non-null,
		// because readFromSocket() turns the exception from getBytes() on null into -1 and ends
		// the link.
		if (this.mode == 2)
		{
			synchronized (stateLock)
			{
				state = 2;
				stateEvent.setEvent();
			}
			this.sendMsg(registerOkString.getBytes());
		}
		return 0;
	}

	/**
	 * onIdle，根据需要实现空闲时间时调用的方法
	 * @return 状态，0：成功；小于0：失败
	 */
	protected synchronized int onIdle()
	{
		synchronized (sendBufferLock)
		{
			try
			{
				byte[] tmpByte;
				int tmpPos;
				// The position is the count of queued bytes; they are copied out, the buffer is
				// cleared, and the copy goes to sendMsg(). Failures are only printed and the
				// result is always 0.
				tmpPos = sendBuffer.position();
				if (tmpPos <= 0)
					return 0;
				tmpByte = new byte[tmpPos]; 
				sendBuffer.position(0);
				sendBuffer.get(tmpByte, 0, tmpPos);
				sendBuffer.clear();
				this.sendMsg(tmpByte);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * onClose
	 * 根据需要实现关闭链路时调用的方法
	 */
	protected synchronized void onClose()
	{

		// Fixes the end time so getKeepTime() stops growing.
		endTime = new Date().getTime();

		synchronized (socketLock)
		{
			// The selector is only closed inside this branch, so it stays open when the socket was
			// already null.
			if (socket != null)
			{
				{
					try
					{
						selector.close();
					}
					catch (Exception ex1)
					{
						ex1.printStackTrace();
					}
					selector = null;
				}

				try
				{
					socket.close();
				}
				catch (Exception ex2)
				{
					ex2.printStackTrace();
				}
				socket = null;
			}
		}

		this.clearBuffer();

		synchronized (stateLock)
		{
			state = 0;
			prepareExit = false;
			try
			{
				// notifyAll wakes threads waiting on stateLock's monitor in addition to
				// stateEvent's waiters.
				stateLock.notifyAll();
				stateEvent.setEvent();
			}
			catch (Exception ex3)
			{
				ex3.printStackTrace();
			}
		}

	}

	/**
	 * 向远程主机发送的心跳消息
	 * @return 返回发送的字节数
	 */
	protected synchronized int sendHeartBeatMsg()
	{
		// Returns 0 when no heartbeat string is configured, else the result of sendMsg().
		if ((heartBeatString != null) && (!heartBeatString.equals("")))
		{
			return this.sendMsg(heartBeatString.getBytes());
		}
		return 0;
	}

	/**
	 * 向远程主机发送注册消息
	 * @return 返回发送的字节数
	 */
	protected synchronized int sendRegisterString()
	{
		if ((registerString != null) && (!registerString.equals("")))
		{
			return this.sendMsg(registerString.getBytes());
		}
		return 0;
	}

	/**
	 * Socket是否处于连接上的状态
	 * @return 布尔值，true：连接；false：断开
	 */
	public boolean isConnected()
	{
		int tmpI = 0;
		synchronized (stateLock)
		{
			tmpI = state;
		}
		// Only state 2 counts; state 1 (connecting or waiting for the register reply) reports
		// false.
		if (tmpI == 2)
		{
			return true;
		}

		return false;
	}

	/**
	 * 线程是否处于活动中状态
	 * @return 布尔值，true：是；false：否
	 */
	public synchronized boolean isAlive()
	{
		// Null before the first start; afterwards it reflects the last thread created, which may
		// have ended.
		if (thread == null)
			return false;
		return thread.isAlive();
	}

	/**
	 * 在SendBuffer中堆积要发送的字节信息
	 * @param msg 字节数组,要发送的信息
	 */
	protected void putSendMsg(byte[] msg)
	{
		// A null message is ignored; queued bytes leave only when onIdle() runs on an idle tick in
		// state 2.
		if (msg == null)
		{
			return;
		}
		else
		{
			synchronized (sendBufferLock)
			{
				try
				{
					ByteBuffer tmpBytebuffer;
					int tmpPos = 0;
					// Growing example: position 10, capacity 10 and a 5-byte message give a new
					// buffer of 10 + 5 + 1024 = 1039 bytes, the 10 old bytes copied in, and the
					// message written at 10, leaving position 15.
					tmpPos = sendBuffer.position();
					// 新增加长度比现有空间大，需要重新配置空间
					if ((sendBuffer.capacity() - tmpPos) < msg.length)
					{
						// 重新分配空间
						tmpBytebuffer = ByteBuffer.allocate(tmpPos + msg.length + 1024);
						tmpBytebuffer.clear();
						sendBuffer.flip();
						tmpBytebuffer.put(sendBuffer);
						sendBuffer.clear();
						sendBuffer = tmpBytebuffer;
					}
					// 放入要发送的数据
					sendBuffer.position(tmpPos);
					// The limit is reset to capacity so put() can use the whole free space after
					// the flip and copy above.
					sendBuffer.limit(sendBuffer.capacity());
					sendBuffer.put(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发送字节的信息
	 * @param msg 字节数组,要发送的信息
	 * @return 最后一次写出的字节数，小于0：失败
	 */
	protected int sendMsg(byte[] msg)
	{
		int nBytes = 0;
		int typeException = 0;
		ByteBuffer byteBuffer;
		int nextBytes = 0;
		int tmpBytesLen = 0;

		if (msg == null)
			return 0;

		nextBytes = 0;
		tmpBytesLen = msg.length;

		// 出错时候返回负值
		try
		{

			synchronized (socketLock)
			{

				// No channel or no connection gives -1 at once; this early return does not touch
				// prepareExit.
				if ((socket == null) || (!socket.isConnected()))
				{
					logger.debug("SocketConnection[" + name + "] write:\r\n" + bytesToHexString(msg) + "\r\n" + "return "
							+ tmpBytesLen + ",nBytes = 0" + ",typeException = 0" + ".");
					nBytes = -1;
					return nBytes;
				}
				// A non-blocking write may send only part of the data, so the loop writes the
				// remaining slice until every byte is out. The value returned is the count of the
				// last write, not the total: 100 bytes sent as 60 then 40 return 40.
				while (nextBytes < tmpBytesLen)
				{
					if (nBytes < 0)
						break;
					byteBuffer = ByteBuffer.allocate(msg.length - nextBytes);
					byteBuffer = ByteBuffer.wrap(msg, nextBytes, msg.length - nextBytes);
					nBytes = socket.write(byteBuffer);
					nextBytes += nBytes;
				}
			}
		}
		catch (IOException ex1)
		{
			// An IOException returns -1 right away, before the block below that sets prepareExit.
			nBytes = -1;
			ex1.printStackTrace();
			return nBytes;
		}
		catch (NotYetConnectedException ex2)
		{
			typeException = -2;
			ex2.printStackTrace();
		}
		catch (Exception ex3)
		{
			typeException = -3;
			ex3.printStackTrace();
		}

		// A negative count or a caught runtime exception sets prepareExit, which makes the worker
		// end the link.
		if ((nBytes < 0) || (typeException < 0))
		{
			synchronized (stateLock)
			{
				prepareExit = true;
				stateEvent.setEvent();
			}
		}
		logger.debug("SocketConnection[" + name + "] write:\r\n" + bytesToHexString(msg) + "\r\n" + "return "
				+ tmpBytesLen + ",nBytes = " + nBytes + ",typeException = " + typeException + ".");

		return nBytes;

	}

	/**
	 * 处理接收完毕的字节
	 * 在该方法被调用之前，消息必须全部到齐
	 * @return 状态，大于等于0，成功；小于0，失败
	 */
	protected synchronized int dealMsg()
	{

		byte[] tmpBuf;
		String tmpString;
		// Copies every stored byte, from offset 0 up to the current position.
		tmpBuf = this.getBytesFromBuffer(0);

		tmpString = new String(tmpBuf);
		logger.debug("dealMsg[" + tmpString + "].");

		recvBuffer.clear();

		// Once strBuffer passes 10 240 000 characters the first 5 120 000 are removed, so text
		// never drained by a reader cannot grow without bound.
		if (this.strBuffer.length() > (1024 * 1000 * 10))
		{
			this.strBuffer.delete(0, (1024 * 1000 * 5));
		}

		return 0;
	}

	/**
	 * 从远程主机读取信息，放入缓冲区中。
	 * 选择器有Read事件时调用该函数
	 * @return 状态，大于等于0，成功；小于0，失败
	 */
	private synchronized int readFromSocket()
	{

		String tmpStr2;
		byte[] tmpByte;
		int nBytes = 0;
		int nTempPos = 0;
		boolean tmpBoolean = false;
		ByteBuffer tmpByteBuffer;

		tmpStr2 = "";
		nBytes = 0;
		nTempPos = 0;
		tmpBoolean = false;
		tmpByte = new byte[0];
		// At most 1024 bytes per call; larger arrivals take several select rounds.
		tmpByteBuffer = ByteBuffer.allocate(1024);

		try
		{

			tmpByteBuffer.clear();
			// 锁定
			synchronized (socketLock)
			{
				if (socket != null)
				{
					// With no socket nBytes stays 0, so the call returns 0 and nothing is stored.
					nBytes = socket.read(tmpByteBuffer);
				}
			}
			
			// 0 is passed back without effect; -1 (end of stream) makes run() end the loop.
			if (nBytes <= 0)
			{
				logger.debug("SocketConnection[" + getName() + "] read() return " + nBytes + ".");
				return nBytes;
			}
			else
			{
				// 记录上一次收到消息的时间
				lastRecvTime = new Date().getTime();
			}

			tmpByteBuffer.flip();
			tmpByte = new byte[nBytes];
			tmpByteBuffer.get(tmpByte, 0, nBytes);
			logger.debug("SocketConnection[" + getName() + "] read() return " + nBytes + ":\r\n"
					+ bytesToHexString(tmpByte) + "\r\n");

			// 放入接收到的命令数据
			nTempPos = recvBuffer.position();
			// Grows the receive buffer to exactly what is needed plus 20 bytes, keeping the stored
			// bytes.
			if ((recvBuffer.capacity() - nTempPos) < nBytes)
			{
				tmpByteBuffer = ByteBuffer.allocate(nTempPos + nBytes + 20);
				tmpByteBuffer.clear();
				recvBuffer.flip();
				tmpByteBuffer.put(recvBuffer);
				recvBuffer.clear();
				recvBuffer = tmpByteBuffer;
			}
			tmpStr2 = new String(tmpByte);

			// register 在此处检查，收到registerString用来返回 其余都在dealMsg()里处理
			if ((registerString != null) && (!registerString.equals("")))
			{

				// 检查是否是注册通过的回复串
				if ((registerOkString != null) && (!registerOkString.equals(""))
						&& (compareBytes(registerOkString.getBytes(), tmpByte) == 0))
				{
					synchronized (stateLock)
					{
						this.state = 2;
						stateEvent.setEvent();
						return nBytes;
					}
				}

				// 检查是否是注册没有通过的回复串
				if ((registerFailString != null) && (!registerFailString.equals(""))
						&& (compareBytes(registerFailString.getBytes(), tmpByte) == 0))
				{
					synchronized (stateLock)
					{
						// A rejected registration raises state to 2 but also sets prepareExit, so
						// the worker ends the link.
						this.state = 2;
						prepareExit = true;
						stateEvent.setEvent();
						return nBytes;
					}
				}

				// 接受到注册信息的处理
				if (compareBytes(registerString.getBytes(), tmpByte) == 0)
				{
					// The peer's register string goes to onRegister(); on success this chunk is
					// not returned early and is stored below like ordinary data.
					tmpBoolean = onRegister() >= 0;
					if (!tmpBoolean)
					{
						synchronized (stateLock)
						{
							prepareExit = true;
							stateEvent.setEvent();
							return nBytes;
						}

					}
				}

			}

			// 收到心跳请求且自身不主动发送心跳时，回复心跳应答
			if ((heartBeatString != null) && (!heartBeatString.equals(""))
					&& (compareBytes(heartBeatString.getBytes(), tmpByte) == 0))
			{
				// 心跳回复
				if ((heartBeatOkString != null) && (!heartBeatOkString.equals("")) && (this.heartBeatTime <= 0))
				{
					this.sendMsg(heartBeatOkString.getBytes());
					return 0;
				}
			}

			// 心跳回复的处理
			if ((heartBeatOkString != null) && (!heartBeatOkString.equals(""))
					&& (compareBytes(heartBeatOkString.getBytes(), tmpByte) == 0))
			{
				// A heartbeat reply only refreshes the timestamp checked by the 3-interval timeout
				// and is not stored.
				lastHeartBeatOkTime = new Date().getTime();
				return 0;
			}

			// 继续添加对已经收到消息进行处理
			recvBuffer.position(nTempPos);
			recvBuffer.limit(recvBuffer.capacity());
			recvBuffer.put(tmpByte);
			this.strBuffer.append(tmpStr2);
			// Wakes a caller blocked in rcvStrMsg() or rcvByteMsg().
			recvEvent.setEvent();

			return nBytes;

		}
		catch (Exception ex)
		{
			logger.debug("SocketConnection[" + getName() + "] rcvMsg Exception is [" + ex.toString() + "].");
			return -1;
		}

	}

	/**
	 * 比较字节数组，返回顺序差异
	 * @param source
	 * @param goal
	 * @return 返回值 -1：source < goal；0：相等；1：source > goal
	 */
	protected int compareBytes(byte[] source, byte[] goal)
	{
		int isource = 0;
		int igoal = 0;
		int iI = 0;
		isource = source.length;
		igoal = goal.length;
		// Compares signed bytes in order and returns at the first difference; when one array is a
		// prefix of the other, the shorter is smaller. Example: {1,2} against {1,2,3} gives -1.
		for (iI = 0; (iI < isource) && (iI < igoal); iI++)
		{
			if (source[iI] < goal[iI])
			{
				return -1;
			}
			else if (source[iI] > goal[iI])
			{
				return 1;
			}
		}
		if (isource < igoal)
		{
			return -1;
		}
		else if (isource > igoal)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * 将Byte数组按16进行显示
	 * @param bytes
	 * @return String
	 */
	protected String bytesToHexString(byte[] bytes)
	{
		String stmp = "";
		StringBuffer sb = new StringBuffer();
		int iLeng = 0;

		try
		{
			for (int n = 0; n < bytes.length; n++)
			{
				// Integer.toHexString() of a negative byte gives eight digits, so only the last
				// two characters are kept: -1 yields "ff" and 10 yields "0a". An extra gap follows
				// the 8th byte and a line break the 16th.
				stmp = "0" + Integer.toHexString(bytes[n]);
				sb.append(stmp.substring(stmp.length() - 2));
				sb.append(" ");
				iLeng++;
				if (iLeng == 8)
					sb.append("  ");
				if (iLeng == 16)
				{
					sb.append("\r\n");
					iLeng = 0;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return sb.toString();

	}

	/**
	 * 清除与该链路中的缓存
	 * @return 返回值：0
	 */
	protected int clearBuffer()
	{

		synchronized (bufferLock)
		{
			try
			{
				// Clears both the text view and the byte view of received data.
				strBuffer.delete(0, strBuffer.length());
				recvBuffer.clear();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return 0;

	}

	public int clearStringBuffer()
	{

		synchronized (bufferLock)
		{
			try
			{
				// Clears only the text view; bytes in recvBuffer stay for rcvByteMsg().
				strBuffer.delete(0, strBuffer.length());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return 0;

	}

	public synchronized void clearSocketBuffer()
	{
		// Being synchronized, this waits until the worker has finished its current read and
		// dealMsg() pass.
		clearBuffer();
	}

	/**
	 * 删除与该链路中的缓存中指定的字符串
	 * 找到第一个匹配的字符串后就退出了
	 * @param tmpStr
	 * @return 大于等于0，成功；-1，失败
	 */
	protected int deleteStringBuffer(String tmpStr)
	{

		if ((tmpStr == null) || (tmpStr.equals("")))
			return -1;

		synchronized (bufferLock)
		{
			try
			{
				// Removes only the first occurrence; the result is 0 for any non-empty argument,
				// whether or not text was removed.
				strBuffer.delete(strBuffer.indexOf(tmpStr), strBuffer.indexOf(tmpStr) + tmpStr.length());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return 0;

	}

	/**
	 * 删除与该链路中的缓存中若干字节
	 * 其实就是把前start个字节和从start开始的(len)个字节之后的字节
	 * 重新组合成一个链，被去掉的字节被删除
	 * @param start 开始位置
	 * @param len 删除的字节数
	 * @return 0：成功；-1：失败
	 */
	protected int deleteBuffer(int start, int len)
	{

		int ibuf = 0;
		byte[] buf1, buf2;

		// Range check against the stored length: start + len may not exceed it. Example: 10 bytes
		// stored, start 2, len 3 keeps bytes 0–1 and 5–9, leaving 7.
		if ((start < 0) || (len < 0) || ((start + len) > getLengthOfBuffer()))
		{
			return -1;
		}

		synchronized (bufferLock)
		{

			ibuf = getLengthOfBuffer();
			try
			{
				buf1 = new byte[start];
				recvBuffer.position(0);
				recvBuffer.get(buf1, 0, start);
				buf2 = new byte[ibuf - start - len];
				recvBuffer.position((start + len));
				recvBuffer.get(buf2, 0, (ibuf - start - len));
				recvBuffer.clear();
				recvBuffer.put(buf1);
				recvBuffer.put(buf2);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return 0;

	}

	/**
	 * 获得与该链路中缓存内字节的长度
	 * @return 字节数
	 */
	protected int getLengthOfBuffer()
	{

		synchronized (bufferLock)
		{
			try
			{
				// The position is the count of stored bytes, since data is always written from
				// offset 0.
				return recvBuffer.position();
			}
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
				return 0;
			}
		}

	}

	/**
	 * 获得与该链路中缓存内从某一位置起所有字节
	 * @param miniNumberPos 开始位置
	 * @return 字节数组
	 */
	protected byte[] getBytesFromBuffer(int miniNumberPos)
	{
		synchronized (bufferLock)
		{
			// The stored length is passed as the count argument, so a start of 0 returns
			// everything stored.
			return this.getBytesFromBuffer(miniNumberPos, recvBuffer.position());
		}

	}

	/**
	 * 获得与该链路中缓存内从某一位置起的若干字节
	 * @param miniNumberPos 开始位置
	 * @param maxNumberPos 字符长度
	 * @return 字节数组
	 */
	protected byte[] getBytesFromBuffer(int miniNumberPos, int maxNumberPos)
	{

		byte[] buf;
		int i = 0;

		synchronized (bufferLock)
		{

			if (miniNumberPos < 0)
				miniNumberPos = 0;
			if (maxNumberPos < 0)
				maxNumberPos = 0;

			// maxNumberPos is used as a byte count: the call copies that many bytes from
			// miniNumberPos and restores the position. If the copy fails, the array comes back
			// zero-filled at the requested size.
			buf = new byte[maxNumberPos];
			try
			{
				i = recvBuffer.position();
				recvBuffer.position(miniNumberPos);
				recvBuffer.get(buf, 0, maxNumberPos);
				recvBuffer.position(i);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

		return buf;

	}

	/**
	 * 从远程主机接收字符串信息，带超时时间，如果在规定的时间内没有接收到所对应的字符串，则超时返回。
	 * @param tmpBuf 接收字符串信息
	 * @param timeout 超时时间
	 * @return 字符串长度，大于等于0：成功；-1：链路断开；-2，失败
	 */
	protected int rcvStrMsg(StringBuffer tmpBuf, int timeout)
	{

		int tmpI = 0;

		synchronized (connectLock)
		{

			// 1、检查链路是否已连接
			if (!this.isConnected())
				return -1;

			try
			{

				// 2、看buffer里是否有消息
				synchronized (bufferLock)
				{
					// Waiting text is moved into tmpBuf at once; the result is tmpBuf's whole
					// length, including text the caller already had there.
					if (strBuffer.length() > 0)
					{
						tmpBuf.append(strBuffer.toString());
						strBuffer.delete(0, strBuffer.length());
						return tmpBuf.length();
					}
				}

				// 3、等待消息
				tmpI = recvEvent.waitEvent(timeout);
				// A negative result from waitEvent() is treated as nothing arrived and returns 0.
				if (tmpI < 0)
					return 0;

				// 4、返回消息
				synchronized (bufferLock)
				{
					tmpBuf.append(strBuffer.toString());
					strBuffer.delete(0, strBuffer.length());
					tmpI = tmpBuf.length();
				}
				return tmpI;

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return -2;
			}

		}

	}

	/**
	 * 从远程主机接收字节信息，带超时时间，如果在规定的时间内没有接收到所对应的字节，则超时返回。
	 * @param tmpByteBuffer 接收字节信息
	 * @param timeout 超时时间
	 * @return 字节长度，大于等于0：成功；-1：链路断开；-2，失败
	 */
	protected int rcvByteMsg(ByteBuffer tmpByteBuffer, int timeout)
	{

		int tmpI = 0;
		int tmpI2 = 0;

		synchronized (connectLock)
		{

			// 1、检查链路是否已连接
			if (!this.isConnected())
				return -1;

			try
			{

				// 2、看buffer里是否有消息
				synchronized (bufferLock)
				{
					// Copies the smaller of the caller's free space and the stored count, then
					// deletes those bytes from recvBuffer. Example: 256 bytes free and 300 stored
					// copy 256 and leave 44. The result is the caller buffer's position, not the
					// count copied.
					if (recvBuffer.position() > 0)
					{
						if ((tmpByteBuffer.capacity() - tmpByteBuffer.position()) < recvBuffer.position())
						{
							tmpI = (tmpByteBuffer.capacity() - tmpByteBuffer.position());
						}
						else
						{
							tmpI = recvBuffer.position();
						}
						tmpByteBuffer.put(this.getBytesFromBuffer(0, tmpI));
						this.deleteBuffer(0, tmpI);
						return tmpByteBuffer.position();
					}
				}

				// 3、等待消息
				tmpI = recvEvent.waitEvent(timeout);
				if (tmpI < 0)
					return 0;

				// 4、返回消息
				synchronized (bufferLock)
				{
					// The event may fire with nothing left to copy, for instance after dealMsg()
					// cleared recvBuffer; that case returns 0.
					if (recvBuffer.position() <= 0)
						return 0;
					if ((tmpByteBuffer.capacity() - tmpByteBuffer.position()) < recvBuffer.position())
					{
						tmpI2 = tmpByteBuffer.capacity() - tmpByteBuffer.position();
					}
					else
					{
						tmpI2 = recvBuffer.position();
					}
					tmpByteBuffer.put(this.getBytesFromBuffer(0, tmpI2));
					this.deleteBuffer(0, tmpI2);
					tmpI2 = tmpByteBuffer.position();
				}
				return tmpI2;

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return -2;
			}

		}

	}

	/**
	 * 发送信息
	 * @param tmpStr 要发送的信息
	 * @return 大于等于0，成功；-1，失败
	 */
	public int send(String tmpStr)
	{
		// Encodes with the platform default charset and writes directly, without queueing.
		return this.sendMsg(tmpStr.getBytes());
	}

	/**
	 * 清空链路的接收缓存后发送信息
	 * @return 发送的字节数
	 */
	public synchronized int sendDataAfterClearBuffer(String str)
	{
		// Clearing first means the next receive sees only data that arrives after this send.
		clearBuffer();
		return this.sendMsg(str.getBytes());
	}

	/**
	 * 执行针对远程主机的操作，带超时时参数
	 * @param msg 要发送的字节信息
	 * @param timeout 超时时间
	 * @return 一个属性列表，包含属性returnCode
	 */
	protected Map executeOpt(byte[] msg, int timeout)
	{

		Properties property = new Properties();
		int nRet = 0;

		// Takes the single operation permit (waiting up to timeout), sends, and releases it; no
		// reply is awaited. returnCode holds sendMsg()'s result as text, or "-1" when no permit
		// was obtained in time.
		if (this.waitEventForSyncOpt(timeout) >= 0)
		{
			nRet = sendMsg(msg);
			property.setProperty("returnCode", nRet + "");
			this.setEventForSyncOpt();
		}
		else
		{
			property.setProperty("returnCode", "-1");
		}
		return property;

	}

	/**
	 * 接收远程主机发来的字符串数据，带超时时间
	 * @param resultString 发生的接收字节数据
	 * @param timeout 超时时间
	 * @return 返回包括和不包括起始字符串在内的字符串的长度，大于等于0，成功；-1，失败；-2，失败
	 */
	public int receive(StringBuffer resultString, int timeout)
	{
		// No start or end marker and no length limit, so this waits the full timeout and then
		// returns -2, with the text left in resultString.
		return this.receive(resultString, null, null, -1, timeout);
	}

	/**
	 * 接收远程主机发来的字符串数据，带超时时间
	 * @param resultString 发生的接收字节数据
	 * @param startStr 结束字符串
	 * @param timeout 超时时间
	 * @return 返回包括和不包括起始字符串在内的字符串的长度，大于等于0，成功；-1，失败；-2，失败
	 */
	public int receive(StringBuffer resultString, String startStr, int timeout)
	{
		// The second argument is passed in the endStr position, so it acts as the end marker and
		// text is matched from offset 0.
		return this.receive(resultString, null, startStr, -1, timeout);
	}

	/**
	 * 接收远程主机发来的字符串数据，带超时时间
	 * @param resultString 发生的接收字节数据
	 * @param startStr 起始字符串
	 * @param endStr 结束字符串
	 * @param timeout 超时时间
	 * @return 返回包括和不包括起始字符串在内的字符串的长度，大于等于0，成功；-1，失败；-2，失败
	 */
	public int receive(StringBuffer resultString, String startStr, String endStr, int timeout)
	{
		return this.receive(resultString, startStr, endStr, -1, timeout);
	}

	/**
	 * 接收远程主机发来的字符串数据，带超时时间
	 * @param resultString 发生的接收字节数据
	 * @param startStr 起始字符串
	 * @param endStr 结束字符串
	 * @param maxLen 最大接收长度，
	 * 如果找不到结束字符串，就把接收满maxLen个字符后退出
	 * (maxLen <= 0) 表示不管找不到终止串也要接收到超时才退出
	 * @param timeout 超时时间
	 * @return 返回包括和不包括起始字符串在内的字符串的长度，大于等于0，成功；-1，失败；-2，失败
	 */
	public int receive(StringBuffer resultString, String startStr, String endStr, int maxLen, int timeout)
	{
		// 1、初始化

		int iret = 0;
		StringBuffer sb = null;
		int startLen = 0;
		int tmpCnt = 0;
		int startPos = 0;
		int endPos = 0;
		boolean exitNow = false;
		NmaTimer timer = null;

		logger.debug("receive(" + startStr + "," + endStr + "," + maxLen + "," + timeout + ") begin...");

		synchronized (connectLock)
		{

			// 2、开始循环处理
			sb = resultString;
			// startLen is the length resultString had on entry, so iret counts only characters
			// appended by this call.
			startLen = sb.length();
			tmpCnt = 0;
			timer = new NmaTimer();
			timer.setTimer(timeout);
			exitNow = false;
			while (!timer.isTimeout())
			{

				// 3、一次接收数据
				tmpCnt = rcvStrMsg(sb, 500);
				logger.debug("socketCon.rcvStrMsg[" + sb.toString() + "]," + "tmpCnt = " + tmpCnt + ".");

				// 4、链路断开或出错则返回
				if ((tmpCnt < 0))
				{
					iret = -1;
					exitNow = true;
					break;
				}
				// 5、如果有读出字节后进行校验是否满足结束条件，若满足则返回成功
				else if (tmpCnt > 0)
				{

					iret = tmpCnt - startLen;
					startPos = -1;
					endPos = -1;

					// 5.1、检查是否找到了开始字符串
					if ((startStr == null) || (startStr.equals("")))
						startPos = 0;
					else
						startPos = sb.indexOf(startStr);

					// 5.2、检查是否找到了结束字符串
					if (startPos >= 0)
					{
						// Without an end string only maxLen or the timeout can end the loop.
						if ((endStr == null) || (endStr.equals("")))
							endPos = -1;
						else
							endPos = sb.indexOf(endStr, startPos);
					}

					// 5.3、找到结束标示则退出
					if (endPos >= 0)
					{
						exitNow = true;
						iret = 1;
						break;
					}

					// 5.4、满长度退出
					if ((maxLen > 0) && (((iret)) >= maxLen))
					{
						exitNow = true;
						iret = 1;
						break;
					}

				}

			}

		}

		// 6、退出
		if (exitNow)
		{
			// On success the whole length of resultString is returned, including text it held on
			// entry.
			if (iret == 1)
			{
				// 返回符合条件的信息
				iret = resultString.length();
				return iret;
			}
			else
			{
				// 连接中断，iret = -1
				return iret;
			}
		}
		else
		{
			// 没找到结束标示，而且没到最大长度就退出，iret=-2
			iret = -2;
			return iret;
		}

	}

	/**
	 * 接收远程主机发来的字节数据，带超时时间
	 * @param startByteBuffer 起始字节
	 * @param endByteBuffer 结束字节
	 * @param maxLen 最大接收长度，
	 * 如果找不到结束字符串，就把接收满maxLen个字节后退出
	 * @param timeout 超时时间
	 * @return 大于等于0，成功；-1，失败；-2，失败
	 */
	public HashMap receive(ByteBuffer startByteBuffer, ByteBuffer endByteBuffer, int maxLen, int timeout)
	{
		// 1、初始化
		int iret = 0;
		// The result map carries returnCode, recvByteBuf (the data), startPos and endPos (offsets
		// into it) and len (bytes received); recvByteBuf is replaced in the map whenever it grows.
		ByteBuffer nBytebuffer = ByteBuffer.allocate(2048);
		nBytebuffer.clear();
		int tmpCnt = 0;
		int startPos = 0;
		int endPos = 0;
		boolean exitNow = false;
		NmaTimer timer = null;
		ByteBuffer recvByteBuf = null;
		ByteBuffer tmpByteBuff = null;
		ByteBuffer newByteBuf = null;
		int nextBytes = 0;
		HashMap resultMap = null;
		resultMap = new HashMap();

		logger.debug("receive(...,...," + maxLen + "," + timeout + ") begin...");

		resultMap.put("returnCode", new Integer(0));
		resultMap.put("recvByteBuf", nBytebuffer);
		resultMap.put("startPos", new Integer(0));
		resultMap.put("endPos", new Integer(0));
		resultMap.put("len", new Integer(0));

		try
		{

			nextBytes = 0;
			recvByteBuf = nBytebuffer;

			synchronized (connectLock)
			{

				// 2、开始循环处理
				tmpCnt = 0;
				timer = new NmaTimer();
				timer.setTimer(timeout);
				exitNow = false;
				while (!timer.isTimeout())
				{

					// 3、一次接收数据
					tmpByteBuff = ByteBuffer.allocate(256);
					tmpByteBuff.clear();
					// A fresh 256-byte buffer per round, so the position rcvByteMsg() returns
					// equals the bytes copied in this round.
					tmpCnt = rcvByteMsg(tmpByteBuff, 500);

					// 接收缓存的空间不够时重新分配空间，
					// 将这两块数据合并进recvByteBuf
					nextBytes = recvByteBuf.position();
					// Grows to exactly what is needed plus 20 bytes; a negative tmpCnt never grows
					// it.
					if ((recvByteBuf.capacity() - nextBytes) < tmpCnt)
					{
						newByteBuf = ByteBuffer.allocate(nextBytes + tmpCnt + 20);
						newByteBuf.clear();
						recvByteBuf.flip();
						newByteBuf.put(recvByteBuf);
						recvByteBuf.clear();
						recvByteBuf = newByteBuf;
						resultMap.put("recvByteBuf", recvByteBuf);
					}
					if (tmpCnt > 0)
					{
						recvByteBuf.position(nextBytes);
						tmpByteBuff.flip();
						recvByteBuf.put(tmpByteBuff);
					}

					logger.debug("socketCon.rcvByteMsg return " + tmpCnt + ".recvByteBuf.position()="
							+ recvByteBuf.position());
					// 4、链路断开或出错则返回
					if ((tmpCnt < 0))
					{
						iret = -1;
						exitNow = true;
						break;
					}
					// 5、如果有读出字节后进行校验是否满足结束条件，若满足则返回成功
					else if (tmpCnt == 0)
					{
						continue;
					}
					else
					{

						startPos = -1;
						endPos = -1;

						// 5.1、检查是否找到了开始字符串
						iret = iret + tmpCnt;
						// A marker buffer holds its bytes from 0 to its position, so callers must
						// leave the position at the marker's end; a null or empty start marker
						// matches at offset 0.
						if ((startByteBuffer == null) || (startByteBuffer.position() <= 0))
						{
							startPos = 0;
						}
						else if (recvByteBuf.position() > startByteBuffer.position())
						{

							byte tmpSearchByte[] = new byte[startByteBuffer.position()];
							byte tmpBodyByte[] = new byte[startByteBuffer.position()];
							startByteBuffer.position(0);
							startByteBuffer.get(tmpSearchByte, 0, tmpSearchByte.length);
							startByteBuffer.position(tmpSearchByte.length);
							for (int i = 0; i < (recvByteBuf.position() - tmpSearchByte.length); i++)
							{
								// 循环比较byte数据，
								int tmpPosition = 0;
								tmpPosition = recvByteBuf.position();
								recvByteBuf.position(i);
								recvByteBuf.get(tmpBodyByte, 0, startByteBuffer.position());
								recvByteBuf.position(tmpPosition);
								if (compareBytes(tmpSearchByte, tmpBodyByte) == 0)
								{
									startPos = i;
									break;
								}
							}
						}

						// 5.2、检查是否找到了结束字符串
						if (startPos >= 0)
						{
							// Without an end marker endPos is 0, so the first round that satisfies
							// the start check ends the loop with success.
							if ((endByteBuffer == null) || (endByteBuffer.position() <= 0))
								endPos = 0;
							else if ((recvByteBuf.position() - startPos) >= endByteBuffer.position())
							{

								byte[] tmpSearchByte = new byte[endByteBuffer.position()];
								byte[] tmpBodyByte = new byte[endByteBuffer.position()];

								endByteBuffer.position(0);
								endByteBuffer.get(tmpSearchByte);
								endByteBuffer.position(tmpSearchByte.length);

								// The end marker is searched from the start offset through the
								// last position where a whole marker still fits.
								for (int i = startPos; i <= (recvByteBuf.position() - tmpSearchByte.length); i++)
								{

									// 循环比较byte数据，
									int tmpPosition = 0;
									tmpPosition = recvByteBuf.position();
									recvByteBuf.position(i);
									recvByteBuf.get(tmpBodyByte, 0, endByteBuffer.position());
									recvByteBuf.position(tmpPosition);
									if (compareBytes(tmpSearchByte, tmpBodyByte) == 0)
									{
										endPos = i;
										break;
									}

								}
							}
						}

						// 更新结果
						resultMap.put("startPos", new Integer(startPos));
						resultMap.put("endPos", new Integer(endPos));
						resultMap.put("len", new Integer(iret));

						// 5.3、找到结束标示则退出
						if (endPos >= 0)
						{
							iret = 1;
							exitNow = true;
							break;
						}

						// 5.4、满长度退出
						if ((maxLen > 0) && (((iret)) >= maxLen))
						{
							exitNow = true;
							iret = 1;
							break;
						}

					}

				}

			}

			// 6、退出
			if (exitNow)
			{
				if (iret == 1)
				{
					// 返回符合条件的信息
					iret = recvByteBuf.position();
					resultMap.put("returnCode", new Integer(iret));
					logger.debug("receive(...,...," + maxLen + "," + timeout + ") return " + iret + ".");
					return resultMap;
				}
				else
				{
					// 连接中断，iret = -1
					resultMap.put("returnCode", new Integer(iret));
					logger.debug("receive(...,...," + maxLen + "," + timeout + ") return " + iret + ".");
					return resultMap;
				}
			}
			else
			{
				// 没找到结束标示，而且没到最大长度就退出，iret=-2
				iret = -2;
				resultMap.put("returnCode", new Integer(iret));
				logger.debug("receive(...,...," + maxLen + "," + timeout + ") return -2.");
				return resultMap;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.debug("receive(...,...," + maxLen + "," + timeout + ") return -1;");
			// Any exception yields -1, with the map as last filled.
			resultMap.put("returnCode", new Integer(-1));
			return resultMap;
		}

	}

	protected synchronized void setName(String name)
	{
		this.name = name;
	}

	protected synchronized void setGroup(String group)
	{
		// A null group is ignored, so getGroup() never returns null after construction.
		if (group != null)
			this.group = group;
	}

	public synchronized void setRemoteIp(String remoteIp)
	{
		this.remoteIp = remoteIp;
	}

	public synchronized void setRemotePort(int remotePort)
	{
		this.remotePort = remotePort;
	}

	public synchronized void setHeartBeatTime(int heartBeatTime)
	{
		this.heartBeatTime = heartBeatTime;
	}

	public synchronized void setHeartBeatOkString(String heartBeatOkString)
	{
		this.heartBeatOkString = heartBeatOkString;
	}

	public synchronized void setRegisterFailString(String registerFailString)
	{
		this.registerFailString = registerFailString;
	}

	public synchronized void setRegisterOkString(String registerOkString)
	{
		this.registerOkString = registerOkString;
	}

	public synchronized void setRegisterString(String registerString)
	{
		this.registerString = registerString;
	}

	public synchronized void setHeartBeatString(String heartBeatString)
	{
		this.heartBeatString = heartBeatString;
	}

	public synchronized void setMaxTimeOfNoMsg(int maxTimeOfNoMsg)
	{
		this.maxTimeOfNoMsg = maxTimeOfNoMsg;
	}

	public synchronized String getName()
	{
		return name;
	}

	public synchronized String getGroup()
	{
		return group;
	}

	public synchronized String getRemoteIp()
	{
		return this.remoteIp;
	}

	public synchronized long getKeepTime()
	{
		// Example: start 1000 and end 6000 give 5000 ms; connection() and start() reset endTime to
		// 0, so a new run measures from its own start.
		if (endTime > 0)
		{
			return (endTime - startTime);
		}
		else
		{
			return (new Date().getTime() - startTime);
		}
	}

	public synchronized int getRemotePort()
	{
		return this.remotePort;
	}

	public synchronized String getLocalIp()
	{
		return this.localIp;
	}

	public synchronized int getLocalPort()
	{
		return this.localPort;
	}

	public synchronized long getEndTime()
	{
		return this.endTime;
	}

	public int getState()
	{
		// Reads state under stateLock rather than this, so it does not wait for synchronized
		// methods the worker may be running.
		synchronized (stateLock)
		{
			return this.state;
		}
	}

	public synchronized long getStartTime()
	{
		return this.startTime;
	}

	protected int waitEventForSyncOpt(int timeout)
	{

		logger.debug("eventOpt.waitEvent(" + timeout + ") begin ...");
		NmaTimer timer = new NmaTimer();
		timer.setTimer(timeout);

		// Polls until a permit is free and takes it by decrementing the count; when the timer
		// expires first, -1 is returned and the count is unchanged.
		while (!timer.isTimeout())
		{
			synchronized (syncOptLock)
			{
				if (this.availableOptCount <= 0)
				{
					syncOptEvent.waitEvent(500);
					continue;
				}
				this.availableOptCount--;
				logger.debug("eventOpt.waitEvent(" + timeout + ") return 0." + "availableOptCount = " + availableOptCount);
				return 0;
			}
		}

		logger.debug("eventOpt.waitEvent(" + timeout + ") return -1." + "availableOptCount = " + availableOptCount);
		return -1;
	}

	protected void setEventForSyncOpt()
	{
		synchronized (syncOptLock)
		{
			// The count never exceeds maxOptCount, so a release without a matching take, such as
			// the one at worker start, cannot add a second permit.
			if (availableOptCount < maxOptCount)
			{
				availableOptCount++;
			}
			syncOptEvent.setEvent();
			logger.debug("setEventForSyncOpt.availableOptCount = " + availableOptCount);
		}
	}

	/**
	 * 在recvBuffer中查找某字节串
	 * 找到返回此字节串在buffer中结束后的位置
	 * @param msgStr
	 * @return 结束位置；-1：未找到
	 */
	protected int getEndPosForOneMsg(String msgStr)
	{
		try
		{
			// Returns the offset just past the first match. Example: stored "abcEND" and "END"
			// match at 3 and return 6. A null argument throws inside the try and returns -1.
			byte[] tmpBytes = msgStr.getBytes();

			int msgLen = tmpBytes.length;
			int bufferLen = 0;
			int checkPos = 0;
			byte[] cacheBytes;

			// This search holds bufferLock while it moves recvBuffer's position;
			// the position is set back to the end before it returns.
			synchronized (bufferLock)
			{

				bufferLen = recvBuffer.position();
				cacheBytes = new byte[msgLen];
				recvBuffer.position(checkPos);

				while (true)
				{
					// No full window left before the end of the data means no match; the position
					// is restored before returning.
					if ((checkPos + msgLen) > bufferLen)
					{
						recvBuffer.position(bufferLen);
						return -1;
					}
					recvBuffer.position(checkPos);
					recvBuffer.get(cacheBytes, 0, msgLen);
					if (this.compareBytes(cacheBytes, tmpBytes) == 0)
					{
						recvBuffer.position(bufferLen);
						return (checkPos + msgLen);
					}
					checkPos++;
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return -1;
	}

}
