/*
 * Sends ICMP echo requests over a raw socket and sums up the replies as counts, loss and
 * round-trip times. ping(String,int) creates an IMonPing bound to an IMonEchoReplyListener and
 * schedules an IMonSendEchoPackageThread that writes one request per second on a pool thread. It
 * waits on a latch for the first write, then reads sentCnt replies on the calling thread before
 * asking the listener for its summary. Each request carries its System.nanoTime send time in the
 * payload, and the listener computes the round trip from the copy echoed back. The sender thread
 * uses the send buffer and sequence counter, while the receiving thread uses the receive buffer
 * and the listener.
 */
package com.lanrolin.nma.collector.adapter.imon.device.ping;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.savarese.rocksaw.net.RawSocket;
import org.savarese.vserv.tcpip.ICMPEchoPacket;
import org.savarese.vserv.tcpip.OctetConverter;

/**
 *
 * 类说明：响应时间监控ping服务(用于设备可用性，WIN&UNIX平台PING监控设备)
 * 实现基本的ping功能测试
 */
public class NmaDevicePingAdaptor {
	
    /**
     * Collects statistics for one ping run: receiveEchoReply calls notifyEchoReply for each
     * matching reply, and getAnalysisResult turns the totals into the result table.
     */
    public class IMonEchoReplyListener
    {
 	   private int sendCount=0;
 	   private int recvCount=0;
 	   private double lossPer=0;
 	   /**
 	    * Double.MIN_VALUE is the smallest positive double, so the first positive RTT replaces it,
 	    * just as any RTT falls below the starting minRTT.
 	    */
 	   private double maxRTT=Double.MIN_VALUE;
 	   private double minRTT=Double.MAX_VALUE;
 	   private double TotalRTT=0;
 	   private double lastRTT=0;
 
 	    public IMonEchoReplyListener(int scnt,long tid)
 	    {
 	    	// Only the expected send count is kept; it is the loss-rate denominator, not a count
 	    	// of writes that succeeded.
 	    	sendCount=scnt;	    	
 	    }
    	
 	   //special false repeated deal with
 	   public void notifyEchoReply(ICMPEchoPacket packet, byte[] data,int dataOffset, byte[] srcAddress)
 	   {
		   // The send timestamp comes back in the reply payload, so subtracting it from the
		   // current nanoTime and dividing by 1,000,000 gives milliseconds; for example, 2,500,000
		   // ns becomes 2.5 ms.
		   double d = System.nanoTime()- OctetConverter.octetsToLong(data, dataOffset);
		   d = d / 1000000.0;   // nanoseconds to milleseconds
		   boolean repeated=false;
		   int seqNum = packet.getSequenceNumber();
           // Non-positive values are dropped entirely and change neither the counts nor the RTT
           // totals.
           if(d>0)
           {
        	   // The first reply with sequence 0 stores its RTT; a further reply with sequence 0
        	   // takes the stored lastRTT out of the total in its place, and is marked as repeated.
        	   if(seqNum==0 && lastRTT<=0)
           	   {
        		   //special for start seqnum==0
        		   lastRTT=d;
           	   }
        	   else if(seqNum==0)
        	   {
        		   //need dec Totalrtt while repeated receive squnum
        		   TotalRTT-=lastRTT;
        		   repeated=true;
        	   }
        	   // Example: two sequence-0 replies of 3 ms then 4 ms. The first is counted and adds
        	   // 3; the second subtracts 3, adds 4 and is not counted. That leaves one reply, a
        	   // total of 4 and a maxRTT of 4.
        	   if(!repeated)
        	   {
        		   recvCount+=1;
        	   }
               if(d>this.maxRTT)
               {
            	   this.maxRTT=d;
               }
               // A repeated reply only raises maxRTT, then lastRTT is cleared
               // so the swap happens at most once.
               if(repeated)
               {
            	   this.maxRTT=Math.max(this.maxRTT,d);
               }
               if(d<this.minRTT)
               {
            	   this.minRTT=d;
               }
               TotalRTT+=d;
               if(repeated)
               {
            	   lastRTT=0;
               }
            }
        }

