package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;

import java.util.Hashtable;

import org.junit.Test;

/** imon RESOURCE monitors (CPU, memory, disk) on this machine over SSH and Telnet, through the factory. */
public class NmaCollectorLinuxHostResourceTest
{
	private static final String PASSWORD = NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD");

	/** The monitor's result as NmaCollectorVersionImonSO hands it on: {IMON_COLLECTOR_STATE, NmaCollectorVersionImonSO: VALUES}. */
	private static Hashtable watch(String monitorId, String password)
	{
		String mode = monitorId.substring(monitorId.lastIndexOf('_') + 1);
		Hashtable rs = NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", monitorId,
			NmaCollectorCliHosts.imonTask(mode, "RESOURCE", monitorId, "", password));
		return (Hashtable)((Hashtable)((Hashtable)rs.get("message")).get("imon")).get("watch");
	}

	private static Hashtable rec1(String monitorId)
	{
		Hashtable watch = watch(monitorId, PASSWORD);
		assertEquals(watch.toString(), "IS", ((Hashtable)watch.get("IMON_COLLECTOR_STATE")).get("IMON_COLLECTOR_STATE_CODE"));
		return (Hashtable)((Hashtable)watch.get("NmaCollectorVersionImonSO")).get("REC1");
	}

	@Test
	public void cpuMemoryAndDiskOfThisMachineOverSshAndTelnet() throws Exception
	{
		long memKb = Long.parseLong(NmaCollectorCliHosts.sh("awk '/^MemTotal:/ {print $2}' /proc/meminfo").trim());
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
	public void wrongPasswordIsReportedAsAFailedQuery()
	{
		for (String mode : new String[] { "SSH", "TELNET" })
		{
			Hashtable state = (Hashtable)watch("RES_MEM_" + mode, "wrong-" + PASSWORD).get("IMON_COLLECTOR_STATE");
			assertEquals("NA", state.get("IMON_COLLECTOR_STATE_CODE"));
			assertEquals("Query fail by " + mode, state.get("IMON_COLLECTOR_STATE_DESCRIBE"));
		}
	}
}
