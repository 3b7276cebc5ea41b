package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;

import com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;

import java.util.Hashtable;

import org.junit.Test;

/**
 * An SNMP task (CommonBO, SnmpSO, driver scripts/snmp.xml) against the snmpd of .ci/hosts.sh.
 */
public class NmaCollectorSnmpSOTest {

	static Hashtable snmpTask(String community) {
		Hashtable t = new Hashtable();
		t.put("loginMode", "SNMP");
		t.put("ipAddress", "127.0.0.1");
		t.put("snmpPort", "1161");
		t.put("snmpVersion", "2");
		t.put("snmpCommunity", community);
		t.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		t.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorSnmpSO");
		Hashtable opt = new Hashtable();
		opt.put("SOCONFIGFILE", "snmp.xml");
		opt.put("DRIVERID", "SNMP_MIB2");
		t.put("optionParams", opt);
		Hashtable node = new Hashtable();
		node.put("sysName", "");
		node.put("ifTable", "");
		Hashtable soSet = new Hashtable();
		soSet.put("mib2", node);
		t.put("collectSoSet", soSet);
		return t;
	}

	@Test
	public void collectsSysNameAndInterfaceRows() {
		NmaCollectorAdapterInputParameter p = new NmaCollectorAdapterInputParameter("snmp1", snmpTask("nmatest"));
		p.setConfigPath("deploy/xml");
		Hashtable mib2 = (Hashtable) ((Hashtable) new NmaCollectorCommonBO().call(p).getResultSet().get("message")).get("mib2");
		assertEquals("nma-snmpd", ((Hashtable) ((Hashtable) mib2.get("sysName")).get("system")).get("sysName"));
		Hashtable lo = (Hashtable) ((Hashtable) mib2.get("ifTable")).get("lo");
		assertEquals("24", lo.get("ifType"));
	}
}
