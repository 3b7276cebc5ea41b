/*
 * Sends queued messages one at a time through the NmaCollectorInterfaceEvtReport MBean from a
 * worker running call(), while writeMsgQueue adds to the queue and sets msgEvent to wake the
 * worker. start should run first, because it reads the retry count, retry wait and message file
 * path from the configuration MBean and requeues saved messages. A message that still fails after
 * its retries goes into failedMsgs, and the file is rewritten with the failed and still-queued
 * messages. queueLock guards msgQueue and failedMsgs.
 */
package com.lanrolin.nma.collector.core.sendMsg;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.socket.NmaEvent;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Callable;

public class NmaCollectorSendMsgServer implements Callable {

	private NmaLog4jProxy log;

	private int failReSendTimes;
	private int reSendWaitMillsecs;

	private int sendLimit;

	private String failMsgFilePath;

	private LinkedList msgQueue;
	/**
	 * Keys are "1", "2", and so on, taken from size()+1, and entries are not removed, so every
	 * save rewrites all earlier failures; with two stored, the next failure gets "3".
	 */
	private Hashtable failedMsgs = new Hashtable();
	private Object queueLock;
	private NmaEvent msgEvent;

	private boolean exitRequested;

	public NmaCollectorSendMsgServer() {

		log = new NmaLog4jProxy(getClass().getName());
		failReSendTimes = 0;
		reSendWaitMillsecs = 0;

		sendLimit = 10;

		failMsgFilePath = "";

		msgQueue = new LinkedList();
		queueLock = new Object();
		msgEvent = new NmaEvent();
		exitRequested = false;
	}

	/**
	 * Null or empty messages are refused with -1, and the event is set only after queueLock is
	 * released.
	 */
	public synchronized int writeMsgQueue(Hashtable message) {
		if (message == null || message.size() == 0) {
			log.debug("The message which arrived at [SendMessage-Module] is null!!!");
			return -1;
		}

		int queueSize;
		synchronized (queueLock) {
			msgQueue.add(message);

			queueSize = msgQueue.size();
			log.debug((new StringBuilder("now messageQueue size is ")).append(queueSize).toString());
		}
		msgEvent.setEvent();
		return 0;
	}

	public Object call() {
		int queueSize;

label0: while (!exitRequested) {

			try {
				msgEvent.waitEvent(4000);
				Hashtable message = null;
				// The retry budget is set once per wake-up, not per message. For example, with
				// FAIL_RE_SEND_TIMES at 3, a first message that fails four times uses it up, and
				// the next message gets a single attempt.
				int tempRetryTimes = failReSendTimes;
				int retVal = -1;
				synchronized (queueLock) {
					queueSize = msgQueue.size();
				}

				do {
					if (queueSize <= 0 || sendLimit <= 0 || exitRequested) {
						continue label0;
					}
					synchronized (queueLock) {
						queueSize = msgQueue.size();
						if (queueSize <= 0)
							continue label0;
						log.debug((new StringBuilder("fetchMsg ready send, messageQueue.size()=")).append(
								queueSize).toString());
						// peek leaves the message at the head during the send, so getMsgQueueTotal
						// still counts it; it is removed only once its outcome is known.
						message = (Hashtable) msgQueue.peek();
					}
					NmaMBeanProxy interfaceBean = new NmaMBeanProxy(
							"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceEvtReport", null, null, null);
					Hashtable retTab = (Hashtable) interfaceBean.callOnlyHashtable("sendMsg", message);
					// A null reply counts as -1, and only an errorCode of 0 is success.
					if (retTab == null)
						retVal = -1;
					else
						retVal = NmaCollectorCommonFun.toIntFromObject(retTab.get("errorCode"));
					do {
						if (retVal == 0 || tempRetryTimes <= 0 || exitRequested)
							break;
						retTab = (Hashtable) interfaceBean.callOnlyHashtable("sendMsg", message);
						if (retTab == null)
							retVal = -1;
						else
							retVal = NmaCollectorCommonFun.toIntFromObject(retTab.get("errorCode"));
						// The RE_SEND_WAIT_MILLSECS pause follows each retry, including a
						// successful one.
						tempRetryTimes--;
						try {
							Thread.sleep(reSendWaitMillsecs);
						} catch (InterruptedException interruptedexception) {
						}
					} while (true);
					synchronized (queueLock) {
						// A message that still fails after its retries is kept in the message file,
						// to be sent again when the service starts.
						msgQueue.remove();
						if (retVal != 0) {
							failedMsgs.put(String.valueOf(failedMsgs.size() + 1), message);
							saveMessagesToFile();
						}
					}
				} while (true);
			} catch (Exception e) {
				// An exception thrown before the remove leaves the message at the head, so the
				// next pass tries it again.
				e.printStackTrace();
			}
		}
		return null;
	}

