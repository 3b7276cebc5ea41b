package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.snmp.NmaCollectorSnmp;

import java.util.Hashtable;

/**
 * SNMP采集驱动对象: NmaCollectorSnmp as a driver object of the SO layer.
 */
public class NmaCollectorSnmpDO extends NmaCollectorSnmp implements NmaCollectorBaseDO {
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());

	// RFC 1213 ifTable columns (1-based) under the names the switch adapter reads
	private static final String[] IF_NAMES = { "ifIndex", "ifDescr", "ifType", "ifSpeed", "ifPhysAddr",
			"ifStatus", "ifInOctets", "ifInUcastPkts", "ifInDiscards", "ifInErrors", "ifOutOctets",
			"ifOutUcastPkts", "ifOutDiscards", "ifOutErrors" };
	/**
	 * These are paired with IF_NAMES by position, so both arrays must keep the same length and
	 * order. Column 4 is skipped, so "ifSpeed" reads column 5.
	 */
	private static final int[] IF_COLUMNS = { 1, 2, 3, 5, 6, 8, 10, 11, 13, 14, 16, 17, 19, 20 };

	public NmaCollectorSnmpDO(int snmpVersion, String host, int port, String comm) {
		super(snmpVersion, host, port, comm);
	}

	public boolean openSession() {
		return open();
	}

	public int closeSession() {
		close();
		return 0;
	}

	/**
	 * Gets the value of the "oid" entry into "value".
	 */
	public Hashtable getResult(Hashtable requestHash) {
		Hashtable ret = new Hashtable();
		ret.put("value", get((String) requestHash.get("oid")));
		return ret;
	}

	public String get(String oid) {
		return doSingleGetRequest(oid);
	}

	/**
	 * Returns {next oid, its value}.
	 */
	public String[] getNext(String oid) {
		return doSingleGetNextRequest(oid);
	}

	/**
	 * Returns the ifTable as {"interface1".."interfaceN": {ifIndex, ifDescr, ...}}.
	 */
	public Hashtable get1213InterfacesIfTable() {
		Hashtable ret = new Hashtable();
		// Rows are indexed by column number, and 22 columns cover every index in IF_COLUMNS.
		String[][] table = getTable("1.3.6.1.2.1.2.2.1", 22);
		if (table == null) {
			logger.error("ifTable of " + getHost() + " not read");
			// A failed read returns an empty table, not null.
			return ret;
		}
		for (int i = 0; i < table.length; i++) {
			Hashtable inf = new Hashtable();
			for (int j = 0; j < IF_NAMES.length; j++) {
				String v = table[i][IF_COLUMNS[j]];
				inf.put(IF_NAMES[j], v == null ? "" : v);
			}
			// Keys follow the row order from 1, not the ifIndex value.
			ret.put("interface" + (i + 1), inf);
		}
		return ret;
	}
}
