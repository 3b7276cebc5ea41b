/*
 * Wraps a JBoss Remoting client that connects to a locator URL, registers a callback listener and
 * starts a polling thread that feeds server callbacks to a business proxy. create must run before
 * doSynOperation or doAsynOperation, since both use the client it opens. destroy disconnects that
 * client and flags the thread to stop. A later create tears down any earlier connection first.
 * main is a manual test that starts a south-side proxy server, waits, sends one message and stops
 * the service.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyclient;

import com.lanrolin.nma.collector.appinterface.proxy.NmaCollectorInterfaceProxyServer;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.RtsInvokerProxyCallbackHandler;

import java.util.Hashtable;

import org.jboss.remoting.Client;
import org.jboss.remoting.InvokerLocator;

public class RtsRemoteInvokerProxyClient
{
  /*
   * 会话模式：无会话（0）、有会话（1）
   */
  public final static int SESSIONLESS = 0;
  public final static int SESSIONFUL = 1;
  
  /*
   * 调用类型：同步（0）、异步（1）
   */
  public final static int SYN_REMOTEINVOKER = 0;
  public final static int ASYN_REMOTEINVOKER = 1;

  /*
   * RemotingClient
   */
  private Client client = null;
  /*
   * 定位URL
   */
  private String locatorUrl = null;
  /*
   * RtsRemoteInvokerProxyClientThread线程
   */
  private RtsRemoteInvokerProxyClientThread clientThread = null;
  /*
   * 业务方法代理
   */
  private IRtsRemoteInvokerCallbacklProxy callbackProxy = null;
  /*
   * 服务客户端ID
   */
  private String clientId = "";

  /*
   * 构造函数
   */
  public RtsRemoteInvokerProxyClient (String locatorUrl, int sessionless, int syn,String clientId)
  {
    this.locatorUrl = locatorUrl;
    this.clientId = clientId;
  }
  
  /**
   * Opens a fresh connection and starts one polling thread for it; because clientThread is cleared
   * just before, the listener-and-thread branch always runs. A failing addListener is only
   * printed, so the thread still starts with that same handler.
   */
  public void create (IRtsRemoteInvokerCallbacklProxy proxy) throws Exception
  {
    if (client != null)
    {
      destroy ();
    }
    clientThread = null;
    this.callbackProxy = proxy;
    
    InvokerLocator locator = null;
    locator = new InvokerLocator(locatorUrl);
    client = new Client(locator);
    client.connect();
    if (clientThread == null)
    {
    	/*
    	 * 这里我们会需要InvokerCallbackHandler的实现来接收回调
    	 */
    	RtsInvokerProxyCallbackHandler callbackHandler = new RtsInvokerProxyCallbackHandler(clientId);
  		try 
  		{
  			client.addListener(callbackHandler);
  		} catch (Exception e) {
  			e.printStackTrace();
  		} catch (Throwable e) {
  			e.printStackTrace();
  		}
  		
      // The thread gets the very handler passed to addListener, because callbacks are fetched per
      // handler.
      clientThread = new RtsRemoteInvokerProxyClientThread (client, callbackHandler, proxy, this.clientId);
      clientThread.start ();
    }
  } 
  
  /**
   * Returns at once when no connection is open. The thread is only flagged, not joined, so it can
   * finish its current pass after this returns.
   */
  public void destroy ()
  { 
    if (client == null)
    {
      return;
    }
    client.disconnect();
    client = null;
    
    if (clientThread != null)
    {
      clientThread.setStopFlag (true);
      clientThread = null;
  	}
  }
  
  /**
   * Blocks until the server's invoke answers and returns that answer. A null request sends an
   * invocation with no payload, and the server handler returns null for that.
   */
  public Object doSynOperation (Hashtable request, long timeOut) throws Throwable
  {
    Object rst = null;
    if (request != null)
    {
    	rst = client.invoke("", request);
    }
    else
    {
    	rst = client.invoke("");
    }
    return rst;
  }
  
  /**
   * Same call as doSynOperation, but the server's answer is dropped; the call itself still waits
   * while it runs.
   */
  public void doAsynOperation (Hashtable request, long timeOut) throws Throwable
  {
    if (request != null)
    {
    	client.invoke("", request);
    }
    else
    {
    	client.invoke("");
    }
  }
  
  /**
   * Joins the toString of the current thread and proxy with CRLF breaks; both print as null before
   * create.
   */
  public String getCurrentSystemStatus ()
  {
    StringBuffer st = new StringBuffer ();
    st.append ("clientTh:\r\n");
    st.append (clientThread);
    st.append ("\r\nproxy:\r\n");
    st.append (callbackProxy);
    return st.toString ();
  }
  
  public static void main(String[] args) 
  {
		// args: the north's locator URL, this client's collector id, the local jnp URL
		String remoteLocatorURI = args.length > 0 ? args[0] : "socket://127.0.0.1:6090";
		
		/*
		 * 先做一个初始化连接测试
		 */
		System.out.println ("test begin....");
		try 
		{
			String url = remoteLocatorURI;
			String clientid = args.length > 1 ? args[1] : "COLLECTOR_3";
			NmaCollectorInterfaceProxyServer proxyServer = new NmaCollectorInterfaceProxyServer(
          "south",
          false,
          url,
          clientid,
          args.length > 2 ? args[2] : "jnp://127.0.0.1:1099",
          "",
					""
          );
			proxyServer.startService();
			
			// Waits 5000 × 600 = 3,000,000 ms, that is 50 minutes, before sending the test
			// message.
			Thread.sleep(5000 * 600);
			Hashtable msg = new Hashtable ();
			msg.put("root","test");
			Hashtable ret = proxyServer.sendMsg (msg);
			System.out.println("getTask=" + ret);
			
			proxyServer.stopService();
		}
		catch (Exception e) 
		{
			e.printStackTrace ();
		} catch (Throwable e) 
		{
			/* 
			 * 捕获其他异常
			 */
			e.printStackTrace ();
		}
		finally
		{
		}
	}
}
