package com.lanrolin.nma.collector.common.snmp;

import static org.junit.Assert.assertEquals;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.TreeSet;

import org.junit.Test;

/**
 * NmaCollectorSnmp against the snmpd of .ci/hosts.sh (127.0.0.1:1161, community nmatest).
 */
public class NmaCollectorSnmpTest {

	@Test
	public void tableWalkKeepsRowsWhoseIndexSharesItsFirstPart() {
		NmaCollectorSnmp snmp = new NmaCollectorSnmp(2, "127.0.0.1", 1161, "nmatest");
		snmp.open();
		// nsExtendOutput1Table rows are indexed 6.<"nmaone">, 6.<"nmatwo">; the OID has a leading dot
		String[][] rows = snmp.getTable(".1.3.6.1.4.1.8072.1.3.2.3.1", 4);
		snmp.close();
		TreeSet got = new TreeSet();
		for (int i = 0; i < rows.length; i++) got.add(rows[i][1]);
		assertEquals("[one, two]", got.toString());
	}

	@Test
	public void v3WithAuthenticationAnswers() {
		// the v3 user of .ci/hosts.sh, MD5 (protocol 0) without privacy
		NmaCollectorSnmp snmp = new NmaCollectorSnmp("127.0.0.1", 1161, null, "", "nmav3", true, "nmav3-auth-pw", 0, false, "");
		snmp.open();
		String name = snmp.doSingleGetRequest("1.3.6.1.2.1.1.5.0");
		snmp.close();
		assertEquals("nma-snmpd", name);
	}

	@Test
	public void dateAndTimeKeepsItsMonth() {
		String v = "0x07:EA:0B:10:11:2E:33:00:2B:00:00";
		assertEquals("2026-11-16 17:46:51", NmaCollectorSnmp.toDateStringFormSnmpValue(v, null));
		assertEquals("2026-11-16 17:46:51", NmaCollectorCommonFun.toDateStringFormSnmpValue(v, null));
	}
}