        public Hashtable getAnalysisResult()
        {
            // Loss is the share of expected replies not counted: 5 sent and 3 received gives
            // (5-3)*100/5 = 40.0, no replies gives 100, and a full match gives 0.
            if (sendCount == recvCount)
            {
                lossPer = 0;
            }
            else
            {
                if (recvCount == 0)
                    lossPer = 100;
                else
                    lossPer = ((double)(sendCount - recvCount) * 100) / sendCount;
            }
            Hashtable rec = new Hashtable();
            rec.put("VAL1", new Integer(sendCount).toString());
            rec.put("VAL2", new Integer(recvCount).toString());
            rec.put("VAL3", new Float((float)lossPer).toString());
            // RTT keys are written only when at least one reply was counted, which also keeps
            // avgval from dividing by zero.
            if(recvCount!=0)
            {
 	            rec.put("VAL4",new Double((double)this.maxRTT).toString());
 	            rec.put("VAL5",new Double((double)this.minRTT).toString());
 	            // The average is taken over counted replies, so a total of 12.0 ms over 3 replies
 	            // gives 4.0.
 	            double avgval=TotalRTT/recvCount;
 	            rec.put("VAL6",new Float((float)avgval).toString());
            }
            // The record is wrapped as REC1, the layout NmaCollectorDevicePingAdaptor reads back.
            Hashtable tab=new Hashtable();
            tab.put("REC1",rec);
            return tab;
        }
    }
    /**
     * Wraps one raw ICMP socket with preallocated echo request and reply packets; ping(String,int)
     * shares a single instance between the sender task and the receiving thread.
     */
    public class IMonPing
    {
       // The timeout value (in milliseconds) for socket reads and writes
       // through the socket before throwing an exception
       private int timeoutMillis = 5000;

       protected IMonPing(int pid, int domain, int protocol)
       {
           new NmaLog4jProxy(this.getClass().getName());
           try
           {
	           sequence = 0;
	           identifier = pid;
	           setEchoReplyListener(null);
	           recvPacket = new ICMPEchoPacket(1);
	           sendPacket = new ICMPEchoPacket(1);
	           // Each 84-byte buffer holds a 20-byte IP header (a header length of 5 words) and a
	           // 64-byte ICMP message of 8 header bytes plus 56 data bytes; separate send and
	           // receive buffers keep the two threads from overwriting each other.
	           recvData = new byte[20 + 64];
	           sendData = new byte[20 + 64];
	           // The packets are views over these arrays, so a socket read into recvData is what
	           // recvPacket's getters then decode.
	           recvPacket.setData(recvData);
	           sendPacket.setData(sendData);
	           recvPacket.setIPHeaderLength(5);
	           sendPacket.setIPHeaderLength(5);
	           recvPacket.setICMPDataByteLength(56);
	           sendPacket.setICMPDataByteLength(56);
	           // Writes start after the IP header at offset 20, and the timestamp goes at
	           // dataOffset, right after the ICMP header; length is the ICMP message size that a
	           // write must deliver in full.
	           offset = sendPacket.getIPHeaderByteLength();
	           dataOffset = offset + sendPacket.getICMPHeaderByteLength();
	           length = sendPacket.getICMPPacketByteLength();
	           socket = new RawSocket();
	           try
	           {
	               // If the raw socket cannot be opened, socket stays null and later send and read
	               // calls fail through their own exception paths, while close skips it.
	               socket.open(domain, protocol);
	           }
	           catch(Exception ex)
	           {
	               socket = null;
	           }
	
	           try
	           {
	               // The 5000 ms timeouts bound each read and write, so a missing reply ends one
	               // receive attempt instead of holding the loop.
	               if(socket != null)
	               {
		               socket.setSendTimeout(timeoutMillis);
		               socket.setReceiveTimeout(timeoutMillis);
	               }
	           }
	           catch(SocketException _ex) { }
	       }catch(Exception ex)
	       {
	    	   ex.printStackTrace();
	       }

       }

       public IMonPing(int pid)
       {
           this(pid, 2, RawSocket.getProtocolByName("icmp"));
           srcAddress = new byte[4];
           // 8 and 0 are the standard ICMP echo request and echo reply types; replies are matched
           // on replyType.
           requestType = 8;
           replyType = 0;
       }

