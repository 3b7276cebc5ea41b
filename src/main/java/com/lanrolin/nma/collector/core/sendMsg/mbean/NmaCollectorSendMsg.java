package com.lanrolin.nma.collector.core.sendMsg.mbean;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.core.sendMsg.NmaCollectorSendMsgServer;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jboss.system.ServiceMBeanSupport;

/**
  *  Module Name:
  *  Send message module management class(Consumer and producer).
  *  This class is mbean.
  *  Function Description.
  *  Put the message into the hashtable. Shift the message in hashtable to the next adapter module.
  *
 */
public class NmaCollectorSendMsg extends ServiceMBeanSupport implements
		NmaCollectorSendMsgMBean {

	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	
	private NmaCollectorSendMsgServer server = null;

	private ExecutorService executor = null;

	private Future task;

	public NmaCollectorSendMsg() {
	}

	/* (non-Javadoc)
	 * SendMsg module startservice
	 * @see org.jboss.system.ServiceMBeanSupport#startService()
	 */
	public void startService() {
		logger.info("NmaCollectorSendMsgMBean startService  begin.........");
		
		// A single worker thread runs the server loop, so at most one task consumes the queue at a
		// time.
		executor = Executors.newSingleThreadExecutor();
		server = new NmaCollectorSendMsgServer();
		
		// The server is started before it is submitted, so its configuration is loaded before the
		// worker thread runs it.
		server.start();
		logger.debug("Get config from [configManagement-Module] successfully!!");
		task = executor.submit(server);
		
		logger.info("NmaCollectorSendMsgMBean startService finshed!!!");
	}

	/* (non-Javadoc)
	 * SendMsg module stopService
	 * @see org.jboss.system.ServiceMBeanSupport#stopService()
	 */
	public void stopService() {
		logger.info( "NmaCollectorSendMsgMBean stopService  begin........");
		
		if (null != server) {
			// preExit runs before the task is cancelled, giving the server a chance to finish up
			// before the interrupt arrives.
			server.preExit();
			server.saveMessagesToFile();
			// Passing true interrupts the worker thread if it is blocked or running.
			task.cancel(true);
			executor.shutdownNow();
		}
		
		logger.info("NmaCollectorSendMsgMBean stop service  successfully!!!!");
	}

	/* (non-Javadoc)
	 * call the Write msg queue fun
	 * @see com.lanrolin.nma.collector.core.sendMsg.mbean.NmaCollectorSendMsgMBean#writeMsgQueue(java.util.Hashtable)
	 */
	@Override
	public int writeMsgQueue(Hashtable msg) {
		// Null or empty messages are rejected with -1 before the server is consulted.
		if(null == msg || msg.size() == 0){
			logger.debug("The message which arrived at [SendMessage Module] is null!!!!!");
			return -1;
		}
		
		if (null != server) {
			return server.writeMsgQueue(msg);
		}else{
			logger.info("The [NmaCollectorSendMsgServer] hasn't started!!!Pelease deploy it!!");
		}
		// -1 is also returned when the service has not been started and server is still null.
		return -1;
	}

	/* (non-Javadoc)
	 * get message queue total
	 * @see com.lanrolin.nma.collector.core.sendMsg.mbean.NmaCollectorSendMsgMBean#getMsgQueueTotal()
	 */
	@Override
	public int getMsgQueueTotal() {
		// This throws a NullPointerException if called before startService has created the server.
		return server.getMsgQueueTotal();
	}
	
	

}
