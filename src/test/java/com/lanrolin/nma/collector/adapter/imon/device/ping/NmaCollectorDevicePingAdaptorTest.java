package com.lanrolin.nma.collector.adapter.imon.device.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;

import java.util.Hashtable;

import org.junit.Test;

/** The DEV_PING monitor: raw ICMP echo through the rocksaw/vserv replacement. */
public class NmaCollectorDevicePingAdaptorTest {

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
		NmaCollectorMonitorCfg cfg = new NmaCollectorMonitorCfg();
		cfg.setResId("DEV_PING-1");
		cfg.setMonitor(monitor);
		return (Hashtable) new NmaCollectorDevicePingAdaptor(cfg).doOperator().get("VALUE");
	}

	@Test
	public void pingsLoopbackWithoutLoss() {
		Hashtable value = watch("127.0.0.1");
		Hashtable rec = (Hashtable) ((Hashtable) value.get("VALUES")).get("REC1");
		assertEquals("0.00", rec.get("VAL1"));
		double max = Double.parseDouble((String) rec.get("VAL2")), min = Double.parseDouble((String) rec.get("VAL3"));
		double avg = Double.parseDouble((String) rec.get("VAL4"));
		assertTrue(rec.toString(), min <= avg && avg <= max && max < 1000);
		assertEquals("IS", value.get("STATE"));
	}

	@Test
	public void malformedAddressLeavesTheAdaptorError() {
		Hashtable value = watch("[bad-address");
		assertNull(((Hashtable) value.get("VALUES")).get("REC1"));
		assertEquals("NA", value.get("STATE"));
		assertEquals("adaptor error!", value.get("DESCRIBE"));
	}
}
