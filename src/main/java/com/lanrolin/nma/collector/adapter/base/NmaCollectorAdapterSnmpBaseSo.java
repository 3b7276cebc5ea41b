/*
 * Serves as the base for SNMP workers. initParameters checks the version and port from the input
 * and builds an NmaCollectorSnmpDO, which openSession, closeSession and the two query helpers then
 * use. The helpers read the interfaces table and the seven system scalars. Until initParameters
 * succeeds, snmp is null, so openSession returns -1 and both helpers return null.
 */
package com.lanrolin.nma.collector.adapter.base;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/**
 * SNMP方式采集SO的基类
 * 
 *
 */
public abstract class NmaCollectorAdapterSnmpBaseSo implements NmaCollectorAdapterSoInf
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	
	protected NmaCollectorSnmpDO snmp = null;
	
	public int closeSession() 
	{
		if(snmp != null)
			snmp.closeSession();
		
		return 0;
	}

	public int openSession() 
	{
		// Returns 1 only when a driver exists and its own openSession succeeds;
		// NmaCollectorAdapterBase treats any negative value as failure.
		if(snmp != null && snmp.openSession())
			return 1;
		
		return -1;
	}
	
	public int initParameters(NmaCollectorAdapterInputParameter adapterInputMap)
	{
		int version = NmaCollectorCommonFun.toIntFromObject(adapterInputMap.getSnmpVersion());
		// Only versions 1 and 2 pass; any other value returns -1 before a driver is built.
		if(version != 1 && version != 2)
		{
			logger.debug("SNMP version("+version+") error. ");
			return -1;
		}
		
		String address = adapterInputMap.getIpAddress();
		
		int port = NmaCollectorCommonFun.toIntFromObject(Integer.valueOf(adapterInputMap.getSnmpPort()));
		// A port of zero or less returns -2; the address and community are passed to the driver
		// unchecked.
		if(port <= 0)
		{
			logger.debug("SNMP port("+port+") is invalid. ");
			return -2;
		}
		
		String community = adapterInputMap.getSnmpCommunity();
		
		snmp = new NmaCollectorSnmpDO(version,address,port,community);
		
		return 1;
	}

	protected String[][] get1213InterfacesIfTable()
	{
		String[][] tableValue = null;
		
		if(snmp == null)
			return tableValue;

		String oid = "1.3.6.1.2.1.2.2.1";
		tableValue = snmp.getTable(oid, 22);
		
		// An empty table, or one whose first row is null or empty, becomes null, so callers need
		// only a null check.
		if(tableValue == null ||tableValue.length <= 0 || tableValue[0] == null ||tableValue[0].length <= 0)
		{
			tableValue = null;
		}

		return tableValue;
	}
	
	protected String[][] get1213System()
	{
		if(snmp == null)
			return null;
		
		String sysDescr_oid = ".1.3.6.1.2.1.1.1.0";
		String sysObjectID_oid = ".1.3.6.1.2.1.1.2.0";
		String sysUpTime_oid = ".1.3.6.1.2.1.1.3.0";
		String sysContact_oid = ".1.3.6.1.2.1.1.4.0";
		String sysName_oid = ".1.3.6.1.2.1.1.5.0";
		String sysLocation_oid = ".1.3.6.1.2.1.1.6.0";
		String sysServices_oid = ".1.3.6.1.2.1.1.7.0";

		String sysDescrValue = snmp.get(sysDescr_oid);
		String sysObjectIDValue = snmp.get(sysObjectID_oid);
		String sysUpTimeValue = snmp.get(sysUpTime_oid);
		String sysContactValue = snmp.get(sysContact_oid);
		String sysNameValue = snmp.get(sysName_oid);
		String sysLocationValue = snmp.get(sysLocation_oid);
		String sysServiceValue = snmp.get(sysServices_oid);
		
		// Each row is OID, name, value, with values taken as snmp.get returned them.
		String[][] tableValue = new String[][]
	    {
				{sysDescr_oid,"sysDescr",sysDescrValue},
				{sysObjectID_oid,"sysObjectID",sysObjectIDValue},
				{sysUpTime_oid,"sysUpTime",sysUpTimeValue},
				{sysContact_oid,"sysContact",sysContactValue},
				{sysName_oid,"sysName",sysNameValue},
				{sysLocation_oid,"sysLocation",sysLocationValue},
				{sysServices_oid,"sysServices",sysServiceValue}
		};
		
		return tableValue;
	}

}
