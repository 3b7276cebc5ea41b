/*
 * Implements the up direction of the north adapter by calling a remote IMON MBean. getTask asks it
 * for the configuration of one collector id and passes the returned table through
 * loadConfigForMonitorSet. sendMsg turns a probe alarm into a three-part message with
 * toIMonMessage and forwards it as msgNotification. Both go through callImon, which passes each
 * Hashtable argument through copyHashtable and reads the target address from the "URL" key of a
 * context table.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon;

import com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean.NmaCollectorAdapterNorthUpInf;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorNorthAdapterUp extends NmaCollectorNorthAdapterServer
		implements NmaCollectorAdapterNorthUpInf {
	/**
	 * JMX object name of the IMON service that every call goes to; each callImon resolves its
	 * address into a local variable, so url is not shared between concurrent calls.
	 */
	private String mbeanName = "com.lanrolin.imon.mbean:service=IMonUnifiedComm";
	private String url = "";

	/**
	 * 向IMON申请监控列表
	 */
	@Override
	public Hashtable getTask(Hashtable alarmSrcInfo,Hashtable context) {
        String collector_Id;
        try {
            // A null alarmSrcInfo or a non-String value falls back to "", but a missing key leaves
            // collector_Id null.
            collector_Id =(String)alarmSrcInfo.get("collector_Id");
        }catch(Exception e){
            collector_Id="";
        }
		Hashtable monitorList = (Hashtable) callImon(context, "getConfig",
				new String[] { String.class.getName(),
                        String.class.getName(),
						String.class.getName() }, new Object[] { collector_Id ,"","" });
		// callImon returns null on any failure, so this empty table keeps size() and
		// loadConfigForMonitorSet from getting null.
		if (monitorList == null) {
			logdetail.error("getTask: " + mbeanName + " return null!");
			monitorList = new Hashtable();
		}
		logmain.info("getTask: IMON return " + monitorList.size());
		Hashtable ret = loadConfigForMonitorSet(monitorList);
		logdetail.info("getTask: loadConfigForMonitorSet return " + ret.size());
		return ret;
	}

	/**
	 * 将消息转换后通过msgNotification发送给IMON
	 */
	@Override
	public int sendMsg(Hashtable probAlarmInfo, Hashtable alarmSrcInfo) {
		// ret is never changed, so every path returns 0, whether the message was sent, skipped or
		// failed.
		int ret = 0;
		String argTypes[] = { String.class.getName(), Hashtable.class.getName(), Hashtable.class.getName() };
		Object argValues[];
		try {
            argValues = toIMonMessage(probAlarmInfo);
			// The message goes out only when both Hashtable parts are non-null and non-empty;
			// otherwise it is only logged at debug level.
			if (argValues[1] == null || argValues[2] == null
					|| ((Hashtable) argValues[1]).size() <= 0
					|| ((Hashtable) argValues[2]).size() <= 0) {
				logdetail.debug("toIMonMessage failed!msg=[" + probAlarmInfo+ "]");
			} else {
				Object resp = callImon(alarmSrcInfo, "msgNotification",
						argTypes, argValues);
				logdetail.debug("sendMsg(" + argValues[0] + ","
						+ argValues[2] + "," + argValues[1] + ") return "+ resp);
				Hashtable h;
				if (argValues[1] instanceof Hashtable) {
					h = (Hashtable) argValues[1];
				} else {
					h = new Hashtable();
				}
				// The break makes this log only one monitor id, the first in the table's
				// unspecified key order.
				for (Iterator it = h.keySet().iterator(); it.hasNext();) {
					logmain.debug("sendMsg() finshed.monitor.id="+ it.next());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 通过MBean代理调用IMON的方法，context中的URL为目标地址
	 */
	private Object callImon(Hashtable context, String method,
			String[] argTypes, Object[] argValues) {
		// 拷贝argValues,避免修改
		Object[] args = null;
		if (argValues != null) {
			args = new Object[argValues.length];
			for (int i = 0; i < argValues.length; i++) {
				if (argValues[i] instanceof Hashtable) {
					args[i] = NmaCollectorCommonFun.copyHashtable((Hashtable) argValues[i]);
				} else {
					args[i] = argValues[i];
				}
			}
		}
		try {
            String url;
            // A null or empty context gives "", a missing "URL" key gives null, and a non-String
            // value gives "".
            if (context == null || context.size() == 0){
                url="";
            }else{
                try {
                    url=(String)context.get("URL");
                }catch(Exception e){
                    url="";
                }
            }
			// A new proxy is built for every call, always aimed at the fixed mbeanName.
			NmaMBeanProxy proxy = new NmaMBeanProxy(this.mbeanName,url,"","");
			Object ret = proxy.call(method, argTypes, args);
			return ret;
		} catch (Exception e) {
			// The exception is swallowed here, so callers see only a null result.
			e.printStackTrace();
			logmain.info("callImon Exception:"+e.toString());
			return null;
		}
	}
}
