/*
 * Collects the same interface data over SNMP by reading MIB-II tables through one SNMP session
 * object. initParameters builds that object for SNMP version 1 or 2 on a positive port, then
 * openSession connects it, and each getInf* method reads one table by OID and maps row columns to
 * field names. Results are Hashtables keyed "interface1", "interface2" and so on. The flow table
 * skips loopback rows and returns null when the read gives no rows, while the IP and gateway
 * tables return a possibly empty table.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostinterface;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/********************************************************************************  
 Collects host interface information over SNMP.
********************************************************************************/
public class NmaCollectorHostInterfaceAdapterSnmpSO extends
		NmaCollectorHostInterfaceAdapterBaseSO {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	
	/**
	 * Null until initParameters succeeds; every getInf* method dereferences it without a check.
	 */
	private NmaCollectorSnmpDO snmpDO = null;

	public NmaCollectorHostInterfaceAdapterSnmpSO() {
	}

	@Override
	public int closeSession() {
		if (snmpDO != null)
			snmpDO.closeSession();
		return 0;
	}

	@Override
	public int openSession() {
		if ((snmpDO != null) && (snmpDO.openSession()))
			return 1;
		return -1;
	}

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter inParameter) {
        // A bad version returns -1 and a bad port returns -2, so callers can tell the two apart.
        int version = NmaCollectorCommonFun.toIntFromObject(inParameter.getSnmpVersion());
        if (version != 1 && version != 2) {
        	logger.debug("SNMP version(" + version + ") error. ");
        	return -1;
		}
		String ipAddr = inParameter.getIpAddress();		
		int port = NmaCollectorCommonFun.toIntFromObject(inParameter.getSnmpPort());
		if(port<=0){
			logger.debug("SNMP port(" + port + ") is invalid. ");
			return -2;
		}
		String community = inParameter.getSnmpCommunity();
		
		snmpDO = new NmaCollectorSnmpDO(version, ipAddr, port, community);

		return 1;
	}

	@Override
	protected Hashtable getInfFlowInfo() {
		Hashtable inflow = new Hashtable();
		// ifEntry table
		String[][] snmpData = snmpDO.getTable("1.3.6.1.2.1.2.2.1", 22);

		if (snmpData != null && snmpData.length > 0 && snmpData[0].length > 0) {
			int i = 1;
			for (int j = 0; j < snmpData.length; j++) {
				// skip loopback interfaces (ifType 24)
				if (!NmaCollectorCommonFun.toStringFromObject(snmpData[j][3]).equals("24")) {
					Hashtable valueNameTable = new Hashtable();

					valueNameTable.put("ifSpeed", NmaCollectorCommonFun.toStringFromObject(snmpData[j][5]));
					valueNameTable.put("ifInOctets", NmaCollectorCommonFun.toStringFromObject(snmpData[j][10]));
					valueNameTable.put("ifInUcastPkts", NmaCollectorCommonFun.toStringFromObject(snmpData[j][11]));
					valueNameTable.put("ifInDiscards", NmaCollectorCommonFun.toStringFromObject(snmpData[j][13]));
					valueNameTable.put("ifInErrors", NmaCollectorCommonFun.toStringFromObject(snmpData[j][14]));
					valueNameTable.put("ifOutOctets", NmaCollectorCommonFun.toStringFromObject(snmpData[j][16]));
					valueNameTable.put("ifOutUcastPkts", NmaCollectorCommonFun.toStringFromObject(snmpData[j][17]));
					valueNameTable.put("ifOutDiscards", NmaCollectorCommonFun.toStringFromObject(snmpData[j][19]));
					valueNameTable.put("ifOutErrors", NmaCollectorCommonFun.toStringFromObject(snmpData[j][20]));
					valueNameTable.put("ifIndex", NmaCollectorCommonFun.toStringFromObject(snmpData[j][1]));
					// The name is taken from ifDescr, column 2.
					valueNameTable.put("ifName", NmaCollectorCommonFun.toStringFormSnmpValue(snmpData[j][2]));

					String physAddr = snmpData[j][6];
					String physAddrString = "";
					// A value such as "0x001122334455" becomes "001122334455"; any other form
					// gives an empty string, not the colon format the CLI adapter produces.
					if (physAddr != null && physAddr.startsWith("0x")) {
						physAddrString = physAddr.substring(2);
					}
					valueNameTable.put("ifPhysAddr", physAddrString);

					// ifOperStatus
					String ifStatus = snmpData[j][8];
					String ifStatusString = "";
					// A null status stays empty, and codes outside 1 to 7 map to "unknown".
					if (ifStatus != null) {
						if (ifStatus.equals("1")) {
							ifStatusString = "up";
						} else if (ifStatus.equals("2")) {
							ifStatusString = "down";
						} else if (ifStatus.equals("3")) {
							ifStatusString = "testing";
						} else if (ifStatus.equals("4")) {
							ifStatusString = "unknown";
						} else if (ifStatus.equals("5")) {
							ifStatusString = "dormant";
						} else if (ifStatus.equals("6")) {
							ifStatusString = "notPresent";
						} else if (ifStatus.equals("7")) {
							ifStatusString = "lowerLayerDown";
						} else {
							ifStatusString = "unknown";
						}
					}
					valueNameTable.put("ifStatus", ifStatusString);

					// N counts only non-loopback rows, so it can differ from the row position.
					String name = "interface" + i;
					inflow.put(name, valueNameTable);
					i++;
				}
			}
			return inflow;
		}
		return null;
	}

	@Override
	protected Hashtable getInfIPInfo() {
		/*
		 * oid=".1.3.6.1.2.1.4.20.1" name=".iso.org.dod.internet.mgmt.mib-2.ip.ipAddrTable.ipAddrEntry" 
		 * Table have ipAdEntAddr , ipAdEntIfIndex  ipAdEntNetMask  ipAdEntBcastAddr ipAdEntReasmMaxSize
		 */

		Hashtable inip = new Hashtable();
		String data[][]=null;
		
		// Columns 1, 2 and 3 of each row give address, ifIndex and mask. No row is filtered, so
		// loopback addresses are included, and an interface with several addresses yields several
		// entries sharing one ifIndex.
		data = snmpDO.getTable("1.3.6.1.2.1.4.20.1",5);
				
		int interfaceNo = 1;
		for (int i = 0; data != null && i < data.length; i++) {
				Hashtable valueNameTable1 = new Hashtable();
				
				valueNameTable1.put("ifIP", NmaCollectorCommonFun.toStringFromObject(data[i][1]));
				valueNameTable1.put("ifIndex", NmaCollectorCommonFun.toStringFromObject(data[i][2]));
				valueNameTable1.put("ifNetMask", NmaCollectorCommonFun.toStringFromObject(data[i][3]));
							
				String name = "interface" + interfaceNo;
			interfaceNo++;
			inip.put(name, valueNameTable1);
		}

		return inip;
	}

	@Override
	protected Hashtable getInfGatewayInfo() {
		Hashtable gwinfo = new Hashtable();
		// ipRouteTable
		String data[][] = snmpDO.getTable(".1.3.6.1.2.1.4.21.1",13);
		
		int interfaceNo = 1;
		for (int i = 0; data != null && i < data.length; i++) {
			// default route
			if (NmaCollectorCommonFun.toStringFromObject(data[i][1]).equals("0.0.0.0")) {
				Hashtable valueNameTable2=new Hashtable();
				valueNameTable2.put("ifIndex", NmaCollectorCommonFun.toStringFromObject(data[i][2]));
				valueNameTable2.put("ifGateway", NmaCollectorCommonFun.toStringFromObject(data[i][7]));

			    String name = "interface" + interfaceNo;
				interfaceNo++;
				gwinfo.put(name, valueNameTable2);
				}
			}
		return gwinfo;
	}

}// end of class
