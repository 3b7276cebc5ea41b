/*
 * Checks imon monitors and query commands against this machine by building tasks with
 * NmaCollectorCliHosts, sending them through the running collector and comparing what comes back
 * with local shell output, /proc files, lspci or snmpwalk. Monitor results are read from
 * message.imon.watch, where IMON_COLLECTOR_STATE carries the state code and the
 * NmaCollectorVersionImonSO table carries REC1. Query commands return a VALUE table that
 * NmaCollectorCliHosts.records turns into a list. Every test needs the sshd, telnetd and snmpd of
 * .ci/hosts.sh and the properties file they share.
 */
package com.lanrolin.nma.collector.adapter.imon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * imon monitors and query commands on this machine over SSH and Telnet (sshd and telnetd of
 * .ci/hosts.sh) and SNMP (its snmpd), through the collector's query and the adapter factory.
 */
public class NmaCollectorImonCliQueryTest
{
	/**
	 * If the key is missing this is null, and loginParams then fails with NullPointerException,
	 * because a Hashtable takes no null values.
	 */
	private static final String PASSWORD = NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD");

	/** The monitor's result as NmaCollectorVersionImonSO hands it on: {IMON_COLLECTOR_STATE, NmaCollectorVersionImonSO: VALUES}. */
	private static Hashtable watch(String monitorId, String password)
	{
		// The mode is the text after the last underscore, so "RES_CPU_SSH" gives "SSH"; an id
		// without an underscore would pass the whole id as the mode.
		String mode = monitorId.substring(monitorId.lastIndexOf('_') + 1);
		// The monitor id also serves as task id and as MONITOR_NAME; RESOURCE monitors here need
		// no command parameter.
		Hashtable rs = NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", monitorId,
			NmaCollectorCliHosts.imonTask(mode, "RESOURCE", monitorId, "", password));
		// imonTask's collectSoSet names node "imon" with entry "watch", and the reply comes back
		// under those same two keys.
		return (Hashtable)((Hashtable)((Hashtable)rs.get("message")).get("imon")).get("watch");
	}

	private static Hashtable rec1(String monitorId)
	{
		// Always logs in with the right password; wrongPasswordIsReportedAsAFailedQuery calls
		// watch directly to pass a wrong one.
		Hashtable watch = watch(monitorId, PASSWORD);
		assertEquals(watch.toString(), "IS", ((Hashtable)watch.get("IMON_COLLECTOR_STATE")).get("IMON_COLLECTOR_STATE_CODE"));
		return (Hashtable)((Hashtable)watch.get("NmaCollectorVersionImonSO")).get("REC1");
	}

	/** The records an imon query command returns over SSH. */
	private static List query(String cmd, String cmdParam)
	{
		return NmaCollectorCliHosts.records(NmaCollectorCliHosts.imonQuery(cmd, "SSH", cmdParam, PASSWORD));
	}

	/**
	 * A TreeSet sorts and drops duplicates, so two record lists compare equal whatever their
	 * order; a record without the key adds null, which a TreeSet rejects with
	 * NullPointerException.
	 */
	private static Set values(List records, String key)
	{
		Set values = new TreeSet();
		for (int i = 0; i < records.size(); i++)
			values.add(((Hashtable)records.get(i)).get(key));
		return values;
	}

	@Test
	public void cpuMemoryAndDiskOfThisMachineOverSshAndTelnet() throws Exception
	{
		// MemTotal is in kB and VAL2 in MB, so it is divided by 1024 and allowed 1 MB of slack:
		// 8,000,000 kB gives 7812.5.
		long memKb = Long.parseLong(NmaCollectorCliHosts.sh("awk '/^MemTotal:/ {print $2}' /proc/meminfo").trim());
		// Counts df lines holding a slash and stays a String, since VAL4 is compared as text.
		String partitions = NmaCollectorCliHosts.sh("df -Pm | grep -c /").trim();
		for (String mode : new String[] { "SSH", "TELNET" })
		{
			double cpu = Double.parseDouble((String)rec1("RES_CPU_" + mode).get("VAL1"));
			assertTrue(mode + " cpu " + cpu, cpu >= 0 && cpu <= 100);
			Hashtable mem = rec1("RES_MEM_" + mode);
			assertEquals(mode + " memory MB", memKb / 1024.0, Double.parseDouble((String)mem.get("VAL2")), 1);
			double used = Double.parseDouble((String)mem.get("VAL1"));
			assertTrue(mode + " memory used % " + used, used > 0 && used < 100);
			assertEquals(mode + " partitions", partitions, rec1("RES_DISK_" + mode).get("VAL4"));
		}
	}

	@Test
	public void partitionSizesOverSshAndTelnetAreInGigabytes() throws Exception
	{
		// df -P columns: [0] is the device, [2] used and [3] available, both in MB.
		String[] df = NmaCollectorCliHosts.sh("df -Pm / | tail -1").trim().split("\\s+");
		for (String mode : new String[] { "SSH", "TELNET" })
		{
			String monitorId = "RES_DISK_PARTITION_" + mode;
			Hashtable rs = NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", monitorId,
				NmaCollectorCliHosts.imonTask(mode, "RESOURCE", monitorId, "PARAM_PARTITION=" + df[0] + ";", PASSWORD));
			Hashtable watch = (Hashtable)((Hashtable)((Hashtable)rs.get("message")).get("imon")).get("watch");
			Hashtable rec = (Hashtable)((Hashtable)watch.get("NmaCollectorVersionImonSO")).get("REC1");
			// VAL2 is used plus available in GB: 20480 used and 10240 available give 30.0, within
			// 1.
			assertEquals(mode + " " + watch, (Long.parseLong(df[2]) + Long.parseLong(df[3])) / 1024.0, Double.parseDouble((String)rec.get("VAL2")), 1);
			assertEquals(mode + " " + watch, Long.parseLong(df[3]) / 1024.0, Double.parseDouble((String)rec.get("VAL3")), 1);
		}
	}

	@Test
	public void processorCountOverSshAndTelnet()
	{
		for (String mode : new String[] { "SSH", "TELNET" })
		{
			// The monitor id is fixed, so the mode comes from the loop rather than from the id's
			// suffix as in watch.
			String id = "CMD_HARDWARE_PROCESSOR_NUMBER_WMI";
			Hashtable rs = NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", id, NmaCollectorCliHosts.imonTask(mode, "DEVICE", id, "", PASSWORD));
			Hashtable watch = (Hashtable)((Hashtable)((Hashtable)rs.get("message")).get("imon")).get("watch");
			assertEquals(mode + " " + watch, "" + Runtime.getRuntime().availableProcessors(),
				((Hashtable)((Hashtable)watch.get("NmaCollectorVersionImonSO")).get("REC1")).get("VAL1"));
		}
	}

	@Test
	public void wrongPasswordIsReportedAsAFailedQuery()
	{
		for (String mode : new String[] { "SSH", "TELNET" })
		{
			Hashtable state = (Hashtable)watch("RES_MEM_" + mode, "wrong-" + PASSWORD).get("IMON_COLLECTOR_STATE");
			assertEquals("NA", state.get("IMON_COLLECTOR_STATE_CODE"));
			assertEquals("Query fail by " + mode, state.get("IMON_COLLECTOR_STATE_DESCRIBE"));
		}
	}

	@Test
	public void processesOfOneName() throws Exception
	{
		// Every record must share one VAL11, and VAL1 must include the oldest sshd pid that pgrep
		// -o -x reports.
		List sshd = query("CMD_PROCESS_QUERY", "PARAM_NAME=sshd");
		assertEquals(values(sshd, "VAL11").toString(), 1, values(sshd, "VAL11").size());
		assertTrue(sshd.toString(), values(sshd, "VAL1").contains(NmaCollectorCliHosts.sh("pgrep -o -x sshd").trim()));
	}

	@Test
	public void interfaceCountersInTheirColumns() throws Exception
	{
		// lo's receive and transmit error counters, fields 3 and 11 of its /proc/net/dev line
		String[] errs = NmaCollectorCliHosts.sh("awk -F'[: ]+' '$2 == \"lo\" {print $5, $13}' /proc/net/dev").trim().split(" ");
		List ifs = query("CMD_NET_IF_QUERY", "PARAM_NAME=lo");
		// Exactly one row is expected for PARAM_NAME=lo.
		assertEquals(ifs.toString(), 1, ifs.size());
		Hashtable lo = (Hashtable)ifs.get(0);
		assertEquals(lo.toString(), errs[0], lo.get("VAL7"));
		assertEquals(lo.toString(), errs[1], lo.get("VAL8"));
		assertTrue(lo.toString(), Double.parseDouble((String)lo.get("VAL5")) >= 0);
	}

	@Test
	public void installedSoftwareAndRoutes() throws Exception
	{
		// Over SSH the package only has to be among the names; the Telnet check below demands it
		// be the only one.
		assertTrue(values(query("CMD_SOFTWARE_INS_QUERY", ""), "VAL11").contains("nma-test-software-1.0-1.noarch"));
		// over Telnet too, without the echoed command line as a package
		assertEquals(Collections.singleton("nma-test-software-1.0-1.noarch"), values(NmaCollectorCliHosts.records(
			NmaCollectorCliHosts.imonQuery("CMD_SOFTWARE_INS_QUERY", "TELNET", "", PASSWORD)), "VAL11"));
		// The header line of /proc/net/route is skipped, leaving one line per route; with no
		// routes the empty output still splits into one element.
		int routes = NmaCollectorCliHosts.sh("tail -n +2 /proc/net/route").split("\n").length;
		assertEquals(routes, query("CMD_HOST_ROUTE_QUERY", "").size());
	}

	@Test
	public void devicesOverSnmp() throws Exception
	{
		// SNMP needs no password; withSnmp puts port, version and community both on the task and
		// into its PARAM.
		Hashtable task = NmaCollectorCliHosts.withSnmp(NmaCollectorCliHosts.imonTask("SNMP", "", "CMD_HARDWARE_QUERY", "", ""));
		List devices = NmaCollectorCliHosts.records(NmaCollectorCliHosts.query("CMD_HARDWARE_QUERY", "CMD_HARDWARE_QUERY", task));
		Set indexes = new TreeSet();
		// -Oqv prints values only, one per line, and these must equal the set of VAL1 across all
		// device records.
		for (String line : NmaCollectorCliHosts.sh("snmpwalk -v2c -c nmatest -Oqv 127.0.0.1:1161 1.3.6.1.2.1.25.3.2.1.1").trim().split("\n"))
			indexes.add(line.trim());
		assertEquals(indexes, values(devices, "VAL1"));
		for (int i = 0; i < devices.size(); i++)
		{
			Hashtable device = (Hashtable)devices.get(i);
			// Stops at the first record for lo; a record without VAL3 would throw
			// NullPointerException here.
			if (device.get("VAL3").equals("network interface lo"))
			{
				assertEquals("1.3.6.1.2.1.25.3.1.4", device.get("VAL2"));
				return;
			}
		}
		fail("no device for lo: " + devices);
	}

	@Test
	public void devicesOverSsh() throws Exception
	{
		List devices = query("CMD_HARDWARE_QUERY", "");
		Set slots = new TreeSet();
		// The slot is each line up to its first space; if lspci printed nothing, indexOf returns
		// -1 and substring throws.
		for (String line : NmaCollectorCliHosts.sh("lspci").trim().split("\n"))
			slots.add(line.substring(0, line.indexOf(' ')));
		assertEquals(slots, values(devices, "VAL1"));
	}
}
