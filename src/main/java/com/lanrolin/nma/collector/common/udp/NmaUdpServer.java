/*
 * Binds a DatagramSocket to the configured address and port, then starts an NmaUdpReceiver on a
 * new thread to hand each datagram to the processor class. start() and stop() are synchronized and
 * move state from 0 or -2 to 1, then to 2, and back to -2. Timeout, buffer size, processor class
 * and bo reach the receiver only inside start(), so setters take effect at the next start().
 */
package com.lanrolin.nma.collector.common.udp;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class 
	NmaUdpServer
{

	private DatagramSocket socket = null;

    private NmaUdpReceiver receiver = null;

    private int    soTimeout   = 0;
    private int    receiveBufferSize  = 0;

    private String processorClassName = "com.lanrolin.nma.collector.common.udp.NmaUdpProcessor";

    private String svrIP  = "";
    private int    port   = 7610;

	private Object bo = null;
    
	private int state = 0;
	
	
    /**
     * A blank ip keeps the empty address, which start() turns into a wildcard bind, and a port of
     * 0 or less keeps 7610; timeout and buffer size stay 0.
     */
    public
    NmaUdpServer(String ip,  	   int port)
    {
        if (ip != null)
        {
            if (ip.trim().compareTo("") != 0)
            {
                this.svrIP = ip;
            }
        }

        if (port > 0)
        {
            this.port = port;
        }
    }
    
	public
	NmaUdpServer(   String ip,   int p,   int timeout,   int bufferSize,   String processorClassName){
		if (ip != null)
		{
			if (ip.trim().compareTo("") != 0)
			{
				this.svrIP = ip;
			}
		}

		if (p > 0)
		{
			this.port = p;
		}

		// Values of 0 or less fall back to 500 ms and 65535 bytes, the same values the receiver
		// uses for its socket.
		if (timeout > 0)
		{
			this.soTimeout = timeout;
		}
		else
		{
			this.soTimeout = 500;
		}

		if (bufferSize > 0)
		{
			this.receiveBufferSize = bufferSize;
		}
		else
		{
			this.receiveBufferSize = 65535;

		}

		if ( processorClassName != null && !processorClassName.equals("") )
		{
			this.processorClassName = processorClassName;
		}
	
	}

	public
	NmaUdpServer()
	{
		this.receiveBufferSize = 65535;
	}


	/**
	 * Starting (1) and running (2) return the current state at once, so a second start() cannot
	 * open a second socket; after stop() (-2) a new socket is bound.
	 */
	public synchronized int 
	start()
	{
	    // 1 = starting, 2 = running, -2 = stopped
	    if(state==2 || state==1)
		{
			return state;
		}

	    try
	    {
	          if(svrIP.trim().compareTo("") != 0)
	          {
	                socket = new DatagramSocket(null);
	                InetAddress addr = InetAddress.getByName(svrIP);
	                InetSocketAddress sockAddr = new InetSocketAddress(addr,port);
	                socket.bind(sockAddr);
	          }
	          else
	          {
	                // With no address given, this binds the port on the wildcard address.
	                socket = new DatagramSocket(port);
	          }
	    }
	    catch (Exception ex)
	    {
	    	// A bind failure is printed and the socket is closed; the receiver is not started.
	    	ex.printStackTrace();
	    	if(socket != null)
	    	{
	    		socket.close();
	    	}
	    	state = -2;
	    	return state;
	    }
		
	    state = 1;

		receiver = new NmaUdpReceiver(socket, soTimeout, receiveBufferSize );

		receiver.setProcessorClassName(this.processorClassName);
		receiver.setBo(bo);

		// The name uses the socket's actual local address and port, since getSvrIP() and getPort()
		// read them from the bound socket.
		String receiverThreadName = "UDP Server["+ getSvrIP() +"]["+ getPort() +"] Receiver(processor=["+this.processorClassName+"]) Thread";
		
		Thread threadReceiver = new Thread(receiver,receiverThreadName);

		try{
			threadReceiver.start();
		}
		catch(Exception e)
		{
			threadReceiver.interrupt();
			state = -2;	
			return state;
		}

		state = 2;

		return state;
	}

	public synchronized int 
	stop()
	{	

		if(state == -2)
		{
			return state;
		}
		
		// The receiver is told to stop first; closing the socket afterwards makes a receive() that
		// is still blocked throw, which ends its loop.
		receiver.stop();
		
		socket.close();

		state = -2;

		return state; 
	}

	public String 
	getSvrIP()
	{
		String svrIP = "";
		
		if( socket != null )
		{
			InetAddress address = socket.getLocalAddress();
			if( address != null )
			{
				svrIP = address.getHostAddress();
			}
		}

		return svrIP;
	}
   
	public int 
	getPort()
	{
		int port = 0;
		
		if( socket != null )
		{
			port = socket.getLocalPort();
		}

		return port;
	}
   
	public DatagramSocket
	getDgSock()
	{
		return socket;
	}

	public boolean
	isAlive()
	{
		if( receiver != null )
		{
			return receiver.isAlive();
		}
		else
		{
			return false;
		}
	}


	public static void
	main(String[] args)
   	{
		   int returnValue = 0;
		   // Demo with a 5 ms timeout and a 15-byte buffer, so longer datagrams are cut to 15
		   // bytes. It prints the state with the address and port, waits for a byte on standard
		   // input, then prints the state after stop(), which is -2.
		   NmaUdpServer udpServer = new NmaUdpServer("203.0.113.33",7610, 5,15,null);
		   returnValue = udpServer.start();

		   System.out.println(returnValue + udpServer.getSvrIP() + udpServer.getPort());
		   try{
			   System.in.read();
		   }catch (java.io.IOException ioe)
		   {
			   ioe.printStackTrace();
		   }

	 	   returnValue = udpServer.stop(  );
		   System.out.println(returnValue);
   }

	
	
	public int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public NmaUdpReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(NmaUdpReceiver receiver) {
		this.receiver = receiver;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setSvrIP(String svrIP) {
		this.svrIP = svrIP;
	}

	public String getProcessorClassName() {
		return processorClassName;
	}

	public void setProcessorClassName(String processorClassName) {
		this.processorClassName = processorClassName;
	}
	
	public void setBo(Object o)
	{
		bo = o;
	}

}
