/*
 * Sends CMD_PING for a given address to the running collector's interface-query MBean, with
 * pingArgs building the nested task map that other tests reuse. Loopback must answer all three
 * packets with no loss, ordered min, average and max times and state IS. A blank or option-like
 * target must give an empty ping map and a response saying no message was returned.
 */
package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CMD_PING through the running collector's NmaCollectorInterfaceQuery: the task's
 * NmaCollectorCommonBO with NmaCollectorPingSO and the system ping.
 */
public class NmaCollectorPingSOTest {

	/**
	 * The collector must be running before ping can reach its MBean.
	 */
	@BeforeClass
	public static void start() {
		NmaCollectorTestSupport.startCollector();
	}

	private static Hashtable ping(String ip) {
		return (Hashtable) new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null)
				.call1String1Hashtable("doQuery", "CMD_PING", pingArgs(ip));
	}

	/** doQuery's arguments for CMD_PING of the given address, with the task's NmaCollectorCommonBO and NmaCollectorPingSO. */
	public static Hashtable pingArgs(String ip) {
		Hashtable params = new Hashtable();
		params.put("IP", ip);
		// Three packets are sent, which is why the loopback test expects sendPackagesNum and
		// recePackagesNum of 3.
		params.put("count", "3");
		params.put("Warning", "10");
		params.put("Minor", "30");
		params.put("Major", "60");
		params.put("Critical", "90");
		Hashtable so = new Hashtable();
		so.put("type", "cmd");
		so.put("params", params);
		Hashtable node = new Hashtable();
		node.put("ping", so);
		Hashtable soSet = new Hashtable();
		// The soSet key, the node key and the result's object key are all ping, so the result is
		// read as message, ping, ping, ping.
		soSet.put("ping", node);
		Hashtable task = new Hashtable();
		task.put("loginMode", "PING");
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		task.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorPingSO");
		task.put("ipAddress", "127.0.0.1");
		task.put("collectSoSet", soSet);
		Hashtable args = new Hashtable();
		// The args map holds one task under the key CMD_PING, the same string as the command
		// passed to doQuery.
		args.put("CMD_PING", task);
		return args;
	}

	@Test
	public void pingsLoopback() {
		Hashtable rs = ping("127.0.0.1");
		Hashtable p = (Hashtable) ((Hashtable) ((Hashtable) ((Hashtable) rs.get("message")).get("ping")).get("ping")).get("ping");
		assertEquals("3", p.get("sendPackagesNum"));
		assertEquals("3", p.get("recePackagesNum"));
		assertEquals("0", p.get("lostPackagesPercentage"));
		double min = Double.parseDouble((String) p.get("minTime")), max = Double.parseDouble((String) p.get("maxTime"));
		double avg = Double.parseDouble((String) p.get("averageTime"));
		assertTrue(p.toString(), min > 0 && min <= avg && avg <= max);
		// IMON_COLLECTOR_STATE_CODE sits at the top level of this result, not inside message.
		assertEquals("IS", rs.get("IMON_COLLECTOR_STATE_CODE"));
	}

	@Test
	public void emptyOrMalformedTargetIsRefused() {
		// A blank address, a lone option flag and an address followed by an option must each be
		// refused with an empty result rather than run.
		for (String ip : new String[] { " ", "-f", "127.0.0.1 -f" }) {
			Hashtable rs = ping(ip);
			assertEquals(ip, new Hashtable(), ((Hashtable) rs.get("message")).get("ping"));
			assertTrue(ip, ((String) ((Hashtable) rs.get("response")).get("errorDescription")).contains("return no message!"));
		}
	}
}
