/*
 * Reads a host's IP address table over SNMP, not SSH, and copies its entries into msg as records
 * REC1, REC2 and so on, each holding VAL1 to VAL3. doWatch checks version and port, opens a client
 * into the snmp_cl field, calls buildIpTable while it is open, and closes it right after. A null
 * or empty table sets a timeout text in DESCRIBE and leaves STATE unset.
 */
package com.lanrolin.nma.collector.adapter.imon.device.iptable;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorIpAddrTableSshAdapter extends NmaCollectorAdaptorBase
{
	private NmaCollectorSnmpDO snmp_cl = null;

	public NmaCollectorIpAddrTableSshAdapter(NmaCollectorMonitorCfg req) {
		super(req);
	}

	protected void doWatch()
	{
		String watchedIP = this.cfgParam.getIp_addr();
		int snmpPort = this.cfgParam.getSnmp_port();
		String _comm = this.cfgParam.getSnmp_comm();
		int sver = this.cfgParam.getSnmp_ver();

		if ((sver != 1) && (sver != 2) && (sver != 3)) {
			this.value.put("DESCRIBE", "SNMP version(" + sver + ") error");
			return;
		}
		if (snmpPort <= 0) {
			this.value.put("DESCRIBE", "SNMP port(" + snmpPort + ") is invalid");
			return;
		}
		this.snmp_cl = new NmaCollectorSnmpDO(sver, watchedIP, snmpPort, _comm);

		// The result of open() is not checked; buildIpTable returns null for a client that is not
		// open, which ends in the timeout text.
		this.snmp_cl.open();
		Hashtable ipAddr_Table = buildIpTable();
		this.snmp_cl.close();

		if ((ipAddr_Table == null) || (ipAddr_Table.size() <= 0)) {
			this.log.debug("query IP table(" + watchedIP + ") failed!");
			this.value.put("DESCRIBE", "The SNMP request might have timed out");

			return;
		}
		// Hashtable iteration does not follow insertion order, so msg numbers can differ from
		// buildIpTable's REC numbers.
		Iterator it = ipAddr_Table.keySet().iterator();
		int ind = 1;
		while (it.hasNext()) {
			String key = it.next().toString();
			if (!(ipAddr_Table.get(key) instanceof Hashtable))
				continue;
			this.msg.put("REC" + ind, ipAddr_Table.get(key));
			ind++;
		}

		this.value.put("STATE", "IS");
	}

	private Hashtable buildIpTable() {
		Hashtable rv = new Hashtable();
		if (this.snmp_cl == null)
			return null;
		if (!this.snmp_cl.isOpen())
			return null;

		String oid_root = "1.3.6.1.2.1.4.20.1";
		int idx = 3;
		int inx_rec = 1;

		String[][] _ipList = this.snmp_cl.getTable(oid_root, idx + 2);
		if (_ipList == null)
			return null;
		int lens = _ipList.length;
		for (int k = 0; k < lens; k++) {
			Hashtable rec = new Hashtable();

			// Column 0 holds each row's OID; VAL1 takes column 2, VAL2 column 1 and VAL3 column 3.
			rec.put("VAL1", NmaCollectorCommonFun.toStringFromObject(_ipList[k][(idx - 1)]));
			rec.put("VAL2", NmaCollectorCommonFun.toStringFromObject(_ipList[k][(idx - 2)]));
			rec.put("VAL3", NmaCollectorCommonFun.toStringFromObject(_ipList[k][(idx - 0)]));

			rv.put("REC" + inx_rec, rec);
			inx_rec++;

			// Dropping the root plus three characters leaves the row index, so root + ".1." + X
			// yields X. When X differs from column 1, a second record repeats VAL1 and VAL3 with X
			// as VAL2.
			if (_ipList[k][0].substring(oid_root.length() + 3).equals(_ipList[k][(idx - 2)]))
				continue;
			Hashtable rec1 = new Hashtable();
			rec1.put("VAL1", NmaCollectorCommonFun.toStringFromObject(_ipList[k][(idx - 1)]));
			rec1.put("VAL2", _ipList[k][0].substring(oid_root.length() + 3));
			rec1.put("VAL3", NmaCollectorCommonFun.toStringFromObject(_ipList[k][(idx - 0)]));

			rv.put("REC" + inx_rec, rec1);
			inx_rec++;
		}

		return rv;
	}

	/**
	 * Drives buildIpTable directly against a fixed agent, skipping doWatch's checks, and prints
	 * msg.
	 */
	public static void main(String[] args) {
		NmaCollectorIpAddrTableSshAdapter test = new NmaCollectorIpAddrTableSshAdapter(new NmaCollectorMonitorCfg());

		test.snmp_cl = new NmaCollectorSnmpDO(1, "203.0.113.10", 161, "public");
		try
		{
			test.snmp_cl.open();
			Hashtable rst = test.buildIpTable();

			Iterator it = rst.keySet().iterator();
			int ind = 1;
			while (it.hasNext()) {
				test.msg.put("REC" + ind, rst.get(it.next().toString()));

				ind++;
			}
			System.out.print(test.msg.toString());
		} finally {
			test.snmp_cl.close();
		}
	}
}
