/*
 * Wraps an NmaSocketCli for request and response exchanges over TCP. openSession connects,
 * getResult sends the request bytes and collects the reply bounded by the given start and end
 * flags, and closeSession disconnects. The address and register strings must be set, through the
 * full constructor or the setters, before openSession.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.socket.NmaSocketCli;

import java.util.Hashtable;

public class NmaCollectorTcpDO implements NmaCollectorBaseDO
{
	private NmaSocketCli socketClient = null;
	
	public NmaCollectorTcpDO(){
		socketClient = new NmaSocketCli();
		socketClient.setName("");
	}
	
	public NmaCollectorTcpDO(String ip,int port,String registerString,String registerOkString,String connectClassName)
	{
		socketClient = new NmaSocketCli();
		socketClient.setName("");
		socketClient.setIP(ip);
		socketClient.setPort(port);
		socketClient.setRegisterString(registerString);
		socketClient.setRegisterOkString(registerOkString);
		// connectClassName must be non-null; an empty value skips setConnectClassName.
		if(!connectClassName.equals(""))
		{
			socketClient.setConnectClassName(connectClassName);
		}
	}
	public int closeSession() 
	{
		socketClient.disconnect();
		return 0;
	}

	public boolean openSession() 
	{
		int status = socketClient.connect();
		// 1 and 2 are the connected states
		if((status==1)||
		   (status==2))
		{
			return true;
		}else
		{
			return false;
		}
	}

	public Hashtable getResult(Hashtable requestHash) 
	{
		byte[] request = null;
		String responseStartFlag = null;
		String responseEndFlag = null;
		int responseLength = 0;
		int responseTimeout = 3000; //default value
		// The reads run in order in one try, so the first missing or mistyped entry ends them:
		// without responseLength the unboxing throws and responseTimeout stays 3000 even when
		// given.
		try
		{
			request = (byte[])requestHash.get("request");
			responseStartFlag = (String)requestHash.get("responseStartFlag");
			responseEndFlag = (String)requestHash.get("responseEndFlag");
			responseLength = ((Integer)requestHash.get("responseLength")).intValue();
			responseTimeout =((Integer)requestHash.get("responseTimeout")).intValue();
		}catch(Exception ex)
		{
			// missing or invalid entries keep their defaults
		}
		Hashtable returnHash = new Hashtable();
		// request is still null here when the hash lacks it; the reply is returned as a String
		// under the key response.
		StringBuffer responseStrBuf = getResponseBuffer(request,responseStartFlag,responseEndFlag,responseLength,responseTimeout);
		returnHash.put("response",responseStrBuf.toString());
		
		return returnHash;
	}
	/**
	 * Sends first, then receives into a new buffer, so no reply text carries over between calls.
	 */
	public StringBuffer getResponseBuffer(byte[] request,String responseStartFlag,String responseEndFlag,int responseLength,int responseTimeout)
	{
		socketClient.sendToConn(request);
		StringBuffer responseStringBuffer = new StringBuffer();
		socketClient.receive(responseStringBuffer, responseStartFlag, responseEndFlag, responseLength, responseTimeout);
		return responseStringBuffer;
	}
	public void setIp(String ip)
	{
		this.socketClient.setIP(ip);
	}
	public void setPort(int port)
	{
		this.socketClient.setPort(port);
	}
	public void setRegisterString(String registerString)
	{
		this.socketClient.setRegisterString(registerString);
	}
	public void setRegisterOkString(String registerOkString)
	{
		this.socketClient.setRegisterOkString(registerOkString);
	}
	public void setConnectClassName(String connectClassName)
	{
		this.socketClient.setConnectClassName(connectClassName);
	}
}
