/*
 * Collects a host's active-process table through a protocol-specific SO. createSo picks the SO
 * from the task's login mode and OS type. executeOperator then asks that SO, held by the base
 * class, for process data through doOperation, and summarize hands the stored Hashtable to the
 * result set. processInfo carries the data from executeOperator to summarize, so summarize has to
 * run after it.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostprocess;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase;
import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

public class NmaCollectorHostProcessAdapter extends NmaCollectorAdapterBase {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	private Hashtable processInfo = null;
	@Override
	protected void executeOperator() {
		Object obProcessInfo;

		// A null reply is only logged: processInfo still becomes null, and summarize then passes
		// null to setResultSet.
		if ((obProcessInfo = so.doOperation("getProcessInfo")) == null) {
			logger.debug("Query Host's active Processes's information failed!");
		}

		processInfo = (Hashtable) obProcessInfo;
	}

	@Override
	protected int summarize() {
		return result.setResultSet(processInfo);
	}

	@Override
	protected NmaCollectorAdapterSoInf createSo() {
		System.out.println("begin create the right [Process] So.........");
		String loginMode = inputParameter.getLoginMode();
		String osType = inputParameter.getOsTypeErr();
		// The SO is chosen from login mode first, then OS type. SNMP supports only the listed OS
		// types; SSH and Telnet are handled only when the OS type is LINUX or HP; WMI ignores the
		// OS type.
		if (loginMode.equalsIgnoreCase("SNMP")) {
			if (osType.equalsIgnoreCase("LINUX")
					|| osType.equalsIgnoreCase("WIN2000")
					|| osType.equalsIgnoreCase("WINXP")
					|| osType.equalsIgnoreCase("WIN2003")
					|| osType.equalsIgnoreCase("VISTA")) {
				return new NmaCollectorHostProcessAdapterSnmpSO();
			}
		} else if ((loginMode.equalsIgnoreCase("SSH") || loginMode.equalsIgnoreCase("Telnet"))) {
			if (osType.equalsIgnoreCase("LINUX") || osType.equalsIgnoreCase("HP")){
				if (osType.equalsIgnoreCase("HP")){
					return new NmaCollectorHostProcessAdapterCliHPSO();
				}else{
					return new NmaCollectorHostProcessAdapterCliLinuxSO();
				}
			}
		} else if (loginMode.equalsIgnoreCase("WMI")) {
			return new NmaCollectorHostProcessAdapterWmiSO();
		}
		// Null when no pairing matches, for example SNMP with HP or SSH with WIN2003.
		return null;
	}

}
