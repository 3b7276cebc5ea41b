package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

import org.junit.Test;

/**
 * An SNMP task (CommonBO, SnmpSO, driver scripts/snmp.xml) run by the collector's Query service
 * (CMD_MONITOR_QUERY) against the snmpd of .ci/hosts.sh (127.0.0.1:1161, community nmatest).
 */
public class NmaCollectorSnmpSOTest {

	/** Runs cmd for the task through the running collector's NmaCollectorQuery. */
	public static Hashtable query(String cmd, String taskId, Hashtable task) {
		// The collector is started inside the helper, so callers from other test classes need no
		// @BeforeClass of their own.
		NmaCollectorTestSupport.startCollector();
		Hashtable args = new Hashtable();
		args.put(taskId, task);
		return (Hashtable) new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorQuery", null, null, null)
				.call1String1Hashtable("doQuery", cmd, args);
	}

	/** The task keys an SNMP task carries, pointing at the test snmpd. */
	public static Hashtable snmpTask(String collectBO, String sessionSO, String community) {
		Hashtable t = new Hashtable();
		t.put("loginMode", "SNMP");
		t.put("ipAddress", "127.0.0.1");
		// Port 1161 and version "2" must match the snmpd the community nmatest is set up on.
		t.put("snmpPort", "1161");
		t.put("snmpVersion", "2");
		t.put("snmpCommunity", community);
		t.put("collectBO", collectBO);
		t.put("sessionSO", sessionSO);
		return t;
	}

	@Test
	public void collectsSysNameAndAnInterfaceRow() {
		Hashtable t = snmpTask("com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO", NmaCollectorSnmpSO.class.getName(), "nmatest");
		Hashtable opt = new Hashtable();
		opt.put("SOCONFIGFILE", "snmp.xml");
		opt.put("DRIVERID", "SNMP_MIB2");
		t.put("optionParams", opt);
		Hashtable node = new Hashtable();
		// An empty string value names an SO of the node with no parameters.
		node.put("sysName", "");
		node.put("ifTable", "");
		Hashtable soSet = new Hashtable();
		soSet.put("mib2", node);
		t.put("collectSoSet", soSet);
		// The task id "snmp1" keys the args. The result is keyed by the node name "mib2", then by
		// SO.
		Hashtable mib2 = (Hashtable) ((Hashtable) query("CMD_MONITOR_QUERY", "snmp1", t).get("message")).get("mib2");
		assertEquals("nma-snmpd", ((Hashtable) ((Hashtable) mib2.get("sysName")).get("system")).get("sysName"));
		// ifTable rows are keyed by interface name. The loopback is expected as ifIndex 1, ifType
		// 24.
		Hashtable lo = (Hashtable) ((Hashtable) mib2.get("ifTable")).get("lo");
		assertEquals("1", lo.get("ifIndex"));
		assertEquals("24", lo.get("ifType"));
	}
}
