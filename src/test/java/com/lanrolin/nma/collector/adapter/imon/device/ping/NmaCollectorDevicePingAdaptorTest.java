/*
 * Starts the collector once and sends a single DEV_PING monitor as a CMD_MONITOR_QUERY to its
 * interface-query MBean, reading back the imon SO's message. A loopback address must give 0.00
 * loss, ordered min, average and max times and state IS. An address that cannot be parsed must
 * give no record, state NA and the adaptor error text.
 */
package com.lanrolin.nma.collector.adapter.imon.device.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DEV_PING monitor (raw ICMP echo through the rocksaw/vserv replacement), reached as the
 * imon factory's adapter through NmaCollectorVersionImonSO in a CMD_MONITOR_QUERY of the running
 * collector.
 */
public class NmaCollectorDevicePingAdaptorTest {

	/**
	 * Runs once before any test, because watch needs the collector's MBeans to be registered.
	 */
	@BeforeClass
	public static void start() {
		NmaCollectorTestSupport.startCollector();
	}

	/** The imon SO's message: IMON_COLLECTOR_STATE and the adapter's VALUES. */
	private static Hashtable watch(String ip) {
		Hashtable attrib = new Hashtable();
		attrib.put("MONITOR_NAME", "ping");
		attrib.put("MON_TYPE_ID", "DEVICE");
		attrib.put("MON_SUBTYPE_ID", "DEV_PING");
		attrib.put("MONITOR_ID", "DEV_PING");
		Hashtable param = new Hashtable();
		param.put("IP_ADDR", ip);
		param.put("PARAM", "Warning=10;Critical=90");
		Hashtable monitor = new Hashtable();
		monitor.put("ATTRIB", attrib);
		monitor.put("PARAM", param);
		// originalTaskInfoMap keys the monitor by the same id, DEV_PING-1, that keys the task in
		// the doQuery arguments.
		Hashtable original = new Hashtable();
		original.put("DEV_PING-1", monitor);
		Hashtable node = new Hashtable();
		node.put("imon", "cmd");
		Hashtable soSet = new Hashtable();
		soSet.put("node", node);
		Hashtable task = new Hashtable();
		task.put("loginMode", "NO");
		task.put("ipAddress", "127.0.0.1");
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		task.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorVersionImonSO");
		task.put("collectSoSet", soSet);
		task.put("originalTaskInfoMap", original);
		Hashtable args = new Hashtable();
		args.put("DEV_PING-1", task);
		// The proxy is built with null for its last three arguments, and doQuery is called with
		// the command and the task map keyed by its id.
		Hashtable rs = (Hashtable) new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null)
				.call1String1Hashtable("doQuery", "CMD_MONITOR_QUERY", args);
		// Walks message, then the soSet's node key, then the imon key; the resulting map holds the
		// SO's records and IMON_COLLECTOR_STATE side by side.
		return (Hashtable) ((Hashtable) ((Hashtable) rs.get("message")).get("node")).get("imon");
	}

	@Test
	public void pingsLoopbackWithoutLoss() {
		Hashtable message = watch("127.0.0.1");
		Hashtable rec = (Hashtable) ((Hashtable) message.get("NmaCollectorVersionImonSO")).get("REC1");
		// VAL1 is checked as a two-decimal string, and VAL2 to VAL4 are read as max, min and
		// average times.
		assertEquals("0.00", rec.get("VAL1"));
		double max = Double.parseDouble((String) rec.get("VAL2")), min = Double.parseDouble((String) rec.get("VAL3"));
		double avg = Double.parseDouble((String) rec.get("VAL4"));
		// The 1000 bound only keeps loopback times plausible; rec is the failure message, so a bad
		// ordering shows all values.
		assertTrue(rec.toString(), min <= avg && avg <= max && max < 1000);
		assertEquals("IS", ((Hashtable) message.get("IMON_COLLECTOR_STATE")).get("IMON_COLLECTOR_STATE_CODE"));
	}

	@Test
	public void malformedAddressLeavesTheAdaptorError() {
		// An address that cannot be parsed must yield no REC1 and the NA state with the adaptor
		// error text.
		Hashtable message = watch("[bad-address");
		assertNull(((Hashtable) message.get("NmaCollectorVersionImonSO")).get("REC1"));
		Hashtable state = (Hashtable) message.get("IMON_COLLECTOR_STATE");
		assertEquals("NA", state.get("IMON_COLLECTOR_STATE_CODE"));
		assertEquals("adaptor error!", state.get("IMON_COLLECTOR_STATE_DESCRIBE"));
	}
}
