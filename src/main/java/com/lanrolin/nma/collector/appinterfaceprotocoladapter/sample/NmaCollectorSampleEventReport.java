/*
 * Forwards a collected monitoring message to an external analysis system whose address and
 * protocol come from the target configuration. sendMsg checks the configuration and the message,
 * works out a message type and, for poll results, a task id. It then hands the message to a SOAP
 * client, to reportEvents for one XML-RPC call per event type, or to an MBean notification for
 * imon. Every path ends in an int code, and any check or send failure gives -1.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.soap.NmaWebServiceClient;
import com.lanrolin.nma.collector.common.soap.NmaXMLRPCClient;

import java.util.Hashtable;

public class NmaCollectorSampleEventReport {
	private NmaLog4jProxy mainLog = new NmaLog4jProxy(
			"nma.msg.north.main." + this.getClass().getSimpleName());
	private NmaLog4jProxy log = new NmaLog4jProxy("nma.msg.north." + this.getClass().getSimpleName());
	/**
	 * Log suffix naming the current poll task; only poll messages overwrite it, so other calls
	 * reuse whatever label the last poll on this instance left.
	 */
	private String taskLabel = " ";
	
	/**
	 * Returns the number parsed from the SOAP reply, 0 for imon, 0 or -1 for XML-RPC, and -1 when
	 * input is missing, the protocol matches none of the three, or any step throws.
	 */
	public int sendMsg(Hashtable message, Hashtable targetConfig) {
		log.debug("sendMsg("+ message +"," + targetConfig+ " begin...");
		String result = "";
		try {
			Hashtable responseHashtable = null;
			try {responseHashtable = (Hashtable) message.get("response");} catch (Exception ex) {}
			String msgType = "";
			// A String msgType in a nested response table wins; MSG_TYPE at the top level is read
			// only when the response does not supply one.
			if (responseHashtable != null && responseHashtable.get("msgType") != null && responseHashtable.get("msgType") instanceof String) {
				msgType = (String) responseHashtable.get("msgType");
			} else {if (message != null && message.get("MSG_TYPE") != null && message.get("MSG_TYPE") instanceof String) {msgType = (String) message.get("MSG_TYPE");}}

			// 检查是否解析到厂商网管的地址
			if (targetConfig == null || targetConfig.size() == 0) {
				mainLog.debug("sendMsg: Have not found any Business Analysis system which was configed??");
				return -1;
			}
			String  vendorUrl = (String)targetConfig.get("URL");
			if (vendorUrl == null || vendorUrl.equals("")) {
				mainLog.debug("sendMsg: The Business Analysis system's address is empty!Maybe the system configed file hasn't configed it!!");
				return -1;
			}
			
			// 检查查询到的监控信息
			if (message == null || message.size() <= 0) {
				mainLog.debug("sendMsg:The message arrived at [NmaCollectorSampleEventReportAdapter] is null!!");
				return -1;
			}
			String messageTransToStr = NmaCollectorCommonFun.toStringFromHashTable(message);
			String taskId = "";
			// Only poll messages get a task id: the monitor config's resource id when there is no
			// response table (RES_CFG a monitor config and VALUE present), else TASK_ID_KEY, then
			// taskId, from the original task info.
			if (msgType.equalsIgnoreCase("poll")) {
				try {
					if (responseHashtable == null) {
						/* 目的：生成一个taskId作为采集结果和任务一一对应 */
						log.debug("sendMsg:responseHashtable == null");
						if (message.get("RES_CFG") != null && message.get("VALUE") != null && message.get("RES_CFG") instanceof NmaCollectorMonitorCfg) {
							Hashtable tmpHashtable = new Hashtable();
							NmaCollectorMonitorCfg collectTaskConfig = (NmaCollectorMonitorCfg) message.get("RES_CFG");
							taskId = collectTaskConfig.getResId();
						}
					} else {
						if (responseHashtable.get("originalTaskInfoMap") != null) {
							/* 目的：取任务ID作为采集结果标识符 */
							Hashtable taskHashtable = (Hashtable) responseHashtable.get("originalTaskInfoMap");
							if (taskHashtable.get("TASK_ID_KEY") != null) {
								taskId = (String) taskHashtable.get("TASK_ID_KEY");
							} else {
								taskId = (String) taskHashtable.get("taskId");
							}
						} else {
							// With no original task info the id becomes UNKNOW and an empty map is
							// stored in the response, so the imon branch below has a value to
							// wrap.
							taskId = "UNKNOW";						
							responseHashtable.put("originalTaskInfoMap", new Hashtable());
						}
						
					}
				} catch (Exception ex) {
					mainLog.debug("sendMsg(poll):getTaskId Exception "+ex.toString());
					return -1;
				}
			}
			if (msgType.equalsIgnoreCase("poll")) {
				taskLabel = " (TASKID:"+taskId + ")";
			}
			log.debug("sendMsg:taskId == " + taskId );
			// A missing PROTOCOL entry makes this cast and call throw, which the outer catch turns
			// into -1.
			if (((String)targetConfig.get("PROTOCOL")).equalsIgnoreCase("soap")) {
				// soap协议发送监控信息
				mainLog.debug("sendMsg: Ready send" +taskLabel + "message to WebService ["+vendorUrl+"]........");
				NmaWebServiceClient exe = new NmaWebServiceClient(vendorUrl, "", "");
				// The whole message, flattened to a string, is the single argument of the report
				// call; the reply must be a number string, as checked below.
				String exeResult = exe.callFunFor1StringParam("report", messageTransToStr);
				result = exeResult;
				if (exeResult == null || exeResult.equals("")) {
					mainLog.debug("sendMsg"+taskLabel+":Invoke WebService to show message failed!!!!!!!!");
					return -1;
				}				
			} else if (((String)targetConfig.get("PROTOCOL")).equalsIgnoreCase("xmlrpc")) {
				// 解析监控信息,拼接xmlrpc需要的结构并发送
				boolean sent = reportEvents(message, vendorUrl, "performance");
				// Each reportEvents call runs before the && so a failed type does not skip the
				// remaining ones; sent ends true only if all three succeed.
				sent = reportEvents(message, vendorUrl, "resource") && sent;
				sent = reportEvents(message, vendorUrl, "alarm") && sent;
				
				result = sent ? "0" : "-1";
			} else if (((String)targetConfig.get("PROTOCOL")).equalsIgnoreCase("imon")) {
				Hashtable originalTaskInfoMap = new Hashtable();
				// The original task info is keyed by the task id, e.g. {T1 -> {...}}, and passed
				// as the resource config of msgNotification.
				originalTaskInfoMap.put(taskId, responseHashtable.get("originalTaskInfoMap"));
				NmaCollectorAdapterResultParse rstParse = new NmaCollectorAdapterResultParse(message);
				Hashtable<?,?> resConfig = originalTaskInfoMap;
				Hashtable message1 = rstParse.toIMonMessage();
				String alarmSvrUrl = vendorUrl;
				NmaMBeanProxy beanproxy;
				String mBeanName = "com.lanrolin.imon.mbean:service=IMonUnifiedComm";
				
				log.debug("msgNotification"+taskLabel+" begin...msgType="+msgType+",resConfig=["+resConfig+"],message=["+message1+"]");
				Object returnValue = null;	
					beanproxy = new NmaMBeanProxy(mBeanName, alarmSvrUrl, "", "");
					returnValue = beanproxy.call1String2Hashtable("msgNotification", msgType, resConfig, message1);
				log.debug("msgNotification"+taskLabel+" return ["+returnValue+"]");
				// The MBean's return value is only logged; this branch gives 0 whenever the call
				// does not throw.
				result = "0";
			}
			try {
				// A SOAP reply of "0" gives 0, a reply of "OK" throws and gives -1, and an
				// unmatched protocol leaves the empty string, which also gives -1.
				int returnCode = Integer.parseInt(result);
				mainLog.debug("sendMsg"+taskLabel+" return "+returnCode);
				return returnCode;
			} catch (NumberFormatException ex) {
				mainLog.debug("sendMsg"+taskLabel+":Parse a string to int Exception:"+ex.toString());
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.debug("sendMsg"+taskLabel+"Exception: "+ex.toString());
			return -1;
		}
	}
	
	/**
	 * Sends one event type over XML-RPC, only when the parse found objects of that type; a parse
	 * error is logged and swallowed, a send error is logged and gives false.
	 */
	private boolean reportEvents(Hashtable message, String vendorUrl, String eventType) {
		log.debug("eventReport"+taskLabel+"("+eventType+") begin...");
		int objectCount = 0;
		String xmlRPCString = "";
		try {	
			NmaCollectorAdapterResultParse parse = new NmaCollectorAdapterResultParse(message);
			xmlRPCString = parse.ParseHashtableToXMLString(eventType);
			objectCount = parse.getObjectCount();
		} catch (Exception ex) {
			mainLog.debug("eventReport"+taskLabel+"("+eventType+"):ParseHashtableToXMLString Exception:"+ex.toString());
		}
		// If parsing threw or produced nothing, the flattened message is used as the payload
		// instead.
		if(xmlRPCString == null || xmlRPCString.equalsIgnoreCase("")){
			xmlRPCString = NmaCollectorCommonFun.toStringFromHashTable(message);
		}
		log.debug("eventReport"+taskLabel+"("+eventType+") objectCount = "+objectCount);
		// 调用xmlrpc方式发送
		try {
			// A zero count, including after a parse exception, skips sending and still returns
			// true.
			if (objectCount > 0) {
				mainLog.debug("eventReport:send"+taskLabel+eventType+" message to ["+vendorUrl+"] begin........");
				NmaXMLRPCClient exe = new NmaXMLRPCClient(vendorUrl);
				
				// 第1个参数：方法名;
				// 第2个参数：类型;
				// 第3个参数：xml类型的消息；
				// 第4个参数：备用参数；
				String scgtiMethodName = "nm.alarm.analyse";
				// The event type picks the remote analysis method; an unrecognized type keeps the
				// default nm.alarm.analyse.
				if (eventType.equalsIgnoreCase("alarm")) {
					scgtiMethodName = "nm.alarm.log.analyse";
				} else if (eventType.equalsIgnoreCase("performance")) {
					scgtiMethodName = "nm.performane.analyse";
				} else if (eventType.equalsIgnoreCase("resource")) {
					scgtiMethodName = "nm.resource.analyse";
				}
				Object[] params = {scgtiMethodName, new Integer(2), xmlRPCString, ""};
				log.debug("eventReport: send"+taskLabel+"to Analysis system message is "+xmlRPCString);
				// A null reply makes the toString below throw, which the catch reports as false.
				String result = exe.Execute(params);
				mainLog.debug("eventReport:send"+taskLabel+eventType+" message to ["+vendorUrl+"] return ["+result.toString()+"]");
			}
		} catch (Exception ex) {
			mainLog.debug("eventReport"+taskLabel+"("+eventType+") message to ["+vendorUrl+"] return Exception["+ex.toString()+"]");
			return false;
		}
		return true;
	}
}
