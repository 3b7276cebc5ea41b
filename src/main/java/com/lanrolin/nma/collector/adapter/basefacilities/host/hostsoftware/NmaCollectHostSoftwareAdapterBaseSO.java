/*
 * Routes operation requests to the software-collection method that each CLI, SNMP or WMI subclass
 * supplies. doOperation returns null for a null or empty argument array, or for a first argument
 * other than "getSoftwareInfo"; otherwise it returns the subclass's table.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostsoftware;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;

import java.util.Hashtable;

/**
 * NMA_采集适配器_主机软件信息_适配器业务逻辑基类
 */
public abstract class NmaCollectHostSoftwareAdapterBaseSO implements NmaCollectorAdapterSoInf {

	public NmaCollectHostSoftwareAdapterBaseSO() {
		super();
	}

	/**
	 * 采集适配器业务逻辑控制分发方法
	 *
	 * @return Hashtable
	 */
	public Hashtable doOperation(String ... param) {
		Hashtable myResult = null;

		if (param == null)
			return null;

		if (param.length > 0) {
			if (param[0].equals("getSoftwareInfo"))
				myResult = getSoftwareInfo();
		}

		return myResult;
	}

	protected abstract Hashtable getSoftwareInfo();
}
