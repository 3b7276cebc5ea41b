/*
 * Counts the processor lines of /proc/cpuinfo and builds an imon task with the shared task helper,
 * once for each of two processor-count monitor ids. Each task runs as CMD_MONITOR_QUERY through
 * the SNMP test's query, and the first record's VAL1 must equal that count.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware.processor;

import static org.junit.Assert.assertEquals;

import com.lanrolin.nma.collector.adapter.imon.device.iptable.NmaCollectorIpAddrTableSnmpAdapterTest;
import com.lanrolin.nma.collector.adapter.so.NmaCollectorSnmpSOTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Test;

/** An imon processor-count task (VersionImonSO) over SNMP, run by the collector's Query service. */
public class NmaCollectorProcessorNumberSnmpAdapterTest {

	@Test
	public void countsTheProcessorsWithTheTaskCommunity() throws Exception {
		// Each logical CPU has one line starting with "processor" in /proc/cpuinfo, so this is the
		// expected count on a Linux host.
		long cpus = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream().filter(l -> l.startsWith("processor")).count();
		// the factory takes a processor-count id of any protocol suffix
		for (String id : new String[] { "CMD_HARDWARE_PROCESSOR_NUMBER_WMI", "CMD_HARDWARE_PROCESSOR_NUMBER_SNMP" }) {
			Hashtable t = NmaCollectorIpAddrTableSnmpAdapterTest.imonTask("cpu1", "DEVICE", "DEV_HARDWARE", id, "nmatest");
			Hashtable node = new Hashtable();
			node.put("imon", "");
			Hashtable soSet = new Hashtable();
			soSet.put("hw", node);
			t.put("collectSoSet", soSet);
			// The result nests message, then the soSet node hw, then the imon SO key, then the
			// SO's name; each cast throws a NullPointerException if a level is missing.
			Hashtable m = (Hashtable) ((Hashtable) ((Hashtable) ((Hashtable) NmaCollectorSnmpSOTest
					.query("CMD_MONITOR_QUERY", "cpu1", t).get("message")).get("hw")).get("imon")).get("NmaCollectorVersionImonSO");
			// The id and the whole SO map go into the failure text, so a mismatch shows which id
			// failed and what came back.
			assertEquals(id + " " + m, cpus + "", ((Hashtable) m.get("REC1")).get("VAL1"));
		}
	}
}
