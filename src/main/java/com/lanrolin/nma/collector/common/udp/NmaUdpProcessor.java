/*
 * Handles one received DatagramPacket on its own thread. NmaUdpReceiver creates an instance per
 * packet from a class name, sets the packet and the shared bo object, and starts it. run() hands
 * the packet to processPkt(), which passes its bytes to processPktData(); the base version does
 * nothing with them.
 */
package com.lanrolin.nma.collector.common.udp;

import java.net.DatagramPacket;

public class 
	NmaUdpProcessor 
	implements Runnable
{

	protected DatagramPacket  pkt           = null; 
	protected Thread       context       = null;  

	protected Object		bo;
	
	public NmaUdpProcessor(){
	}
	
	public NmaUdpProcessor(DatagramPacket pkt){
		setPkt(pkt);
	}

	public boolean 
	isAlive()
	{
		if( context != null && context.isAlive() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void
	run(){
		context = Thread.currentThread();
		
		if(pkt != null){
			try {
				processPkt(pkt);
				// The packet is cleared only on success, so running the same instance again does
				// nothing.
				pkt = null;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
    
    protected int 
    processPkt(DatagramPacket pkt)
    {
        if( pkt == null )
        {
            return -1;
        }
    
        byte data[] = pkt.getData();

        processPktData( data );
        
        return 0;
    }
    
    protected int 
    processPktData(byte[] data)
    {
    	if(data == null )
    	{
    		return 0;
    	}

    	return 0;
    }
    
    
	public DatagramPacket 
	getPkt(){
		return pkt;
	}

	public synchronized void 
	setPkt(DatagramPacket pkt){
		this.pkt = pkt;
	}

	public void
	setBo(Object o)
	{
		bo = o;
	}

	public Object
	getBo()
	{
		return bo;
	}
	
}
