/*
 * Receives a report string, logs it at debug level (with an extra line when it is null or empty)
 * and always answers "0" without parsing the content.
 */
package com.lanrolin.analysissimulation;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/** 
 * <p>功能描述:该类为分析系统实现接收报告功能类。</p>
 * @Title: AnalyConfigMan.java
 */
public class AnalyConfigMan {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	/**
	 * <p>方法描述:该方法可以接收nma的report。</p>
	 * @param reportMessage
	 * @return String 固定返回"0"
	 */
	public String report(String reportMessage) {
		if (reportMessage == null || reportMessage.equals("")) {
			logger.debug("The message arrived at Analysis-System is null!");
		}
		logger.debug("onReport[" + reportMessage + "]");
		String rsp = "0";
		return rsp;
	}

}
