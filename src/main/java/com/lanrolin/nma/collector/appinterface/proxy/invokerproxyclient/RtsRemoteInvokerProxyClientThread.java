/*
 * Polls a JBoss Remoting client every 500 ms for callbacks queued for one handler. It passes each
 * callback's data Hashtable to the business proxy and sends the result back as a CMD_DOOPERATION
 * invocation tagged with the callback's sequence, so the waiting server call can be matched. When
 * polling throws, it waits, rebuilds the listener on the same Client object and re-sends
 * CMD_INITIALIZE with its client ID. The owner stops it with setStopFlag, which is read at the top
 * of each pass, and on exit the listener is removed.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyclient;

import com.lanrolin.nma.collector.appinterface.proxy.NmaCollectorInterfaceProxyMsgMan;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.RtsInvokerProxyCallbackHandler;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.RtsRemoteInvokerProxyServerHandler;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jboss.remoting.Client;
import org.jboss.remoting.callback.Callback;

public class RtsRemoteInvokerProxyClientThread extends Thread
{  
  private NmaLog4jProxy logger = new NmaLog4jProxy (this.getClass ().getName ());
  
  /*
   * RemotingClient
   */
  private Client client = null;
  private RtsInvokerProxyCallbackHandler callbackHandler = null;
  private IRtsRemoteInvokerCallbacklProxy callbackProxy;
  private String clientId = "";

  /**
   * Read once per loop pass, so setting it from another thread takes effect only after the current
   * pass.
   */
  private boolean stopFlag = false;
  
  public RtsRemoteInvokerProxyClientThread (Client client, 
  		RtsInvokerProxyCallbackHandler callbackHandler,
  		IRtsRemoteInvokerCallbacklProxy callbackProxy,
  		String clientId)
  {
  	this.client = client;
  	this.callbackHandler = callbackHandler;
    this.callbackProxy = callbackProxy;
    this.clientId = clientId;
  }
  
  public void run ()
  {
    Client cli = null;
    Hashtable request = null;
    Hashtable data = null;
    List callbacks = null;
    Callback cb = null;
    Object obj = null;
    Object rst = null;
    String sequence = null;
		
    while (!stopFlag)
    {
      try
      {
      	cli = client;
      	callbacks = cli.getCallbacks(callbackHandler);
      }
  		catch (Throwable he)
  		{
  			he.printStackTrace();
  			logger.info ("remotingClient.getCallbacks Exception:["+ he.toString ()+ "], and client will reconnect to server. ");
      	
				/*
				 * 连接异常时等待一段时间后重连一次
				 */
				try 
				{
					// Waits 33000 ms, that is 33 s, so a server that stays down is retried about
					// once every 33.5 s, counting the pause before reconnect.
					Thread.sleep(33000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try
				{
					// Rebuilds on the same Client object: listener off, disconnect, short pause,
					// reconnect, then a new handler with the same client ID.
					cli.removeListener(callbackHandler);
				
	  			cli.disconnect();
	  			Thread.sleep (500);  			

	  			cli.connect();
		    	callbackHandler = new RtsInvokerProxyCallbackHandler(clientId);
		    	cli.addListener(callbackHandler);
		    	
					// Re-sends CMD_INITIALIZE with KEY_CLIENTID so the server creates a business
					// proxy and records the client ID for the new session; the reply is not used.
					request = new Hashtable ();
					request.put ("KEY_CLIENTID", clientId);
					request.put ("TYPE", "TYPE_INVOKER_TEST");
					request.put ("CMD", RtsRemoteInvokerProxyServerHandler.CMD_INITIALIZE);
					rst = cli.invoke ("", request);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			
			  // Skips processing for this pass; a failure inside the reconnect is only printed,
			  // and the next pass tries getCallbacks again.
			  continue;
			}
  		
      if (callbacks != null && callbacks.size() != 0) 
      {
      	logger.debug ("ClientThread callbacks.size()=[" + callbacks.size() + "]. ");
        for (int i = 0; i < callbacks.size (); i++) 
        {
          cb = (Callback)callbacks.get(i);
          obj = cb.getCallbackObject();
          logger.debug ("CallbackObject=[" + obj + "]. ");
          // A callback object that is not a Hashtable is logged and skipped with no reply, so the
          // server call waiting on its sequence gets no result.
          if ((obj instanceof Hashtable) == false)
          {
          	logger.error ("CallbackObject=[" + obj + "] is not a Hashtable. ");
          	continue;
          }
          request = (Hashtable) obj;
          data = (Hashtable) request.get ("data");
          sequence = (String) request.get ("sequence");
          logger.debug ("CallSequence=[" + sequence + "]. ");
          
          /*
           * 取出data，并调用业务代理方法
           */
          logger.debug ("proxy.doOperation[" + data + "] begin. ");
          rst = callbackProxy.doOperation (data);
          logger.debug ("proxy.doOperation return[" + rst + "]. ");
          
          /*
           * 再回送callback调用调用结果
           */
          request = NmaCollectorInterfaceProxyMsgMan.packetMsg (
          		RtsRemoteInvokerProxyServerHandler.CMD_DOOPERATION,
              clientId,
              null,
              sequence,
              new Date ().toString (),
              null,
              "invokeMethod",
              "donotInvokeBiz",
              (rst != null && !(rst instanceof Hashtable)) ? NmaCollectorInterfaceProxyMsgMan.packetExtension (rst) : (Hashtable) rst);

          // The reply packed above carries CMD_DOOPERATION, this client ID, the same sequence and
          // donotInvokeBiz, which the server compares against the option to store the reply rather
          // than call business code. A non-null result that is not a Hashtable is wrapped by
          // packetExtension first; a Hashtable or null goes as it is.
          obj = null;
          rst = null;
          /*
           * 再回送invoke调用调用结果
           */
          try
          {
          	String locatorURI ="";
          	logger.debug ("Client begin to invoke[" + request + "]. ");
        	// A failed send is only printed, and the loop moves on to the next callback; the
        	// server then gets no answer for that sequence.
        	client.invoke (locatorURI,request);
        	logger.debug ("Client invoke end. ");
          }
          catch (Exception e)
          {
          	e.printStackTrace ();          	
          }
  			catch (Throwable he)
  			{
  				he.printStackTrace();
  			}
    		logger.debug ("Callback end. ");
        }
    		
    		logger.debug ("Client InvokerCallbackHandler end. ");
      }

      // An interrupt during this pause ends the loop at once.
      try {Thread.sleep (500);} 
      catch (Exception e){break;};
    }
    try {client.removeListener(callbackHandler);}
    catch (Throwable he)
    {
    	he.printStackTrace();
    }

  }

  public boolean isStopFlag() {
    return stopFlag;
  }

  public void setStopFlag(boolean stopFlag) {
    this.stopFlag = stopFlag;
  }
  
}
