package com.lanrolin.nma.collector.appinterface.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanrolin.nma.collector.NmaCollectorTestSupport.change;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.adapter.so.NmaCollectorPingSOTest;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorSysDefine;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportTest;

import java.io.File;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The north collector (this JVM, deploy/xml, proxy server) linked over JBoss Remoting with a south
 * collector (its own JVM, deploy/south, proxy client) and with the proxy client main.
 */
public class NmaCollectorInterfaceProxyTest
{
	static Process south;
	static Process clientMain;

	/**
	 * Starts another JVM on this classpath with the java.io add-opens, its output and errors
	 * written to target/<log>. The array holds 4 fixed entries before args.
	 */
	private static Process java(String log, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "--add-opens=java.base/java.io=ALL-UNNAMED";
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target", log)).start();
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// The north sendMsg watch is set before the collector starts.
		NmaCollectorReportTest.watchNorthSendMsg();
		NmaCollectorTestSupport.startCollector();
		// the README command for a south collector
		south = java("south-collector.log", "-Djmx.invoke.getters=true", "-Djava.naming.provider.url=jnp://127.0.0.1:1299",
			"-Dnma.proxy.server=false", "standin.jboss.JBossLauncher", "deploy/south");
		// the client main links the south collector's services once more, as collector_3
		clientMain = java("proxy-client-main.log", "com.lanrolin.nma.collector.appinterface.proxy.invokerproxyclient.RtsRemoteInvokerProxyClient",
			"socket://127.0.0.1:6090", "collector_3", "jnp://127.0.0.1:1299");
		// The south JVM gets 60 s to start and link. The client main links only after it, so 30 s
		// more.
		assertNotNull(awaitLink("collector_2", 60000));
		assertNotNull(awaitLink("collector_3", 30000));
	}

	@AfterClass
	public static void stop()
	{
		clientMain.destroy();
		south.destroy();
	}

	/** The support's port check task, for the given collector. */
	private static Hashtable portTask(String collectorId, String taskId, int port)
	{
		// The support's task with a null last argument, routed by collectorId.
		Hashtable tasks = NmaCollectorTestSupport.portTask(taskId, port, null);
		tasks.put("collectorId", collectorId);
		return tasks;
	}

	/** Until the north reaches the collector: deleting a task it does not have comes back from its config service. */
	private static Hashtable awaitLink(String collectorId, long millis) throws Exception
	{
		// Retries once a second until the deadline. A null result means the collector is not
		// linked yet.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(1000))
		{
			// A delete of a task that cannot exist leaves the collector unchanged. Its "-2" answer
			// shows the request reached the config service.
			Hashtable r = change("delTask", portTask(collectorId, "NO_SUCH_TASK", 0));
			if (r != null && "-2".equals(r.get("errorCode")))
				return r;
		}
		return null;
	}

	@Test
	public void taskAddedAtTheNorthForTheSouthIsPolledThereAndItsResultComesNorth() throws Exception
	{
		// the process list example of deploy/example/cli: the south reads its driver from its own scripts folder
		Hashtable tasks = NmaCollectorCommonFun.toHashTableFromXmlFile("deploy/example/cli/adapterInputCliPid.xml", null);
		// The example task is moved to a new key, SOUTH_PID, with a 1 s poll interval. collectorId
		// sends the addTask to the south.
		Hashtable task = (Hashtable)tasks.remove("cliPid");
		task.put("taskId", "SOUTH_PID");
		task.put("pollInterval", "1");
		task.put("extSessionParam", "extraCmd:true");
		tasks.put("SOUTH_PID", task);
		tasks.put("collectorId", "collector_2");
		assertEquals("0", change("addTask", tasks).get("errorCode"));
		String result = NmaCollectorReportTest.awaitNorth("SOUTH_PID", "msgType=POLL");
		assertTrue(result, result.contains("command=sshd"));
		// the north itself does not poll it
		String northTasks = (String)new NmaMBeanProxy(NmaCollectorSysDefine.CORE_POLLING_SVRNAME, null, null, null).callOnlyString("queryObjectTask", "SOUTH_PID");
		assertFalse(northTasks, northTasks.contains("SOUTH_PID"));
		// Removes the task so the south stops polling it for later tests.
		change("delTask", portTask("collector_2", "SOUTH_PID", 0));
	}

	/** CMD_PING of 127.0.0.1 (the ping SO test's task) asked of the given collector through the north's query interface. */
	private static Hashtable ping(String collectorId)
	{
		Hashtable args = NmaCollectorPingSOTest.pingArgs("127.0.0.1");
		// collectorId routes the same CMD_PING to the given collector instead of the north.
		args.put("collectorId", collectorId);
		return (Hashtable)new NmaMBeanProxy(NmaCollectorSysDefine.INTERFACE_QUERY_SVRNAME, null, null, null).call1String1Hashtable("doQuery", "CMD_PING", args);
	}

	@Test
	public void queryAtTheNorthForTheSouthReturnsTheSouthsValues() throws Exception
	{
		Hashtable rs = ping("collector_2");
		Hashtable p = (Hashtable)((Hashtable)((Hashtable)((Hashtable)rs.get("message")).get("ping")).get("ping")).get("ping");
		assertEquals("3", p.get("recePackagesNum"));
	}

	@Test
	public void requestForAnUnknownCollectorComesBackEmpty() throws Exception
	{
		// For an unknown collector both the query and the addTask return null, and the north does
		// not take the task itself.
		assertNull(ping("collector_9"));
		assertNull(change("addTask", portTask("collector_9", "NOWHERE", 1)));
		String northTasks = (String)new NmaMBeanProxy(NmaCollectorSysDefine.CORE_POLLING_SVRNAME, null, null, null).callOnlyString("queryObjectTask", "NOWHERE");
		assertFalse(northTasks, northTasks.contains("NOWHERE"));
	}

	@Test
	public void southAndClientMainRelinkAfterTheNorthRestarts() throws Exception
	{
		NmaMBeanProxy proxy = new NmaMBeanProxy(NmaCollectorSysDefine.INTERFACE_PROXY_SVRNAME, null, null, null);
		// Restarting the proxy server drops both client links.
		proxy.call("stop", new String[0], new Object[0]);
		proxy.call("start", new String[0], new Object[0]);
		// the clients find the link gone, wait 33 s and register again
		assertNotNull(awaitLink("collector_3", 90000));
		assertNotNull(awaitLink("collector_2", 30000));
	}
}
