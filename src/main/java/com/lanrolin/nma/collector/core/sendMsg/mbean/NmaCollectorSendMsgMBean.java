package com.lanrolin.nma.collector.core.sendMsg.mbean;

import java.io.Serializable;
import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

/**
 *  * Module Name:NmaCollectorSendMsgMBean
  *  Function Description.
  *  This interface is the declaration of the interface about SendMsgToNextServer.
  *
 */
public interface NmaCollectorSendMsgMBean extends Serializable ,ServiceMBean{
	/**
	 * Add message to SendMsgQueue.
	 */
	public int writeMsgQueue(Hashtable msg);
	
	/**
	 * get Size Of MsgQueue
	 * @return Msg Queue Size
	 */
	public int getMsgQueueTotal();
}
