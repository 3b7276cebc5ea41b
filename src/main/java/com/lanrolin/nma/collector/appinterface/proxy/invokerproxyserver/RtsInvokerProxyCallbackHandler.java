/*
 * Client-side callback listener that carries a client ID and prints each callback it is handed.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver;

import org.jboss.remoting.callback.Callback;
import org.jboss.remoting.callback.InvokerCallbackHandler;

public class RtsInvokerProxyCallbackHandler implements InvokerCallbackHandler
{
	/**
	 * Returned by getClientId, which the server handler's addListener reads when the handler is of
	 * this type.
	 */
	private Object clientId = null;

	public RtsInvokerProxyCallbackHandler (Object clientId)
	{
		this.clientId = clientId;
		System.out.println ("RtsInvokerProxyCallbackHandler(" + clientId + ")");
	}
	
	public void handleCallback(Callback callback)
	{
		System.out.println ("handleCallback(" + callback.getSessionId () 
				+ "," + callback.getCallbackObject () + ")");
	}
	
	public Object getClientId ()
	{
		return clientId;
	}

}
