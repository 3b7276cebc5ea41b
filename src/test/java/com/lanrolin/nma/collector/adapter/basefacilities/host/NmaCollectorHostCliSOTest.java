package com.lanrolin.nma.collector.adapter.basefacilities.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;

import java.util.Hashtable;
import java.util.Iterator;

import org.junit.Test;

/** The basefacilities host-resource and process BOs with their command-line SOs on this machine, run by the collector's query. */
public class NmaCollectorHostCliSOTest
{
	private static Hashtable collect(String bo, String mode, String osType)
	{
		Hashtable task = NmaCollectorCliHosts.loginParams(mode, NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD"));
		task.put("osType", osType);
		task.put("extSessionParam", "extraCmd:true");
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.basefacilities.host." + bo);
		return NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", "host-" + mode, task);
	}

	/** The performance table of the process with this id. */
	private static Hashtable process(Hashtable processes, String pid)
	{
		for (Iterator it = processes.values().iterator(); it.hasNext();)
		{
			Object p = it.next();
			if (p instanceof Hashtable && pid.equals(((Hashtable)((Hashtable)p).get("performance")).get("P_ProcessId")))
				return (Hashtable)((Hashtable)p).get("performance");
		}
		throw new AssertionError("no process " + pid + " in " + processes);
	}

	@Test
	public void linuxHostResourceOverSshAndTelnet() throws Exception
	{
		String memMb = String.valueOf(Long.parseLong(NmaCollectorCliHosts.sh("awk '/^MemTotal:/ {print $2}' /proc/meminfo").trim()) / 1024);
		String partitions = NmaCollectorCliHosts.sh("df -Pm | tail -n +2 | wc -l").trim();
		for (String mode : new String[] { "SSH", "TELNET" })
		{
			Hashtable host = (Hashtable)collect("hostresource.NmaCollectorHostResAdapter", mode, "LINUX").get("hostresource");
			Hashtable resource = (Hashtable)host.get("resource");
			assertEquals(mode + " " + host, memMb, resource.get("R_PhysicMemorySize"));
			assertEquals(mode + " " + host, partitions, resource.get("R_DiskPartionCount"));
			assertTrue(mode + " " + host, ((Hashtable)host.get("performance")).get("P_CPUUtilization") != null);
		}
	}

	@Test
	public void processesOverSshForLinuxAndHp() throws Exception
	{
		String sshd = NmaCollectorCliHosts.sh("pgrep -o -x sshd").trim();
		Hashtable linux = collect("hostprocess.NmaCollectorHostProcessAdapter", "SSH", "LINUX");
		assertEquals(NmaCollectorCliHosts.sh("ps -o args= -p " + sshd).trim(), process(linux, sshd).get("P_CmdLine"));
		// the HP-UX process SO reads "ps -ef", which this host answers as well
		Hashtable hp = collect("hostprocess.NmaCollectorHostProcessAdapter", "SSH", "HP");
		assertTrue(hp.toString(), Integer.parseInt((String)hp.get("P_ProcessCount")) > 0);
		process(hp, sshd);
	}
}
