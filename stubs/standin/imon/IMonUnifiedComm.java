/*
 * Stand-in for the IMON management server (another system, not rebuilt here): the MBean
 * com.lanrolin.imon.mbean:service=IMonUnifiedComm on its own MBeanServer, served through the jnp
 * naming stand-in (standin.jboss.JnpNamingServer) on a loopback host and port, the URL the
 * collector's BUSINESS/ANALYSIS config names. getConfig answers the tasks of the IMON task file it
 * was given (<taskId><ATTRIB>..</ATTRIB><PARAM>..</PARAM></taskId>); msgNotification records each
 * message that arrives.
 */
package standin.imon;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import standin.jboss.JnpNamingServer;

public class IMonUnifiedComm implements IMonUnifiedCommMBean
{
	public static final String NAME = "com.lanrolin.imon.mbean:service=IMonUnifiedComm";

	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	private String taskFile;
	private List notifications = new Vector();
	private JnpNamingServer naming;

	public IMonUnifiedComm(String taskFile)
	{
		this.taskFile = taskFile;
	}

	public Hashtable getConfig(String collectorId, String arg1, String arg2)
	{
		Hashtable tasks = NmaCollectorCommonFun.toHashTableFromXmlFile(taskFile, null);
		logger.info("getConfig(" + collectorId + ") returns " + tasks.size() + " tasks of " + taskFile);
		return tasks;
	}

	public int msgNotification(String msgState, Hashtable monitorInfo, Hashtable statusMessage)
	{
		logger.info("msgNotification(" + msgState + "," + monitorInfo.keySet() + "," + statusMessage + ")");
		notifications.add(new Object[] { msgState, monitorInfo, statusMessage });
		return 0;
	}

	/** The messages received so far, each {msgState, monitorInfo, statusMessage}. */
	public List getNotifications()
	{
		return notifications;
	}

	/** Serves a stand-in with the given task file at jnp://host:port. */
	public static IMonUnifiedComm start(String host, int port, String taskFile) throws Exception
	{
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		IMonUnifiedComm imon = new IMonUnifiedComm(taskFile);
		server.registerMBean(imon, new ObjectName(NAME));
		imon.naming = new JnpNamingServer(host, port, server);
		return imon;
	}

	public void stop()
	{
		naming.close();
	}

	/** args: host port taskFile (e.g. 127.0.0.1 1199 src/main/resources/imon/task/imon-task.xml); runs until killed. */
	public static void main(String[] args) throws Exception
	{
		start(args[0], Integer.parseInt(args[1]), args[2]);
		Thread.currentThread().join();
	}
}