       protected void computeSendChecksum(InetAddress target)
       {
           // The target is not used, and the checksum covers the packet as already filled in.
           sendPacket.computeICMPChecksum();
       }
    	   
       //set echo reply handler
       public void setEchoReplyListener(IMonEchoReplyListener er)
       {
           listener = er;
       }
       
       
       /** Closes the socket. */
       public void close()
       {
           try
           {
               if(socket != null)
                   socket.close();
           }
           catch(IOException _ex) { }
           finally
           {
               // Clearing the field makes a second close do nothing.
               socket = null;
           }
       }

       /**
        * Sends an echo request to the specified target.
        * @param target An InetAddress for the target
        * @return boolean true if successfully queued, false if failure
        */
       public boolean sendEchoRequest(InetAddress target)
       {
           boolean success = true;
           sendPacket.setType(requestType);
           sendPacket.setCode(0);
           sendPacket.setIdentifier(identifier);
           // Post-increment gives the first request sequence 0, the case the listener treats
           // specially.
           sendPacket.setSequenceNumber(sequence++);
           // The timestamp must be written before the checksum on the next line, or the checksum
           // would not cover the final payload.
           OctetConverter.longToOctets(System.nanoTime(), sendData, dataOffset);
           computeSendChecksum(target);
           
           int bytesWritten;
           try
           {
               // A short write or any exception, including one from a socket that failed to open,
               // returns false without a retry, and sequence has already advanced.
               bytesWritten = socket.write(target, sendData, offset, length);
               if(bytesWritten != length)
                   success = false;
           }
           catch(Exception ex)
           {
               success = false;
           }
           return success;
       }

       public boolean receive(InetAddress target)
       {
           boolean success = false;
           int bytesRead;
           try
           {
               // A read that throws, for example after the receive timeout, is treated as -1 so
               // the caller sees a failed receive.
               bytesRead = socket.read(target, recvData);
           }
           catch(Exception ex)
           {
               bytesRead = -1;
           }
           if(bytesRead > 0)
               success = true;
           else
               success = false;

           return success;
       }

       public boolean receiveEchoReply(InetAddress target)
       {
           boolean success = false;
           // Other ICMP messages reaching the raw socket, such as other types or replies carrying
           // another identifier, are read and discarded until a matching reply or a failed read.
           do
           {
               // stop on a failed read or on an echo reply carrying our identifier
               if(!(success = receive(target))
                       || (recvPacket.getType() == replyType && recvPacket.getIdentifier() == identifier))
                   break;
           } while(true);

           // Only a matching reply reaches the listener; a failed read adds nothing.
           if(success && listener != null)
           {
               listener.notifyEchoReply(recvPacket, recvData, dataOffset, srcAddress);
           }
           return success;
       }

       public long ping(InetAddress target)
       {
           boolean success = sendEchoRequest(target);
           if(!success)
               return Long.MIN_VALUE;
           success = receiveEchoReply(target);
           // Returns the round trip in nanoseconds, or Long.MIN_VALUE when sending or receiving
           // failed.
           if(success)
               return System.nanoTime() - OctetConverter.octetsToLong(recvData, dataOffset);
           else
               return Long.MIN_VALUE;
       }

       public int getRequestPacketLength()
       {
           return sendPacket.getIPPacketLength();
       }

       protected RawSocket socket;
       protected ICMPEchoPacket sendPacket;
       protected ICMPEchoPacket recvPacket;
       protected int offset;
       protected int length;
       protected int dataOffset;
       protected int requestType;
       protected int replyType;
       protected byte sendData[];
       protected byte recvData[];
       protected byte srcAddress[];
       protected int sequence;
       protected int identifier;
       protected IMonEchoReplyListener listener;
    }
    
    /**
     * Periodic task that sends one request per run until its count reaches zero, then shuts its
     * executor down.
     */
    public class IMonSendEchoPackageThread implements Runnable {
 	   private ScheduledThreadPoolExecutor m_Executor = null;
 	   private IMonPing m_Ping = null;
 	   private InetAddress m_Target = null;
 	   private int m_SentCount = 0;
 	   private int m_SourceSentCount = 0;
 	   private CountDownLatch m_CountDown = null;
    	
