/*
 * Overrides only device info for the 2948 mapping, using the inherited snmp client for three
 * single SNMP GETs. Their raw string replies are stored as UsedMemoryMBytes, AvailableMemoryMBytes
 * and MaxAvailMemoryMBytes; port info comes from the parent class.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.netdevice.switchdevice;

import java.util.Hashtable;

public class NmaCollectorSwitchAdapterSnmpCiscoS2900M2948GSO extends
		NmaCollectorSwitchAdapterSnmpSO {
	@Override
	protected Hashtable getInfDeviceInfo() 
	{
		String oid = "";
		String result = "";
		Hashtable deviceInfo = new Hashtable();
		System.out.println("start getInfDeviceInfo...."+ snmp);
		
		// Without an snmp client the method returns null, and summarize then leaves out the memory
		// figures.
		if (snmp == null) {
			return null;
		}
		
		oid = ".1.3.6.1.4.1.9.9.48.1.1.1.5.1";
		result = snmp.doSingleGetRequest(oid);
		System.out.println("ifMemoryUtilization="+result);
		deviceInfo.put("UsedMemoryMBytes", result);

		oid = "1.3.6.1.4.1.9.9.48.1.1.1.6.1";
		result = snmp.doSingleGetRequest(oid);
		System.out.println("ifUsedMemoryMBytes="+result);
		deviceInfo.put("AvailableMemoryMBytes", result);

		oid = ".1.3.6.1.4.1.9.9.48.1.1.1.7.1";
		result = snmp.doSingleGetRequest(oid);
		System.out.println("ifAvailableMemoryMBytes="+result);
		deviceInfo.put("MaxAvailMemoryMBytes", result);

		return deviceInfo;
	}
}
