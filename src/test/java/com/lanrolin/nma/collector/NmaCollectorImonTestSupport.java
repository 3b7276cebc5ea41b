package com.lanrolin.nma.collector;

import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

import standin.imon.IMonUnifiedComm;
import standin.jboss.JBossLauncher;

/**
 * Starts the IMON server stand-in, which serves src/main/resources/imon/task/imon-task.xml, and the
 * collector as its README command does on the shipped IMON folder deploy/imon: its north interface
 * (BUSINESS and ANALYSIS) is the IMON adapter of deploy/imon/imon-service.xml at that stand-in.
 */
public final class NmaCollectorImonTestSupport
{
	public static final String ADAPTER = "com.lanrolin.nma.mbean:service=NmaCollectorAdapterNorthImon";

	public static IMonUnifiedComm imon;
	public static File configRoot = new File("deploy/imon");
	public static JBossLauncher launcher;

	private NmaCollectorImonTestSupport()
	{
	}

	public static synchronized IMonUnifiedComm startCollectorWithImon() throws Exception
	{
		if (imon != null)
			return imon;
		imon = IMonUnifiedComm.start("127.0.0.1", 1199, "src/main/resources/imon/task/imon-task.xml");
		launcher = JBossLauncher.start(configRoot.getPath());
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				launcher.stop();
				imon.stop();
			}
		});
		return imon;
	}

	/** Takes the IMON north adapter MBean away (false) or deploys it again (true) in the running collector. */
	public static void deployImonAdapter(boolean deploy) throws Exception
	{
		RMIAdaptor server = (RMIAdaptor)new InitialContext().lookup("jmx/rmi/RMIAdaptor");
		ObjectName name = new ObjectName(ADAPTER);
		if (!deploy)
		{
			server.unregisterMBean(name);
			return;
		}
		// Both interface classes are set before start is invoked, so the adapter starts with its
		// up and down sides in place.
		server.createMBean("com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean.NmaCollectorAdapterNorthSample", name);
		server.setAttribute(name, new Attribute("NmaCollectorAdapterNorthUpInf", "com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon.NmaCollectorNorthAdapterUp"));
		server.setAttribute(name, new Attribute("NmaCollectorAdapterNorthDownInf", "com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon.NmaCollectorNorthAdapterDown"));
		server.invoke(name, "start", new Object[0], new String[0]);
	}

	/** The result of the given task that reaches msgNotification after the first `seen` messages, within the time; null if none. */
	public static Hashtable awaitResult(String taskId, int seen, long millis) throws InterruptedException
	{
		List got = imon.getNotifications();
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(200))
		{
			for (int i = seen; i < got.size(); i++)
			{
				// msg[1] is a table keyed by task id and msg[2] is that task's result.
				Object[] msg = (Object[])got.get(i);
				if (((Hashtable)msg[1]).containsKey(taskId))
					return (Hashtable)msg[2];
			}
		}
		return null;
	}

	/** A loopback port that takes connections and keeps them, quietly, as a service port does. */
	public static ServerSocket quietPort() throws Exception
	{
		// Port 0 lets the system pick a free port. The socket is bound to loopback only.
		final ServerSocket port = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread()
		{
			public void run()
			{
				// Accepted sockets are kept in the list so they stay open and silent. The loop
				// ends when closing the server socket makes accept throw.
				List held = new ArrayList();
				try
				{
					while (true)
						held.add(port.accept());
				}
				catch (Exception closed)
				{
				}
			}
		};
		// A daemon thread, so the acceptor never keeps the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
		return port;
	}

	/** The status (OK/FAIL) a port check result carries. */
	public static Object portStatus(Hashtable result)
	{
		return NmaCollectorHashtablePath.getValueByPath(result, "VALUES", "REC1", "status");
	}
}
