package com.lanrolin.nma.collector.adapter.imon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The imon query commands over SSH on this machine, through the collector's query and the factory. */
public class NmaCollectorImonSshQueryTest
{
	private static List query(String cmd, String cmdParam)
	{
		return NmaCollectorCliHosts.records(NmaCollectorCliHosts.imonQuery(cmd, "SSH", cmdParam,
			NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD")));
	}

	private static Set values(List records, String key)
	{
		Set values = new HashSet();
		for (int i = 0; i < records.size(); i++)
			values.add(((Hashtable)records.get(i)).get(key));
		return values;
	}

	@Test
	public void processesOfOneName() throws Exception
	{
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
		assertEquals(ifs.toString(), 1, ifs.size());
		Hashtable lo = (Hashtable)ifs.get(0);
		assertEquals(lo.toString(), errs[0], lo.get("VAL7"));
		assertEquals(lo.toString(), errs[1], lo.get("VAL8"));
		assertTrue(lo.toString(), Double.parseDouble((String)lo.get("VAL5")) >= 0);
	}

	@Test
	public void installedSoftwareAndRoutes() throws Exception
	{
		assertTrue(values(query("CMD_SOFTWARE_INS_QUERY", ""), "VAL11").contains("nma-test-software-1.0-1.noarch"));
		int routes = NmaCollectorCliHosts.sh("tail -n +2 /proc/net/route").split("\n").length;
		assertEquals(routes, query("CMD_HOST_ROUTE_QUERY", "").size());
	}
}
