/*
 * Tests CMD_IPADDR_TABLE_QUERY against the test snmpd through NmaCollectorSnmpSOTest.query,
 * building tasks from NmaCollectorSnmpSOTest.snmpTask with an originalTaskInfoMap added. The right
 * community must return every IPv4 address of this machine as VAL2; a wrong one must come back as
 * NA with a timeout description in under 15 seconds. A monitor whose id ends in _SSH, with SNMP
 * settings added, must reach state IS.
 */
package com.lanrolin.nma.collector.adapter.imon.device.iptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;
import com.lanrolin.nma.collector.adapter.so.NmaCollectorSnmpSOTest;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;

/** CMD_IPADDR_TABLE_QUERY over SNMP run by the collector's Query service against the test snmpd. */
public class NmaCollectorIpAddrTableSnmpAdapterTest {

	/** An imon task for a Linux host at the test snmpd, with the given monitor ids. */
	public static Hashtable imonTask(String id, String monType, String monSubtype, String monitorId, String community) {
		// The monitor's ATTRIB and PARAM sit under the task id in originalTaskInfoMap, with SNMP
		// v2 on port 1161 and the given community.
		Hashtable attrib = new Hashtable();
		attrib.put("MON_TYPE_ID", monType);
		attrib.put("MON_SUBTYPE_ID", monSubtype);
		attrib.put("MONITOR_ID", monitorId);
		attrib.put("DEV_SUBTYPE_ID", "SVR_LINUX");
		Hashtable param = new Hashtable();
		param.put("IP_ADDR", "127.0.0.1");
		param.put("LOGIN_MODE", "SNMP");
		param.put("SNMP_PORT", "1161");
		param.put("SNMP_VER", "2");
		param.put("SNMP_COMM", community);
		Hashtable org = new Hashtable();
		org.put("ATTRIB", attrib);
		org.put("PARAM", param);
		Hashtable orgMap = new Hashtable();
		orgMap.put(id, org);
		// The community is passed to snmpTask as well as put into PARAM.
		Hashtable t = NmaCollectorSnmpSOTest.snmpTask("com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO",
				"com.lanrolin.nma.collector.adapter.so.NmaCollectorVersionImonSO", community);
		t.put("originalTaskInfoMap", orgMap);
		return t;
	}

	@Test
	public void returnsEveryAddressRowAndAWrongCommunityAsTimeout() throws Exception {
		// Every IPv4 address on every local interface, loopback included, is expected as one row.
		TreeSet expected = new TreeSet();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(ni.getInetAddresses()))
				if (a instanceof Inet4Address) expected.add(a.getHostAddress());
		Hashtable v = NmaCollectorSnmpSOTest.query("CMD_IPADDR_TABLE_QUERY", "ip1",
				imonTask("ip1", "DEVICE", "DEV_ROUTE", "CMD_IPADDR_TABLE_QUERY", "nmatest"));
		assertEquals(v.toString(), "IS", v.get("STATE"));
		TreeSet got = new TreeSet();
		for (Iterator it = ((Hashtable) v.get("VALUES")).values().iterator(); it.hasNext();)
			got.add(((Hashtable) it.next()).get("VAL2"));
		assertEquals(expected, got);

		// Times the wrong-community query, whose answer comes only after the SNMP request gives
		// up.
		long t = System.currentTimeMillis();
		v = NmaCollectorSnmpSOTest.query("CMD_IPADDR_TABLE_QUERY", "ip2",
				imonTask("ip2", "DEVICE", "DEV_ROUTE", "CMD_IPADDR_TABLE_QUERY", "wrong"));
		assertEquals("NA", v.get("STATE"));
		assertEquals("The SNMP request might have timed out", v.get("DESCRIBE"));
		// The whole failed query, timeouts and any retries included, must end within 15 seconds.
		assertTrue(System.currentTimeMillis() - t < 15000);
	}

	@Test
	public void aMonitorOverSshReachesItsAdapter() {
		// the SSH adapter reads the same table, over SNMP
		Hashtable task = NmaCollectorCliHosts.withSnmp(NmaCollectorCliHosts.imonTask("SSH", "DEVICE", "CMD_IPADDR_TABLE_QUERY_SSH", "",
				NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD")));
		Hashtable rs = NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", "CMD_IPADDR_TABLE_QUERY_SSH", task);
		// Only the state is checked; the SNMP settings from withSnmp are what let the SSH adapter
		// read the table.
		Hashtable watch = (Hashtable) ((Hashtable) ((Hashtable) rs.get("message")).get("imon")).get("watch");
		assertEquals(watch.toString(), "IS", ((Hashtable) watch.get("IMON_COLLECTOR_STATE")).get("IMON_COLLECTOR_STATE_CODE"));
	}
}
