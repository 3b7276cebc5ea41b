/*
 * Runs command-line collection on this machine over SSH and Telnet through
 * NmaCollectorCliHosts.query and checks the parsed results against local commands. df builds a
 * CliSO task whose keys carry a lowercase mode prefix and reads the df table back by mount point;
 * collect builds a basefacilities host task from loginParams with an osType. The tests cover the
 * root partition's size, session failures with error code -6, memory, partition and CPU figures,
 * whole process command lines, interface up state, and error code -3 when the collect SO named in
 * the task cannot be loaded.
 */
package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.Test;

/**
 * The command-line SOs on this machine over SSH and Telnet (sshd and telnetd of .ci/hosts.sh), run
 * by the collector's query: CliSO with the driver scripts/cli.xml, and the basefacilities
 * host-resource and process BOs with their CLI SOs.
 */
public class NmaCollectorCliSOTest
{
	private static Hashtable df(String mode, String password, String host)
	{
		// Any mode other than "SSH", e.g. "Telnet", uses the telnet key prefix and the Telnet
		// port; loginMode keeps the text as given.
		String p = mode.equals("SSH") ? "ssh" : "telnet";
		Hashtable t = new Hashtable();
		t.put("loginMode", mode);
		t.put("ipAddress", host);
		t.put(p + "Port", NmaCollectorCliHosts.HOSTS.getProperty(mode.equals("SSH") ? "NMA_SSH_PORT" : "NMA_TELNET_PORT"));
		t.put(p + "Username", NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_USER"));
		t.put(p + "Password", password);
		t.put(p + "LoginPrompt", "login:");
		t.put(p + "PassPrompt", "assword:");
		t.put(p + "CmdPrompt", "$");
		// The CliSO reads its commands from cli.xml under driver LINUX_CLI, and the reply is read
		// back under disk and df.
		t.put("extSessionParam", "extraCmd:true");
		t.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		t.put("sessionSO", NmaCollectorCliSO.class.getName());
		Hashtable opt = new Hashtable();
		opt.put("SOCONFIGFILE", "cli.xml");
		opt.put("DRIVERID", "LINUX_CLI");
		t.put("optionParams", opt);
		Hashtable node = new Hashtable();
		node.put("df", "");
		Hashtable soSet = new Hashtable();
		soSet.put("disk", node);
		t.put("collectSoSet", soSet);
		return NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", "cliDf", t);
	}

	@Test
	public void runsDfAndParsesItsTableOverSshAndTelnet()
	{
		// Total bytes of root divided by 1024 give whole kB, compared as text with the kbytes
		// column.
		String rootKb = String.valueOf(new File("/").getTotalSpace() / 1024);
		for (String mode : new String[] { "SSH", "Telnet" })
		{
			Hashtable rs = df(mode, NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD"), "127.0.0.1");
			Hashtable root = (Hashtable)((Hashtable)((Hashtable)((Hashtable)rs.get("message")).get("disk")).get("df")).get("/");
			assertEquals(mode + " " + rs, rootKb, root.get("kbytes"));
			assertEquals("/", root.get("mount"));
		}
	}

	@Test
	public void wrongPasswordOrUnknownHostKeyFailsTheSessionOpen()
	{
		for (String mode : new String[] { "SSH", "Telnet" })
			assertEquals(mode, "-6", ((Hashtable)df(mode, "wrong", "127.0.0.1").get("response")).get("errorCode"));
		// the sshd's key stands in known_hosts under 127.0.0.1 alone, so under the name localhost it is refused
		assertEquals("-6", ((Hashtable)df("SSH", NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD"), "localhost").get("response")).get("errorCode"));
	}

	private static Hashtable collect(String bo, String mode, String osType)
	{
		// The upper-case keys of loginParams serve these BOs; the task id is "host-" plus the
		// mode.
		Hashtable task = NmaCollectorCliHosts.loginParams(mode, NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD"));
		task.put("osType", osType);
		task.put("extSessionParam", "extraCmd:true");
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.basefacilities.host." + bo);
		return NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", "host-" + mode, task);
	}

	/** The performance table of the process with this id. */
	private static Hashtable process(Hashtable processes, String pid)
	{
		// Only keys starting "process_" hold a process, with its id in the performance table;
		// failing to find the id throws with the whole table.
		for (Iterator it = processes.keySet().iterator(); it.hasNext();)
		{
			String key = (String)it.next();
			Hashtable p = key.startsWith("process_") ? (Hashtable)((Hashtable)processes.get(key)).get("performance") : null;
			if (p != null && pid.equals(p.get("P_ProcessId")))
				return p;
		}
		throw new AssertionError("no process " + pid + " in " + processes);
	}

	@Test
	public void linuxHostResourceOverSshAndTelnet() throws Exception
	{
		// Integer division: 8,000,000 kB gives 7812 MB.
		String memMb = String.valueOf(Long.parseLong(NmaCollectorCliHosts.sh("awk '/^MemTotal:/ {print $2}' /proc/meminfo").trim()) / 1024);
		// Counts df lines after its header, one per partition.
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
		// The command line must match ps's args for the oldest sshd word for word.
		assertEquals(NmaCollectorCliHosts.sh("ps -o args= -p " + sshd).trim(), process(linux, sshd).get("P_CmdLine"));
		// the HP-UX process SO reads "ps -ef", which this host answers as well
		Hashtable hp = collect("hostprocess.NmaCollectorHostProcessAdapter", "SSH", "HP");
		assertTrue(hp.toString(), Integer.parseInt((String)hp.get("P_ProcessCount")) > 0);
		// the whole command line, not its last word
		assertEquals(NmaCollectorCliHosts.sh("ps -o args= -p " + sshd).trim(), process(hp, sshd).get("P_CmdLine"));
	}

	@Test
	public void interfacesOverSshKeepTheirUpState() throws Exception
	{
		Hashtable interfaces = (Hashtable)((Hashtable)collect("hostinterface.NmaCollectorHostInterfaceAdapter", "SSH", "LINUX").get("subObjects")).get("interface");
		assertTrue(interfaces.toString(), interfaces.size() > 0);
		for (Iterator it = interfaces.values().iterator(); it.hasNext();)
		{
			Hashtable resource = (Hashtable)((Hashtable)it.next()).get("resource");
			String link = NmaCollectorCliHosts.sh("ip -o link show " + resource.get("R_Name"));
			// The flags sit between '<' and '>', e.g. "<LOOPBACK,UP,LOWER_UP>", and the interface
			// counts as up when UP is one of them.
			boolean up = Arrays.asList(link.substring(link.indexOf('<') + 1, link.indexOf('>')).split(",")).contains("UP");
			assertEquals(link, up ? "up" : "down", resource.get("R_Status"));
		}
	}

	@Test
	public void unloadableCollectSoFailsTheCollection()
	{
		Hashtable task = NmaCollectorCliHosts.loginParams("SSH", NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD"));
		task.put("osType", "LINUX");
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource.NmaCollectorHostResAdapter");
		// collectSO names a class the collection must fail to load, which the reply reports as -3.
		task.put("collectSO", "com.lanrolin.nma.collector.adapter.so.NoSuchSO");
		assertEquals("-3", ((Hashtable)NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", "noSuchSo", task).get("response")).get("errorCode"));
	}
}
