/*
 * Server side of the remote invoker: it answers CMD_INITIALIZE, CMD_UNINITIALIZE and
 * CMD_DOOPERATION invocations and lets server code call a connected client back and wait for its
 * answer. Per-session state (callback handler, business proxy, client ID, start time, pending
 * calls) lives in the session manager, keyed by the Remoting session ID. callBackInvoke stores a
 * pending entry under the call's sequence, pushes a callback and blocks on an event. The client's
 * later CMD_DOOPERATION reply, carrying donotInvokeBiz and that sequence, finds the entry in
 * invoke, stores the result and sets the event. addListener must have run for a session before
 * callBackInvoke can reach it.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.socket.NmaEvent;

import java.util.Hashtable;

import javax.management.MBeanServer;

import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.ServerInvocationHandler;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.callback.Callback;
import org.jboss.remoting.callback.HandleCallbackException;
import org.jboss.remoting.callback.InvokerCallbackHandler;

public class RtsRemoteInvokerProxyServerHandler implements ServerInvocationHandler
{
	/*
	 * Logger
	 */
	private NmaLog4jProxy logger = new NmaLog4jProxy (this.getClass ().getName ());
	
	/*
	 * 会话管理
	 */
	private RtsRemoteInvokerSessionManage sessionManage = null;
	
	/*
	 * 业务代理工厂类
	 */
	private IRtsRemoteInvokerProxyManage proxyManage = null;
	
	/*
	 * 命令类型定义
	 */
	public static final String CMD_INITIALIZE = "CMD_INITIALIZE";
	public static final String CMD_UNINITIALIZE = "CMD_UNINITIALIZE";
	public static final String CMD_DOOPERATION = "CMD_DOOPERATION";
	
	/*
	 * constructor
	 */
	public RtsRemoteInvokerProxyServerHandler (RtsRemoteInvokerSessionManage sessionManage, 
			IRtsRemoteInvokerProxyManage proxyManage)
	{
		this.sessionManage = sessionManage;
		this.proxyManage = proxyManage;
	}
	
	/*
	 * Callback管理
	 */
	public void addListener(InvokerCallbackHandler callBackHandler)
	{
		logger.debug ("addListener begin...");
		// The session ID is cut out of the handler's toString; if none is found nothing is stored,
		// so a later callBackInvoke for that session finds no handler and returns null.
		String sessionId = getSessionID (callBackHandler);
		if (sessionId == null || sessionId.length() == 0) 
		{
			logger.debug ("addListener() no found SessionID["+callBackHandler.toString()+"]");
			return;
		}
		sessionManage.put (sessionId, "KEY_CALLBACKHANDLER", callBackHandler, true);
		sessionManage.put (sessionId, "KEY_STARTTIME", 
				new Long (System.currentTimeMillis ()), false);
		
		sessionManage.put (sessionId, "KEY_DATA", 
				new Hashtable (), false);
		
		// The client ID is stored only when the handler is this package's own handler type.
		if (callBackHandler instanceof RtsInvokerProxyCallbackHandler)
		{
			logger.debug("addListener callBackHandler.getClientId()=[" + 
					((RtsInvokerProxyCallbackHandler)callBackHandler).getClientId().toString()+"]");
			sessionManage.put (sessionId, "KEY_CLIENTID", 
					((RtsInvokerProxyCallbackHandler)callBackHandler).getClientId(), false);
		}
		logger.debug ("addListener finshed.");
	}
	
	/**
	 * Passes a time-to-live of -1.
	 */
	public Object callBackInvoke (Object key, String type, String cmd, Object payload)
	{
		return callBackInvoke (key, type, cmd, payload, -1);
	}
	/**
	 * The cmd argument is used as the session ID; when it is null or empty, it is looked up from
	 * key and type. The payload must be a non-null Hashtable with a String sequence, or the cast
	 * or get throws.
	 */
	public Object callBackInvoke (Object key, String type, String cmd, Object payload, long timeToLive)
	{
		logger.debug ("callBackInvoke("+key+","+type+","+cmd+",["+payload+"]) begin. ");
		if (cmd == null || cmd.equals (""))
		{
			cmd = sessionManage.getSessionID (key, type);
		}
		logger.debug("callBackInvoke:sessionId="+cmd);
		InvokerCallbackHandler callbackHandler = (InvokerCallbackHandler) sessionManage.get (cmd, 
				"KEY_CALLBACKHANDLER");
		logger.debug ("callBackInvoke:callbackHandler="+callbackHandler);
		if (callbackHandler == null)
		{
			return null;
		}
		
		Hashtable request = (Hashtable) payload;
		String sequence = (String) request.get ("sequence");
		logger.debug ("callBackInvoke:sequence =[" + sequence + "]. ");
		// The pending entry holds the event to wake, the start time and the time-to-live as
		// strings; it is stored in the session under the sequence value itself, which is how
		// invoke finds it.
		Hashtable que = new Hashtable ();
		NmaEvent event = new NmaEvent ();
		que.put ("KEY_CALL_SEQUENCE_EVENT", event);
		que.put ("KEY_CALL_SEQUENCE_START_TIME", 
				System.currentTimeMillis () + "");
		que.put ("KEY_CALL_SEQUENCE_TIME_TO_LIVE", timeToLive + "");
		sessionManage.put (cmd, sequence, que, true);
		sessionManage.remove (cmd, "KEY_CALLBACKINVOKE_RESULT");
		
		Object obj = null;
		Callback cb = new Callback(payload);
		try
		{
			// A HandleCallbackException is only logged; the method still goes on to wait for a
			// reply.
			callbackHandler.handleCallback(cb);
		} 
		catch (HandleCallbackException e) 
		{
			logger.info ("callBackInvoke.handleCallback()调用发生HandleCallbackException异常");
		}
		logger.debug ("CallSequence[" + sequence + "] begin to WAIT Event. ");
		// Waits with 300000 as the limit until invoke sets this sequence's event; the entry is
		// removed either way, so a reply arriving later no longer matches.
		event.waitEvent(300000);
		sessionManage.remove (cmd, sequence);
		
		obj = null;
		// The result comes from this call's own entry, not the session-level key, so calls in one
		// session with different sequences keep their answers apart. It is null when no reply came
		// in time or the reply's data was null.
		if (que.get ("KEY_CALLBACKINVOKE_RESULT") != null)
		{
			obj = que.get ("KEY_CALLBACKINVOKE_RESULT");
		}
		logger.debug ("callBackInvoke:resultObj="+obj);
		logger.debug ("callBackInvoke end. ");
		return obj;
	}

	/*
	 * Server处理方法
	 */
	public Object invoke (InvocationRequest invoke)
	{
		// Dispatches on the payload's CMD, compared ignoring case; a null payload, an empty CMD or
		// an unknown command returns null. The call counter is raised before any of these checks.
		logger.debug ("Server invoke(" + invoke.getSessionId () + ") begin.");
		
		/*
		 * 先记录call调用次数
		 */
		sessionManage.addCallNumbers ();
		
		
		/*
		 * 把请求参数取出，若为null则直接返回
		 */
		Hashtable requestPayload = (Hashtable) invoke.getRequestPayload ();
		if (requestPayload == null)
		{
			return null;
		}
		
		/*
		 * 取出CMD，若为空则直接返回
		 */
		String cmd = (String) requestPayload.get ("CMD");
		if (cmd == null || cmd.length () == 0)
		{
			return null;
		}
		
		IRtsRemoteInvokerProxy proxy = null;
		Object clientId = null;
		String op = "";
		Object ret = null;
		String sequence = null;
		// Creates the business proxy if absent, initializes it and stores it, with the start time
		// and any client ID, in this session. Returns a copy of the request with the session ID
		// added under the key request.getSessionId().
		if (cmd.equalsIgnoreCase (CMD_INITIALIZE))
		{
			proxy = proxyManage.getBusinessProxy (invoke, true);
			proxy.initialize ();
			
			sessionManage.put (invoke.getSessionId (), "KEY_BUSINESSPROXY", 
					proxy, true);
			
			sessionManage.put (invoke.getSessionId (), "KEY_STARTTIME", 
					new Long (System.currentTimeMillis ()), false);
			
			clientId = requestPayload.get ("KEY_CLIENTID");
			if (clientId != null)
			{
				logger.debug("invoke clientId=["+clientId.toString()+"]");
				sessionManage.put (invoke.getSessionId (), "KEY_CLIENTID", 
						clientId, false);
			}
			
			Hashtable rs = new Hashtable ();
			rs.putAll (requestPayload);
			rs.put ("request.getSessionId()", invoke.getSessionId ());
			logger.debug ("Server invoke[cmd="+cmd+"] end.");
			return rs;
		}
		else if (cmd.equalsIgnoreCase(CMD_UNINITIALIZE))
		{
			// Looks up without creating, so uninitializing a session that never initialized does
			// nothing.
			proxy = proxyManage.getBusinessProxy (invoke, false);
			if (proxy != null)
			{
				proxy.unInitialize ();
				sessionManage.remove (invoke.getSessionId (), "KEY_BUSINESSPROXY");
			}
			logger.debug ("Server invoke[cmd="+cmd+"] end.");
			return null;
		}
		else if (cmd.equalsIgnoreCase(CMD_DOOPERATION))
		{
			proxy = proxyManage.getBusinessProxy (invoke, true);
			if (proxy == null)
			{
				return null;
			}
			
			/*
			 * 获取option
			 */
			op = (String) requestPayload.get ("option");
			/*
			 * option存在且不为donotInvokeBiz时调用业务
			 */
			ret = null;
			// Example: option doWork calls the proxy with data and returns its answer; option
			// donotInvokeBiz, or no option at all, treats data as the reply to an earlier
			// callBackInvoke.
			if (op != null && op.equalsIgnoreCase ("donotInvokeBiz") == false)
			{
				ret = proxy.doOperation ((Hashtable) requestPayload.get ("data"));
				logger.debug ("Server invoke[cmd="+cmd+"] end.");
				return ret;
			}
			
			Hashtable data = (Hashtable) requestPayload.get ("data");
			ret = data;
			sequence = (String) requestPayload.get ("sequence");
			logger.debug ("Server invoke:sequence =[" + sequence + "]. ");
			// Matches only if the reply arrives on the same session that stored the sequence while
			// callBackInvoke is still waiting; otherwise data is just returned.
			if (sessionManage.get (invoke.getSessionId (), sequence) != null)
			{
				Hashtable queue = (Hashtable) sessionManage.get (invoke.getSessionId (), sequence);
				NmaEvent event = (NmaEvent) queue.get ("KEY_CALL_SEQUENCE_EVENT");
				
				// The reply also goes to a session-level key, but the waiting call reads the
				// per-sequence entry; a null reply wakes the waiter with no result.
				sessionManage.put (invoke.getSessionId (), "KEY_CALLBACKINVOKE_RESULT", 
						ret, false);
				if (ret != null)
				{
					queue.put ("KEY_CALLBACKINVOKE_RESULT", ret);
				}
				
				logger.debug ("CallSequence[" + sequence + "] begin to SET Event. ");
				if (event != null)
				{
					event.setEvent ();
				}
			}
			logger.debug ("Server invoke[cmd="+cmd+"] end.");
			return ret;
		}
		
		return null;
	}
	
	public void removeListener(InvokerCallbackHandler callBackHandler)
	{
		logger.debug ("removeListener begin...");
		// Only the handler entry is removed; the session's business proxy, client ID and data
		// stay.
		String sessionId = getSessionID (callBackHandler);
		if (sessionId == null || sessionId.length() == 0)
		{
			logger.debug ("removeListener finshed.");
			return;
		}
		/*
		 * 把callbackHandler移除掉
		 */
		sessionManage.remove (sessionId, "KEY_CALLBACKHANDLER");
		
		logger.debug ("removeListener finshed.");
	}
	
	/*
	 * 从callBackHandler.toString()中截取"["与"+"之间的会话ID
	 */
	private String getSessionID (InvokerCallbackHandler callBackHandler)
	{
		// Example: toString "Handler[abc+123]" has '[' at 7, so start is 8, and '+' at 11, giving
		// "abc". A missing '[' or a missing '+' after it returns null.
		logger.debug ("getSessionID begin...");
		String sessionId = null;
		if (callBackHandler == null)
		{
			logger.debug("getSessionID callBackHandler == null");
			return sessionId;
		}
		StringBuffer sts = new StringBuffer(callBackHandler.toString());
		logger.debug("callBackHandler.toString()=[" + callBackHandler.toString()+"]");
		String starStr = "[";
		String endStr = "+";
		int startIndex = sts.indexOf(starStr);
		if(startIndex < 0) 
		{
			logger.debug ("getSessionID startIndex(" + startIndex + ")<0");
			return sessionId;
		}
		startIndex += starStr.length();
		int endIndex = sts.indexOf(endStr, startIndex);
		if (endIndex < 0) 
		{
			logger.debug ("getSessionID endIndex(" + endIndex + ")<0");
			return sessionId;
		}
		sessionId = sts.substring(startIndex, endIndex);
		return sessionId;
	}
	
	/**
	 * Both setters belong to ServerInvocationHandler; neither keeps its argument.
	 */
	public void setMBeanServer (MBeanServer server)
	{
	}
	
	public void setInvoker (ServerInvoker invoker)
	{
	}
}