	public synchronized void preExit() {

		exitRequested = true;
	}

	/**
	 * Returns -1 when no configuration comes back, and a non-numeric retry value throws
	 * NumberFormatException. Without CONFIGROOTPATH the path stays empty, and later saves are
	 * rejected by writeStrToFile.
	 */
	public int start() {
		Object objectA = null;
		Hashtable retTab = new Hashtable();
		NmaMBeanProxy objMBeanBase = new NmaMBeanProxy(
				"com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", "", "", "");
		retTab = (Hashtable) objMBeanBase.callOnlyString("getModuleConfig", "SENDMSG");
		if (retTab == null || retTab.size() == 0) {
			log
					.debug("[SendMsg-Module] cann't get its configed from [Core-ConfigManagement Module]!!!!Please check the System Config File!!!");
			return -1;
		}
		objectA = NmaCollectorHashtablePath.getValueByPath(retTab, "NMA_CFG", "MODULE_SENDMSG", "FAIL_RE_SEND_TIMES");
		if (objectA != null)
			failReSendTimes = Integer.parseInt((String) objectA);
		objectA = NmaCollectorHashtablePath.getValueByPath(retTab, "NMA_CFG", "MODULE_SENDMSG", "RE_SEND_WAIT_MILLSECS");
		if (objectA != null)
			reSendWaitMillsecs = Integer.parseInt((String) objectA);
		objectA = NmaCollectorHashtablePath.getValueByPath(retTab, "NMA_CFG", "BASE_PARAMETERS", "CONFIGROOTPATH");
		if (objectA != null) {
			failMsgFilePath = (String) objectA;
			failMsgFilePath = NmaCollectorSendMsgUtil.processFileName(failMsgFilePath);
			int checkRel = NmaCollectorSendMsgUtil.checkFile(failMsgFilePath);
			loadMsgFromFile();
		} else {
			log.debug("Haven't config the file which used to save messages!!");
		}

		return 0;
	}

	/**
	 * Only Hashtable values are requeued, with the msg_id that saving put in removed first; the
	 * file is then deleted and recreated empty.
	 */
	public void loadMsgFromFile() {
		Hashtable saved = new NmaCollectorResendMsgServer().loadMsgFromFile(failMsgFilePath);
		if (saved == null)
			return;
		for (Iterator it = saved.values().iterator(); it.hasNext();) {
			Object msg = it.next();
			if (msg instanceof Hashtable) {
				((Hashtable) msg).remove("msg_id");
				writeMsgQueue((Hashtable) msg);
			}
		}
		NmaCollectorSendMsgUtil.deleteFile(failMsgFilePath);
		NmaCollectorSendMsgUtil.checkFile(failMsgFilePath);
	}

	/**
	 * Writes the failed messages and those still queued to the message file.
	 */
	public void saveMessagesToFile() {
		synchronized (queueLock) {
			Hashtable all = new Hashtable(failedMsgs);
			for (Iterator it = msgQueue.iterator(); it.hasNext();)
				all.put(String.valueOf(all.size() + 1), it.next());
			new NmaCollectorResendMsgServer().saveMessagesToFile(failMsgFilePath, all);
		}
	}

	public int getMsgQueueTotal() {

		synchronized (queueLock) {
			return msgQueue.size();
		}
	}

}
