/*
 * Drains an InputStream on a background thread into a growable ByteBuffer that other threads copy
 * with getBytes and empty with clearBuffer, under the buffer's monitor. Each loop pass reads up to
 * 8192 bytes, appends them, calls dealMsg and sleeps 300 ms. The loop ends on a stop request, a
 * seen interrupt or end of stream. setIn must come before startThread. dealMsg here copies then
 * discards the buffer; subclasses may override it.
 */
package com.lanrolin.nma.collector.common.sshshell;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class NmaCollectorSSHShellReader implements Runnable {
	/**
	 * Its position marks the end of stored data; run grows it and clearBuffer swaps in a fresh
	 * 1024-byte buffer.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(1024);
	private InputStream input = null;
	private Thread thread = null;
    /**
     * Volatile so a stopThread call from another thread is seen by the run loop.
     */
    private volatile boolean stopRequested = false;
    
	private Object bo;
	
	

	public Object getBo() {
		return bo;
	}

	public void setBo(Object bo) {
		this.bo = bo;
	}

	public NmaCollectorSSHShellReader(InputStream input) {
		this.input = input;
	}
	public NmaCollectorSSHShellReader() {
		
	}

	/**
	 * Does not start a second thread while one is alive; always returns 0.
	 */
	public int startThread(){
		if(this.isAlive()){
			return 0;
		}
        this.thread = new Thread(this);
        this.thread.start();
        
		return 0;
	}
	public void stopThread(){
    	// The flag is what ends the loop: an interrupt landing in the 300 ms sleep is caught
    	// there, which clears the interrupt status.
    	stopRequested = true;
        if( thread != null){
            thread.interrupt();	
            try {
				thread.join(300);				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}         
	}
	
	public boolean isAlive(){
		if(thread != null && thread.isAlive()){
			return true;
		}else{
			return false;
		}
	}

	public void run() {
    	this.thread = Thread.currentThread();	
    	// A stop requested before the thread began running is cleared here, so the loop still
    	// runs.
    	if(stopRequested){
    		stopRequested = false;
    	}
    	if(this.input == null){
    		return;
    	}
    	
        while(true && ! stopRequested){
           	try {
           		if(this.thread.isInterrupted()) break;
                byte[] b = new byte[8192];
                int bytesRead = 0;
                try {
                	bytesRead = this.input.read(b);
                }catch(Exception e) {
                	// 读取异常被忽略，本轮按0字节处理
                }

				// End of stream (-1) ends the thread for good.
				if (bytesRead == -1) break;
				if(bytesRead>0) {
					System.out.println("kkkk"+ new String(b));
				}
                // Once the buffer has grown past 8192 bytes, its unread contents are dropped and
                // it restarts at 1024.
                if(this.buffer.capacity() > 8192){
                	this.clearBuffer();;
                }

                synchronized (buffer) {
                    // Grows even when the bytes would fit exactly; e.g. capacity 1024 empty and
                    // 2000 bytes read gives a new capacity of 1024 + 2000 + 1024 = 4048.
                    if (buffer.remaining() <= bytesRead) {
                        ByteBuffer buf = ByteBuffer.allocate(buffer.capacity() + bytesRead + 1024);
                        buf.clear();
                        buffer.flip();
                        buf.put(buffer);
                        
                        buffer.clear();
                        buffer = buf;
                    }

                    buffer.put(b, 0, bytesRead);
                }
				dealMsg();             
            } catch (Exception e) {
                e.printStackTrace();                
            }finally{
            	try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
		
	}

	protected void dealMsg() {
		byte[] b=this.getBytes();
		
		this.clearBuffer();
	}

	public byte[] getBytes(){
		byte[] b;
        
        synchronized (buffer){
        	// Copies bytes 0 to position, then restores the position so later puts keep appending.
        	int len = buffer.position();  
        	b = new byte[len];
        	buffer.position(0);
		    buffer.get(b, 0, len);
		    buffer.position(len);
        }
		
        return b;
	}
	
	public void clearBuffer(){

		synchronized (buffer){
			buffer.clear();
	    	buffer = ByteBuffer.allocate(1024);
		}
	}
	public InputStream getIn() {
		return input;
	}

	public void setIn(InputStream input) {
		this.input = input;
	}

}
