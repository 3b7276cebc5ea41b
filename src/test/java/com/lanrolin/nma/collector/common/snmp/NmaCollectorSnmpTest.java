package com.lanrolin.nma.collector.common.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;

/**
 * NmaCollectorSnmp against the snmpd of .ci/hosts.sh (127.0.0.1:1161, community nmatest).
 */
public class NmaCollectorSnmpTest {

	@Test
	public void tableWalkKeepsEveryRowOfAMultiPartIndex() throws Exception {
		TreeSet expected = new TreeSet();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(ni.getInetAddresses()))
				if (a instanceof Inet4Address) expected.add(a.getHostAddress());
		NmaCollectorSnmp snmp = new NmaCollectorSnmp(2, "127.0.0.1", 1161, "nmatest");
		snmp.open();
		String[][] rows = snmp.getTable(".1.3.6.1.2.1.4.20.1", 5);
		// nsExtendOutput1Table rows are indexed 6.<"nmaone">, 6.<"nmatwo">
		String[][] extend = snmp.getTable("1.3.6.1.4.1.8072.1.3.2.3.1", 4);
		snmp.close();
		TreeSet got = new TreeSet();
		for (int i = 0; i < rows.length; i++) got.add(rows[i][1]);
		assertEquals(expected, got);
		got.clear();
		for (int i = 0; i < extend.length; i++) got.add(extend[i][1]);
		assertEquals("[one, two]", got.toString());
	}

	@Test
	public void wrongCommunityEndsWithoutRows() {
		NmaCollectorSnmp snmp = new NmaCollectorSnmp(1, "127.0.0.1", 1161, "wrong");
		snmp.open();
		long t = System.currentTimeMillis();
		assertEquals(0, snmp.getTable("1.3.6.1.2.1.4.20.1", 5).length);
		assertEquals("", snmp.doSingleGetRequest("1.3.6.1.2.1.1.5.0"));
		snmp.close();
		assertTrue(System.currentTimeMillis() - t < 10000);
	}

	@Test
	public void dateAndTimeKeepsItsMonth() {
		String v = "0x07:EA:0B:10:11:2E:33:00:2B:00:00";
		assertEquals("2026-11-16 17:46:51", NmaCollectorSnmp.toDateStringFormSnmpValue(v, null));
		assertEquals("2026-11-16 17:46:51", NmaCollectorCommonFun.toDateStringFormSnmpValue(v, null));
	}
}
