/*
 * Starts and stops a UDP report listener from the adapter parameters. start copies the IP, port
 * and handler class name from the table, plus the shared object, into the inherited NmaUdpServer
 * before starting it, so setAdapterParam must be called first.
 */
package com.lanrolin.nma.collector.core.report.server.udp;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

public class NmaCollectorReportAdapterUdpServerSample extends NmaCollectorReportAdapterUdpServerBase {

	private NmaLog4jProxy log;

	public NmaCollectorReportAdapterUdpServerSample() {

		log = new NmaLog4jProxy(getClass().getName());
	}

	public int start() {

		// Without parameters nothing is configured, and the distinct code -11 is returned.
		if (adapterParam == null) {
			log.error("adapterParam is null! ");
			return -11;
		}

		String svrIP = "";
		Object objectA = adapterParam.get("IP");
		svrIP = NmaCollectorCommonFun.toStringFromObject(objectA);
		udpServer.setSvrIP(svrIP);

		String sPort = "";
		objectA = adapterParam.get("PORT");
		sPort = NmaCollectorCommonFun.toStringFromObject(objectA);
		udpServer.setPort(NmaCollectorCommonFun.toIntFromObject(sPort));

		String javaBeanName = "";
		objectA = adapterParam.get("ONMESSAGEJAVABEAN");
		javaBeanName = NmaCollectorCommonFun.toStringFromObject(objectA);
		// An empty ONMESSAGEJAVABEAN entry falls back to the sample UDP processor class named
		// below.
		if (!javaBeanName.equals(""))
			udpServer.setProcessorClassName(javaBeanName);
		else
			udpServer.setProcessorClassName("com.lanrolin.nma.collector.core.report.dataprocessor.udp.NmaCollectorReportAdapterProcessorUdpSample");

		udpServer.setBo(bo);

		try {
			int retVal = udpServer.start();

			return retVal;
		} catch (Exception e) {
			log.error("Snmptrap fail to begin listen!");
			return -1;
		}
	}

	public int stop() {

		try {
			int retVal = udpServer.stop();

			// A -2 from the server's stop is reported as 1, and an exception is reported as -2.
			if (retVal == -2)
				return 1;
			else
				return retVal;
		} catch (Exception e) {
			log.error("fail to stop Snmprap! ");
			return -2;
		}
	}
}
