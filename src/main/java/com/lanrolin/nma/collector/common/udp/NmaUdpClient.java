/*
 * Sends strings as UDP datagrams, encoded as gb2312, to one host and port fixed at construction,
 * from a socket on a free local port.
 */
package com.lanrolin.nma.collector.common.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NmaUdpClient {

	private InetAddress address;
	
	private int		port = -1;
			
	private DatagramSocket socket;
	
	private DatagramPacket packet;
    
    public NmaUdpClient(String ip, int nPort)
	{
    	// A failed lookup or socket creation is swallowed, so address or socket may stay null.
    	try
		{
    		if( ip != null && !ip.equals("") )
            {
                address = InetAddress.getByName(ip);
            }
            else
            {
                address = InetAddress.getByName("");
            }
    	
    		port = nPort;
            socket = new DatagramSocket();
            
    	}
    	catch(Exception e)
    	{
    	}
	}    

    
    public void send(String msg)
    {
        byte[] buf = new byte[0];
        
        try
        {
			// If encoding fails, buf stays empty and an empty datagram is sent.
			buf = msg.getBytes("gb2312");
		}
        catch(Exception e)
		{
        	e.printStackTrace();
		}

		int len = buf.length;
        packet = new DatagramPacket(buf, len, address, port);
        try
        {
            socket.send(packet);
        }
        catch (Exception e)
        {
        }
		
    }
}