        public IMonSendEchoPackageThread(ScheduledThreadPoolExecutor exec,  IMonPing ping, InetAddress target, int count,CountDownLatch countDown) {
            m_Executor = exec;
            m_Target = target;
            m_Ping = ping;
            m_SentCount = count;
            m_SourceSentCount = m_SentCount;
            m_CountDown = countDown;
    	}

        public void run()
        {
            // With the executor's default policy, shutdown cancels this periodic task, so the run
            // after the last send ends the schedule: 5 requests go out at 0 to 4 s and shutdown
            // comes at 5 s.
            if(m_SentCount > 0)
            {
                m_Ping.sendEchoRequest(m_Target);
                // Only the first run sees the count still equal to the original, so the latch
                // opens once, right after the first request is written.
                if(m_SentCount==m_SourceSentCount)
                {
                	//notify monitor main thread auto
                	m_CountDown.countDown();
                }
                m_SentCount -= 1;
            }else
            {
                //we cancel ourselves
                m_Executor.shutdown();
            }
        }
    }
    /**
     * 函 数: ping
     * 功 能: 设备ping函数
     * 返 回: Hashtable
     * --REC1-->Object
    –[VAL1]-->String               发包数
    –[VAL2]-->String                收包数
    –[VAL3]-->String                丢包率（%）
    –[VAL4]-->Sting                 最大用时（单位ms，值类型：浮点）
    –[VAL5]-->Sting                 最小用时（单位ms ，值类型：浮点）
    –[VAL6]-->String                平均用时（单位ms，值类型：浮点）
     */
    public Hashtable ping(String targetName,int sentCnt)
    {
        new NmaLog4jProxy(this.getClass().getName());

 	   ScheduledThreadPoolExecutor m_Executor = null;
 	   IMonPing m_Ping = null;
 	   try{
         // create a scheduler with 2 threads to run the repeated sending
 		m_Executor = new ScheduledThreadPoolExecutor(2);
 		// The ICMP identifier comes from the calling thread's id, and receiveEchoReply uses it to
 		// recognise replies to this run.
 		m_Ping = new IMonPing((int)Thread.currentThread().getId());
 	   }catch(Exception ex)
 	   {
 		  ex.printStackTrace();
 	   }
 	   try{
         InetAddress inetAddress = InetAddress.getByName(targetName);
         IMonEchoReplyListener echoReplyQueue = new IMonEchoReplyListener(sentCnt,Thread.currentThread().getId());
         m_Ping.setEchoReplyListener(echoReplyQueue);
         // The latch makes the receive loop start only after the first request has been written.
         CountDownLatch m_CountDown=new CountDownLatch(1);
 		 // An initial delay of 0 and a period of 1 second send the first request at once and the
 		 // rest one second apart.
 		 m_Executor.scheduleAtFixedRate(new IMonSendEchoPackageThread(m_Executor,m_Ping,inetAddress,sentCnt,m_CountDown), 0,1, TimeUnit.SECONDS);
 		 //wait until the first packet from ping send finished
 		 m_CountDown.await();
        int i = 0;
        // Exactly sentCnt receive attempts are made, each ending on one matching reply or one
        // failed read, so at most sentCnt replies are counted per call.
        while(i < sentCnt) {
            m_Ping.receiveEchoReply(inetAddress);
            i += 1;
        }
        // The listener's table is handed back after the finally block has shut down the executor
        // and closed the socket.
        return echoReplyQueue.getAnalysisResult();
 	   }catch(Exception ex)
 	   {
 		  // On any exception the trace is printed and null is returned, which
 		  // NmaCollectorDevicePingAdaptor treats as a failed ping.
 		  ex.printStackTrace(); 
 	   }finally {
 		  // Shutting down here also cancels any sends still pending when the receive loop ends
 		  // early.
 		  m_Executor.shutdown();
 		  m_Ping.close();
 	   }
 	   return null;
    }
}
