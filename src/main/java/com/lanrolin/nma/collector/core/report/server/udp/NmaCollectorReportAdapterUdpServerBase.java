/*
 * Holds what a UDP report adapter needs before it starts: the parameter table and the shared
 * object, which subclasses pass to the NmaUdpServer that the constructor creates up front.
 */
package com.lanrolin.nma.collector.core.report.server.udp;

import com.lanrolin.nma.collector.common.udp.NmaUdpServer;
import com.lanrolin.nma.collector.core.report.server.INmaCollectorReportServerAdapter;

import java.util.Hashtable;

public abstract class NmaCollectorReportAdapterUdpServerBase implements INmaCollectorReportServerAdapter {

	protected Hashtable adapterParam;
	protected Object bo;
	protected NmaUdpServer udpServer;

	public NmaCollectorReportAdapterUdpServerBase() {

		adapterParam = null;
		bo = null;
		udpServer = new NmaUdpServer();
	}

	public Hashtable getAdapterParam() {

		return adapterParam;
	}

	public void setAdapterParam(Hashtable param) {

		adapterParam = param;
	}

	public Object getBo() {

		return bo;
	}

	public void setBo(Object obj) {

		bo = obj;
	}

	/**
	 * Returns 1 only while udpServer.isAlive() is true, and -1 if the server is null or not alive.
	 */
	public int getStatus() {

		if (udpServer == null)
			return -1;
		if (udpServer.isAlive())
			return 1;
		else
			return -1;
	}

	public NmaUdpServer getUdpServer() {

		return udpServer;
	}
}
