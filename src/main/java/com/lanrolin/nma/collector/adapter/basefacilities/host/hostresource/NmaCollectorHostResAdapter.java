package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase;
import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/**
 * Chooses a host-resource SO by login mode and OS type, runs its single "getHostResInfo" operation
 * and hands the resulting table to the result object.
 */
public class NmaCollectorHostResAdapter extends NmaCollectorAdapterBase {
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());

	// store operation result
	private Hashtable hostResInfo= null;

	/**
	 * overwriting the executeOperator() method in class NmaCollectorAdapterBase
	 * 继承自NmaCollectorAdapterBase类，重写父类的的executeOperator方法
	 */
	protected void executeOperator(){
		Object obj = null;
		
		// A null result is only logged; hostResInfo is still set to null and summarize passes that
		// on.
		if ((obj = so.doOperation("getHostResInfo")) == null){
			logger.debug("Query HostResource's information failed!");
		}
		
        // convert returned result to Hashtable
		hostResInfo = (Hashtable) obj;
	}

	/**
	 * overwriting the createSo() method in NmaCollectorAdapterBase class
	 * 继承自NmaCollectorAdapterBase类，重写父类createSo方法
	 */
	protected NmaCollectorAdapterSoInf createSo(){
		
		
		System.out.println("begin create the right hostResource So.........");

		
		// getLoginMode() must be non-null, because equalsIgnoreCase is called on it directly.
		// Matching ignores case.
		if (this.inputParameter.getLoginMode().equalsIgnoreCase("SNMP")) {
			
			// create Object: HostResource SNMP Adapter
			return new NmaCollectorHostResAdapterSnmpSO();
		}else if (this.inputParameter.getLoginMode().equalsIgnoreCase("WMI")) {
			
			// create Object: HostResource WMI Adapter
			return new NmaCollectorHostResAdapterWmiSO();
		}else if (this.inputParameter.getLoginMode().equalsIgnoreCase("SSH") ||
				  this.inputParameter.getLoginMode().equalsIgnoreCase("Telnet")) {
			

			// Only an OS type of "HP" gets the HP CLI SO. Every other value, including non-Linux
			// systems, falls through to the Linux one.
			if (this.inputParameter.getOsTypeErr().equalsIgnoreCase("HP")) {
				
				// create Object:  HostResource SSH or TELNET Adapter for HP-unix
				return new NmaCollectorHostResAdapterCliHPSO();
			}else{
				
				// create Object: HostResource SSH or TELNET Adapter for linux
				return new NmaCollectorHostResAdapterCliLinuxSO();
			}
			
			
		}else {
			// Any other login mode yields no SO.
			return null;
		}
	}
	
	/**
	 * overwriting the summarize() method in  NmaCollectorAdapterBase class
	 */
	protected int summarize() {
		// Passes the raw Hashtable from executeOperator, which may be null.
		return this.result.setResultSet(this.hostResInfo);
	}
}
