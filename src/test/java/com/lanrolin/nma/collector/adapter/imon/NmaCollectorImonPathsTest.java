/*
 * Starts the collector and the WMI agent on port 6320 once for the class, then sends every task as
 * CMD_MONITOR_QUERY to NmaCollectorInterfaceQuery through an MBean proxy. Tasks take two shapes:
 * imon builds a monitor task with originalTaskInfoMap and a collectSoSet, and returns the SO's
 * record table with its state code added; bo builds a flat WMI login task naming a basefacilities
 * adapter and returns the raw reply. Results are checked against /proc, /etc/init.d, disk space
 * and this JVM's own pid, and the URL and TCP checks against a local HttpServer on a free port.
 */
package com.lanrolin.nma.collector.adapter.imon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.wmi.WmiAgent;

/**
 * The imon monitors and the basefacilities BOs over the WMI agent (the stand-in on 127.0.0.1:6320),
 * and the imon URL and TCP service checks, each run as an on-demand CMD_MONITOR_QUERY through
 * NmaCollectorInterfaceQuery of the running collector.
 */
public class NmaCollectorImonPathsTest
{
	/**
	 * Runs once before any test, so every test finds the collector and the agent already up.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		NmaCollectorTestSupport.startCollector();
		// A BindException means port 6320 is already bound, and the tests go on against what
		// listens there.
		try
		{
			WmiAgent.main(new String[] {"6320"});
		}
		catch (BindException e)
		{
			// already serving in this JVM
		}
	}

	/**
	 * The arguments are keyed by the task's own taskId, so every task must carry one; a missing
	 * taskId makes the Hashtable put throw.
	 */
	private static Hashtable query(Hashtable task)
	{
		Hashtable args = new Hashtable();
		args.put(task.get("taskId"), task);
		return (Hashtable)new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null)
			.call1String1Hashtable("doQuery", "CMD_MONITOR_QUERY", args);
	}

	/** An imon monitor as polling runs it (NmaCollectorVersionImonSO): its state code and its records. */
	private static Hashtable imon(String type, String subtype, String monitorId, String loginMode, String param)
	{
		Hashtable t = new Hashtable(), p = new Hashtable(), a = new Hashtable(), monitor = new Hashtable(), org = new Hashtable(), node = new Hashtable(), set = new Hashtable();
		p.put("IP_ADDR", "127.0.0.1");
		p.put("LOGIN_MODE", loginMode);
		p.put("PARAM", param);
		a.put("MON_TYPE_ID", type);
		a.put("MON_SUBTYPE_ID", subtype);
		a.put("MONITOR_ID", monitorId);
		a.put("MONITOR_NAME", monitorId);
		monitor.put("PARAM", p);
		monitor.put("ATTRIB", a);
		org.put(monitorId, monitor);
		t.put("taskId", monitorId);
		t.put("ipAddress", "127.0.0.1");
		t.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		t.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorVersionImonSO");
		t.put("originalTaskInfoMap", org);
		// The SO set maps node "node" to "imon", so the reply is read back from message.node.imon
		// below.
		node.put("imon", "cmd");
		set.put("node", node);
		t.put("collectSoSet", set);
		Hashtable so = (Hashtable)((Hashtable)((Hashtable)query(t).get("message")).get("node")).get("imon");
		Hashtable ret = (Hashtable)so.get("NmaCollectorVersionImonSO");
		// STATE is stored beside the REC entries, so any loop over this table's values meets a
		// String among the record tables.
		ret.put("STATE", ((Hashtable)so.get("IMON_COLLECTOR_STATE")).get("IMON_COLLECTOR_STATE_CODE"));
		return ret;
	}

	private static String val(Hashtable records, String rec, String val)
	{
		// Throws NullPointerException if the record is absent, which fails the test just as an
		// assertion would.
		return (String)((Hashtable)records.get(rec)).get(val);
	}

	/** A basefacilities BO over WMI: the result set of the query. */
	private static Hashtable bo(String bo, int wmiPort)
	{
		Hashtable t = new Hashtable();
		t.put("taskId", bo);
		t.put("loginMode", "WMI");
		t.put("ipAddress", "127.0.0.1");
		t.put("wmiProxyIP", "127.0.0.1");
		t.put("wmiUsername", "nma");
		t.put("wmiPassword", "nma");
		t.put("wmiPort", "" + wmiPort);
		// bo names an adapter relative to the basefacilities host package, e.g.
		// "hostresource.NmaCollectorHostResAdapter".
		t.put("collectBO", "com.lanrolin.nma.collector.adapter.basefacilities.host." + bo);
		return query(t);
	}

	@Test
	public void wmiMonitorsAnswerWithThisMachinesFigures() throws Exception
	{
		int cpus = Runtime.getRuntime().availableProcessors();
		// MemTotal is the first line of /proc/meminfo, so field 1 after splitting on whitespace is
		// its kB figure; 16318784 kB becomes 15936 MB by integer division.
		String memTotal = new String(Files.readAllBytes(Paths.get("/proc/meminfo"))).split("\\s+")[1];
		// A Critical threshold of 9999.5 lies above any CPU percentage, so the state stays IS.
		Hashtable cpu = imon("RESOURCE", "", "CPU_WMI", "WMI", "Critical=9999.5;");
		assertTrue(Double.parseDouble(val(cpu, "REC1", "VAL1")) <= 100);
		assertEquals("IS", cpu.get("STATE"));
		assertEquals("" + Long.parseLong(memTotal) / 1024, val(imon("RESOURCE", "", "MEM_WMI", "WMI", ""), "REC1", "VAL2"));
		// Root's total bytes divided by 1048576 give whole MB, the unit of VAL2.
		assertEquals("" + new File("/").getTotalSpace() / 1048576, val(imon("RESOURCE", "", "CMD_DISK_QUERY_WMI", "WMI", "PARAM_PARTITION=/;"), "REC1", "VAL2"));
		Hashtable procs = imon("SERVICES", "SRV_PROCESS", "CMD_PROCESS_QUERY_WMI", "WMI", "PARAM_NAME=java;");
		boolean self = false;
		for (Iterator i = procs.values().iterator(); i.hasNext();)
		{
			Object rec = i.next();
			// The instanceof check skips the STATE entry; the pid is the part of the runtime name
			// before "@".
			self |= rec instanceof Hashtable && ManagementFactory.getRuntimeMXBean().getName().split("@")[0].equals(((Hashtable)rec).get("VAL1"));
		}
		assertTrue(self);
		assertEquals("lo", val(imon("INTERFACE", "IF_INTERFACE", "IF_INTERFACE", "WMI", "PARAM_NAME=lo;"), "REC1", "VAL21"));
		assertEquals("bash", val(imon("DEVICE", "DEV_SOFTWARE", "CMD_SOFTWARE_INS_QUERY_WMI", "WMI", "PARAM_NAME=bash;"), "REC1", "VAL11"));
		// The first init script in sorted order is the service queried; without /etc/init.d, list
		// returns null and the sort throws.
		String[] services = new File("/etc/init.d").list();
		Arrays.sort(services);
		Hashtable service = imon("SERVICES", "SRV_WIN", "WINSERVICES_SERVICE", "WMI", "PARAM_NAME=" + services[0] + ";");
		assertEquals("IS", service.get("STATE"));
		assertTrue(val(service, "REC1", "VAL1").matches("Running|Stopped"));
		assertEquals("" + cpus, val(imon("DEVICE", "DEV_HARDWARE", "CMD_HARDWARE_PROCESSOR_NUMBER_WMI", "WMI", ""), "REC1", "VAL1"));
		// The first processor entry has no newline before it, so the split yields one piece per
		// processor: with 4 processors REC4 is the last Processor record and REC5 the first
		// Network record.
		int processors = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo"))).split("\nprocessor\\s*:").length;
		Hashtable hardware = imon("DEVICE", "DEV_HARDWARE", "CMD_HARDWARE_QUERY_WMI", "WMI", "");
		assertEquals("Processor", val(hardware, "REC" + processors, "VAL2"));
		assertEquals("Network", val(hardware, "REC" + (processors + 1), "VAL2"));
	}

	@Test
	public void basefacilitiesBOsOverWmi() throws Exception
	{
		Hashtable res = (Hashtable)((Hashtable)bo("hostresource.NmaCollectorHostResAdapter", 6320).get("hostresource")).get("resource");
		assertEquals("" + Runtime.getRuntime().availableProcessors(), res.get("R_LogicCPUCount"));
		// a command line with a ';' keeps the fields after it in their keys
		Process sh = new ProcessBuilder("sh", "-c", "sleep 60;:").start();
		Hashtable processes;
		try
		{
			// Gives the process time to appear before the agent lists processes; the finally block
			// ends it even when the query fails.
			Thread.sleep(500);
			processes = bo("hostprocess.NmaCollectorHostProcessAdapter", 6320);
		}
		finally
		{
			sh.destroy();
		}
		assertTrue(Integer.parseInt((String)processes.get("P_ProcessCount")) > 0);
		// Hashtable.toString ends each entry with ',' or '}', so the whole line including the part
		// after ';' must stand as P_CmdLine's value.
		assertTrue(processes.toString(), processes.toString().matches("(?s).*P_CmdLine=sh -c sleep 60;:[,}].*"));
		Hashtable software = (Hashtable)bo("hostsoftware.NmaCollectHostSoftwareAdapter", 6320).get("subObjects");
		assertTrue(software.toString().matches("(?s).*R_SoftwareName=bash[,}].*"));
		Hashtable services = (Hashtable)((Hashtable)bo("hostwinservice.NmaCollectorHostWinServiceAdapter", 6320).get("subObject")).get("WinService");
		assertEquals(new File("/etc/init.d").list().length, services.size());
	}

	@Test
	public void anAgentThatIsNotListeningFailsTheSession() throws Exception
	{
		// Binding port 0 then closing the socket leaves a port on which nothing listens, which
		// must give errorCode -6.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closed = s.getLocalPort();
		s.close();
		assertEquals("-6", ((Hashtable)bo("hostwinservice.NmaCollectorHostWinServiceAdapter", closed).get("response")).get("errorCode"));
	}

	@Test
	public void urlAndTcpServiceChecksWeighTheCriticalThreshold() throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// The body holds "alive", which PARAM_MATCH looks for.
		http.createContext("/", x -> {
			byte[] b = "collector alive".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		String port = "" + http.getAddress().getPort();
		String url = "PARAM_ADDRESS=http://127.0.0.1:" + port + "/;PARAM_MATCH=alive;";
		try
		{
			Hashtable ok = imon("URL", "URL_URL", "HTTP_URL", "", url + "Critical=9999.5;");
			assertEquals("OK", val(ok, "REC1", "VAL2"));
			assertEquals("IS", ok.get("STATE"));
			// The same response crosses a threshold of 0.5, turning the state to Critical.
			assertEquals("Critical", imon("URL", "URL_URL", "HTTP_URL", "", url + "Critical=0.5;").get("STATE"));
			assertEquals("IS", imon("SERVICES", "SRV_NET", "SERVICES_CUSTOM", "", "PARAM_PORT=" + port + ";Critical=9999.5;").get("STATE"));
		}
		finally
		{
			// stop(0) closes the server without delay, so the checks below find the port closed.
			http.stop(0);
		}
		// With the port closed the TCP check records FAIL and reports Warning, and the URL check
		// without a threshold reports NA.
		Hashtable down = imon("SERVICES", "SRV_NET", "SERVICES_CUSTOM", "", "PARAM_PORT=" + port + ";Critical=9999.5;");
		assertEquals("FAIL", val(down, "REC1", "VAL2"));
		assertEquals("Warning", down.get("STATE"));
		assertEquals("NA", imon("URL", "URL_URL", "HTTP_URL", "", url).get("STATE"));
	}
}
