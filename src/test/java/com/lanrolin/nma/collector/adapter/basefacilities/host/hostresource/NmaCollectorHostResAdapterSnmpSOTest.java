/*
 * Runs a host-resource query over SNMP against the local agent and compares the result with this
 * machine. The logical CPU count must match the processor lines of /proc/cpuinfo. Memory must
 * match the first /proc/meminfo line in MB, within 1 percent. Partition count and disk size must
 * be positive. Each partition's used size may exceed its total by at most 0.01, which catches a
 * used size given in another unit.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.adapter.so.NmaCollectorSnmpSOTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/** The host-resource BO over SNMP (HOST-RESOURCES-MIB) run by the collector's Query service. */
public class NmaCollectorHostResAdapterSnmpSOTest {

	@Test
	public void reportsCpuCountMemoryAndDisks() throws Exception {
		Hashtable t = NmaCollectorSnmpSOTest.snmpTask(NmaCollectorHostResAdapter.class.getName(), "", "nmatest");
		t.put("mib", "HOST-RESOURCES-MIB");
		Hashtable host = (Hashtable) NmaCollectorSnmpSOTest.query("CMD_MONITOR_QUERY", "hostres1", t).get("hostresource");
		Hashtable res = (Hashtable) host.get("resource");
		List<String> cpuinfo = Files.readAllLines(Paths.get("/proc/cpuinfo"));
		assertEquals(cpuinfo.stream().filter(l -> l.startsWith("processor")).count(), ((Number) res.get("R_LogicCPUCount")).longValue());
		// The first meminfo line is in kB; stripping the non-digits and dividing by 1024 gives MB.
		double memMb = Double.parseDouble(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "")) / 1024;
		// The tolerance is one percent of the expected size.
		assertEquals(memMb, ((Number) res.get("R_PhysicMemorySize")).doubleValue(), memMb / 100);
		assertTrue(res.toString(), ((Number) res.get("R_DiskPartionCount")).intValue() > 0);
		assertTrue(res.toString(), Double.parseDouble((String) res.get("R_PhysicDiskSize")) > 0);
		// each partition's used size is in MB, as its total size is
		for (Object disk : ((Hashtable) ((Hashtable) host.get("subObjects")).get("DISK")).values()) {
			double used = ((Number) ((Hashtable) ((Hashtable) disk).get("performance")).get("P_Partion_UsedSize")).doubleValue();
			assertTrue(disk.toString(), used <= Double.parseDouble((String) ((Hashtable) ((Hashtable) disk).get("resource")).get("R_Partion_TotalSize")) + 0.01);
		}
	}
}
