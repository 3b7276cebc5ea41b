/*
 * Runs a receive loop on one DatagramSocket. Each datagram goes to a new instance of the class
 * named by processorClassName, which is started on its own thread with the packet and bo. The loop
 * wakes at least once per socket timeout to check the running flag and interruption. stop() ends
 * it by setting the flag, interrupting the thread and waiting up to 300 ms.
 */
package com.lanrolin.nma.collector.common.udp;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class NmaUdpReceiver implements Runnable {
	
	private  NmaLog4jProxy 	log;
	private  DatagramSocket       socket            = null;   
	private  int                  soTimeout	        = 0; 
	private  int                  receiveBufferSize = 0; 

	
	private Thread thread = null;
    private volatile boolean running = true;
		
	private  String processorClassName = "com.lanrolin.nma.collector.common.udp.NmaUdpProcessor";

	
	private Object bo = null;
	
	public NmaUdpReceiver(DatagramSocket socket, int soTimeout, int receiveBufferSize){
		this.log  = new NmaLog4jProxy(this.getClass().getName());
		this.socket            = socket;
		this.soTimeout         = soTimeout;
		this.receiveBufferSize = receiveBufferSize;		
	}
	
	public boolean 
	isAlive()
	{
		if( thread != null && thread.isAlive() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}	
		
	public void
	run() {
		thread = Thread.currentThread();

		// the flag is inverted: false means the receive loop is active
		if(running == true) {
			running = false;
		}
			
		byte buf[] = new byte[receiveBufferSize];
		DatagramPacket pkt = new DatagramPacket(buf, receiveBufferSize);
		
		try {
			if(soTimeout > 0) {
				socket.setSoTimeout(soTimeout);	
			}
			else {
				// A timeout of 0 or less falls back to 500 ms, so receive() blocks no longer than
				// that and the loop can notice stop().
				socket.setSoTimeout(500);
			}
			
			if(receiveBufferSize > 0 ) {
				socket.setReceiveBufferSize(receiveBufferSize);
			}
			else {
				// A size of 0 or less asks for 65535 for the socket only; NmaUdpServer always
				// passes a size, since the packet buffer above takes it unadjusted.
				socket.setReceiveBufferSize(65535);
			}


		}catch(SocketException e){
			e.printStackTrace();
			this.log.error("Receiver["+thread.getName()+"] Exception: ["+e.toString()+"]");
			return;
		}

		while(!running && !thread.isInterrupted()) {
			
			try {			
				socket.receive(pkt);

				// The processor is created by reflection through the context class loader, so its
				// class needs a public no-argument constructor. A missing class or one of the
				// wrong type ends the loop through the catch below.
				NmaUdpProcessor processor = (NmaUdpProcessor)(Class.forName(processorClassName,true,Thread.currentThread().getContextClassLoader()).newInstance());
				processor.setPkt(pkt);
				processor.setBo(bo);
				
				String processorThreadName = "Processor["+processorClassName+"] Thread";
				Thread processorThread = new Thread(processor,processorThreadName);
				
				processorThread.start();
			}
			catch(InterruptedIOException ioe) {
				// SocketTimeoutException is an InterruptedIOException, so a quiet timeout just
				// repeats the loop and rechecks the flags.
				continue;
			}
			catch(IOException ioe) {
			    // This includes the SocketException raised when NmaUdpServer.stop() closes the
			    // socket.
			    break;
			}
			catch(Exception e) {
				break;
			}

 		
			// A fresh buffer is needed each time, since the started processor still holds the
			// previous packet and a reused buffer would be overwritten.
			buf = new byte[receiveBufferSize];
			pkt = new DatagramPacket(buf, receiveBufferSize);
		} 
	}
	
	public void stop(){
		this.running = true;		
		if(this.thread!=null){
			this.thread.interrupt();
			try {
				this.thread.join(300);	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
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
