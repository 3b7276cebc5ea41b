/*
 * Runs monitor queries for the north-bound interfaces through the NmaCollectorInterfaceQuery MBean
 * with the CMD_MONITOR_QUERY command. The string-facing doQuery parses a request into a table,
 * sends it, and renders the reply as result XML, or as an error document built from errorPrefix,
 * escaped content and errorSuffix. The table-facing doQuery fills in monitor config for one
 * device, sends the table and returns the reply converted to an iMon message.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;
import java.util.Set;

/**
 * 对北向接口进行查询操作
 */
public class NmaCollectorSampleQuery {
	private NmaLog4jProxy log;

	public NmaCollectorSampleQuery() {
		NmaLog4jProxy mainLog = new NmaLog4jProxy("nma.msg.north.main." + this.getClass().getSimpleName());
		log = new NmaLog4jProxy("nma.msg.north." + this.getClass().getSimpleName());
	}

	// 错误返回格式 XML样式
	private static String errorPrefix() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		buffer.append("<result version=\"1.0\" type=\"error\">\r\n");
		buffer.append("<value>0</value>");
		buffer.append("<error>");
		return buffer.toString();
	}

	private static String errorSuffix() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("</error>\r\n");
		buffer.append("</result>");
		return buffer.toString();
	}

	// 把指定键的值包装成错误 XML
	private String wrapValueAsError(String key, Hashtable resultMapHashtable) {
		StringBuffer buf = new StringBuffer();
		// 构造 error 返回样式
		buf.append(errorPrefix());
		// The value's toString is escaped for XML; a key with no entry throws a
		// NullPointerException here.
		buf.append(NmaCollectorCommonFun.XMLCharTransfer(resultMapHashtable.get(key).toString()));
		buf.append(errorSuffix());
		return buf.toString();

	}

	
	/**
	 * Exceptions are caught and returned as their toString text, so the caller always gets a
	 * string: result text, an error document or exception text.
	 */
	public String doQuery(String sEquip, Hashtable queryXML) {
		try {
			log.debug("doQuery begin ......");
			NmaCollectorAdapterInputParse inputParse;
			Hashtable inputHashtable = null;
			// 解析
			try {
				inputParse = new NmaCollectorAdapterInputParse();
				inputHashtable = inputParse.taskXmlStrToHashtable(sEquip, queryXML, "query");
				// An error entry from the parser is returned at once as an error document.
				if (inputHashtable.get("error") != null && inputHashtable.get("error") != "") {
					// 解析出 XML 中的错误，以 error 样式返回
					return wrapValueAsError("error", inputHashtable);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				log.debug("doQuery inputParse.ParseXMLToHashtable(" + sEquip + ") Exception:" + ex.toString());
			}
			// A parse exception leaves the table null and lands here, giving a fixed error
			// message.
			if (inputHashtable == null || inputHashtable.size() == 0) {
				log.debug("doQuery inputParse.ParseXMLToHashtable() return null");
				Hashtable resultMapHashtable = new Hashtable();
				resultMapHashtable.put("key", "解析任务失败,请检查你的下发任务");
				return wrapValueAsError("key", resultMapHashtable);
			} else { // 解析正确
				log.debug("doQuery inputParse.ParseXMLToHashtable() return[" + NmaCollectorCommonFun.toXmlFromMap(inputHashtable, "") + "]");
			} // if

			NmaMBeanProxy beanproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null);
			Hashtable returnHashTable = (Hashtable) beanproxy.call1String1Hashtable("doQuery", "CMD_MONITOR_QUERY", inputHashtable);
			log.debug("doQuery NmaCollectorInterfaceQuery.doQuery return[" + NmaCollectorCommonFun.toXmlFromMap(returnHashTable, null) + "]");

			// 构造 XML 回应
			StringBuffer buf = new StringBuffer();
			try {
				if (returnHashTable == null)
					returnHashTable = new Hashtable();
				int returnCode = 0;
				if (returnHashTable.get("errorCode") != null) {
					returnCode = Integer.parseInt((String) returnHashTable.get("errorCode"));
				}
				// A negative errorCode, e.g. "-1", renders each reply entry as an escaped element
				// inside the error document; a missing code counts as 0.
				if (returnCode < 0) {
					// 每个返回键值都以 error 样式输出
					buf.append(errorPrefix());
					for (String key : (Set<String>) returnHashTable.keySet()) {
						buf.append("<" + NmaCollectorCommonFun.XMLCharTransfer(key, true) + ">");
						buf.append(NmaCollectorCommonFun.XMLCharTransfer(returnHashTable.get(key).toString()));
						buf.append("</" + NmaCollectorCommonFun.XMLCharTransfer(key, true) + ">");
					}
					buf.append(errorSuffix());
					return buf.toString();
				}
				String resultXml = NmaCollectorCommonFun.toStringFromHashTable(returnHashTable);
				try {
					NmaCollectorAdapterResultParse resultParse = new NmaCollectorAdapterResultParse(returnHashTable);
					// An empty event type is passed; if conversion throws, the flattened table
					// from the line above is kept.
					resultXml = resultParse.ParseHashtableToXMLString("");
					log.debug("doQuery NmaCollectorAdapterResultParse.ParseHashtableToXMLString return Result xml = \r\n" + resultXml);
				} catch (Exception ex) {
					log.debug("doQuery Exception: " + ex.toString());
				}
				if (resultXml.equalsIgnoreCase("")) {
					resultXml = NmaCollectorCommonFun.toStringFromHashTable(returnHashTable);
				}
				return new String(resultXml);
			} catch (Exception ex) {
				log.debug("doQuery Exception: " + ex.toString());
				return ex.toString();
			}
		} catch (Exception ex) {
			return ex.toString();
		}
	}

	/**
	 * Returns null when the query table is empty or its chosen entry is not a table.
	 */
	public Hashtable doQuery(String sModule, Hashtable queryHashtable, Hashtable configHashtable) {
		log.debug("doQuery(" + sModule + "," + queryHashtable + ") begin....");
		NmaCollectorAdapterInputParse inputParse = new NmaCollectorAdapterInputParse();
			if (queryHashtable == null || queryHashtable.size() <= 0) {
				log.debug("doQuery(" + sModule + ") return null.");
				return null;
			}
		
			String devId;
			Hashtable pollDevHashtable;
			// Only the first key the table's iterator yields is used as the device id; any other
			// entries are sent unchanged.
			devId = queryHashtable.keySet().iterator().next().toString();
			if (queryHashtable.get(devId) != null && queryHashtable.get(devId) instanceof Hashtable) {
				pollDevHashtable = (Hashtable) queryHashtable.get(devId);
			} else {
				log.debug("doQuery(" + sModule + ") return null.");
				return null;
			}

			if (pollDevHashtable.get("ATTRIB") != null && pollDevHashtable.get("ATTRIB") instanceof Hashtable) {
				Hashtable attribHashtable = (Hashtable) pollDevHashtable.get("ATTRIB");
				// The module name becomes the monitor id only as a default and does not override
				// one already present.
				if (attribHashtable.get("MONITOR_ID") == null)
					attribHashtable.put("MONITOR_ID", sModule);
			}
			Hashtable configTmpHashTable = inputParse.loadConfigForMonitor(devId, pollDevHashtable, configHashtable, "");

			NmaMBeanProxy queryBeanProxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null);
			// Writes the loaded config back into the caller's table under the same device id, so
			// the argument is changed by this call.
			queryHashtable.put(devId, configTmpHashTable);
			Hashtable interfaceReturn = (Hashtable) queryBeanProxy.call1String1Hashtable("doQuery", "CMD_MONITOR_QUERY", queryHashtable);
			log.debug("doQuery(" + sModule + ") return[" + NmaCollectorCommonFun.toXmlFromMap(interfaceReturn, null) + "]");

			Hashtable returnHashTable = new NmaCollectorAdapterResultParse(interfaceReturn).toIMonMessage();
			log.debug("doQuery(" + sModule + ") NmaCollectorAdapterResultParse return[" + NmaCollectorCommonFun.toXmlFromMap(returnHashTable, null) + "]");
			return returnHashTable;



		
	}
}
