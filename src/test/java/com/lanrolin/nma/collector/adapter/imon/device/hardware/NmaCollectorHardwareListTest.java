package com.lanrolin.nma.collector.adapter.imon.device.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** CMD_HARDWARE_QUERY on this machine over SNMP (snmpd of .ci/hosts.sh) and over SSH, through the collector's query. */
public class NmaCollectorHardwareListTest
{
	private static TreeSet column(List records, String key)
	{
		TreeSet values = new TreeSet();
		for (int i = 0; i < records.size(); i++)
			values.add(((Hashtable)records.get(i)).get(key));
		return values;
	}

	@Test
	public void devicesOverSnmp() throws Exception
	{
		Hashtable task = NmaCollectorCliHosts.imonTask("SNMP", "", "CMD_HARDWARE_QUERY", "", "");
		String[] snmp = { "SNMP_PORT", "1161", "SNMP_VER", "2", "SNMP_COMM", "nmatest" };
		for (int i = 0; i < snmp.length; i += 2)
		{
			task.put(snmp[i], snmp[i + 1]);
			((Hashtable)task.get("PARAM")).put(snmp[i], snmp[i + 1]);
		}
		List devices = NmaCollectorCliHosts.records(NmaCollectorCliHosts.query("CMD_HARDWARE_QUERY", "CMD_HARDWARE_QUERY", task));
		TreeSet indexes = new TreeSet();
		for (String line : NmaCollectorCliHosts.sh("snmpwalk -v2c -c nmatest -Oqv 127.0.0.1:1161 1.3.6.1.2.1.25.3.2.1.1").trim().split("\n"))
			indexes.add(line.trim());
		assertEquals(indexes, column(devices, "VAL1"));
		for (int i = 0; i < devices.size(); i++)
		{
			Hashtable device = (Hashtable)devices.get(i);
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
		List devices = NmaCollectorCliHosts.records(NmaCollectorCliHosts.imonQuery("CMD_HARDWARE_QUERY", "SSH", "",
			NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD")));
		TreeSet slots = new TreeSet();
		for (String line : NmaCollectorCliHosts.sh("lspci").trim().split("\n"))
			slots.add(line.substring(0, line.indexOf(' ')));
		assertEquals(slots, column(devices, "VAL1"));
	}
}
