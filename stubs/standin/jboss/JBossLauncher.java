/*
 * Stand-in for the JBoss 4 host, which is not rebuilt here: a short launcher that deploys the
 * collector's META-INF/jboss-service.xml as JBoss would, through JBoss's own
 * org.jboss.system.ServiceController (jboss-system), on a fresh MBeanServer, with the jnp naming
 * stand-in (JnpNamingServer) so that NmaMBeanProxy reaches the services. The config folder is
 * handed to the descriptor as ${nma.config.root}; as JBoss deploys each *-service.xml of its deploy
 * folder, the *-service.xml files of the config folder are deployed after it, in name order.
 * Services stop in reverse order on shutdown.
 * Run with -Djmx.invoke.getters=true (getters are called as operations).
 */
package standin.jboss;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.loading.MLet;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.PropertyConfigurator;
import org.jboss.system.ServiceController;
import org.jboss.system.ServiceControllerMBean;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JBossLauncher
{
	private static NmaLog4jProxy logger = new NmaLog4jProxy(JBossLauncher.class.getName());

	private MBeanServer server = MBeanServerFactory.createMBeanServer();
	private ServiceController controller = new ServiceController();
	private JnpNamingServer naming;
	private List started = new ArrayList();

	/** Deploys every mbean of the descriptor with the given config folder; one that fails is logged and skipped. */
	public static JBossLauncher start(String configRootPath)
	{
		File root = new File(configRootPath).getAbsoluteFile();
		File log4j = new File(root, "log4j.properties");
		if (log4j.exists())
			PropertyConfigurator.configure(log4j.getPath());
		System.setProperty("nma.config.root", root.getPath());
		JBossLauncher launcher = new JBossLauncher();
		try
		{
			launcher.deploy(root);
		}
		catch (Exception e)
		{
			launcher.stop();
			throw new IllegalStateException("collector start failed: " + e, e);
		}
		return launcher;
	}

	private void deploy(File configRoot) throws Exception
	{
		// jndi.properties (or -Djava.naming.provider.url) names where the naming serves: [jnp://]host:port
		String url = ((String)new InitialContext().getEnvironment().get(Context.PROVIDER_URL)).replaceFirst("^.*//", "");
		naming = new JnpNamingServer(url.substring(0, url.lastIndexOf(':')), Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), server);

		server.registerMBean(controller, ServiceControllerMBean.OBJECT_NAME);
		ObjectName loader = new ObjectName("jboss.system:service=NmaCollectorClassLoader");
		server.registerMBean(new MLet(new URL[0], getClass().getClassLoader()), loader);

		deploy(getClass().getResourceAsStream("/META-INF/jboss-service.xml"), loader);
		File[] descriptors = configRoot.listFiles((dir, name) -> name.endsWith("-service.xml"));
		Arrays.sort(descriptors);
		for (File descriptor : descriptors)
			deploy(new FileInputStream(descriptor), loader);
	}

	/** Installs, creates and starts each mbean of one descriptor. */
	private void deploy(InputStream descriptor, ObjectName loader) throws Exception
	{
		Element root;
		try (InputStream in = descriptor)
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		NodeList mbeans = root.getElementsByTagName("mbean");
		for (int i = 0; i < mbeans.getLength(); i++)
		{
			Element mbean = (Element)mbeans.item(i);
			ObjectName name = new ObjectName(mbean.getAttribute("name"));
			try
			{
				controller.install(mbean, loader);
				controller.create(name);
				controller.start(name);
				started.add(name);
				logger.info(name + " " + server.getAttribute(name, "StateString"));
			}
			catch (Throwable e)
			{
				logger.error("Could not deploy " + name + " (" + mbean.getAttribute("code") + "): " + e);
				// A service that fails is removed and skipped here. JBoss 4 leaves it registered
				// in the FAILED state and reports the deployment as incomplete.
				try { controller.remove(name); } catch (Throwable ignored) { }
			}
		}
	}

	/** Stops, destroys and removes the services in reverse order, then closes the naming. */
	public synchronized void stop()
	{
		for (int i = started.size() - 1; i >= 0; i--)
		{
			ObjectName name = (ObjectName)started.get(i);
			try
			{
				controller.stop(name);
				controller.destroy(name);
				controller.remove(name);
				logger.info("Stopped " + name);
			}
			catch (Throwable e)
			{
				logger.error("Could not stop " + name + ": " + e);
			}
		}
		started.clear();
		if (naming != null)
			naming.close();
		naming = null;
	}

	/** args: the config folder (default deploy/xml). Stops on Ctrl-C; a failed start ends the process with status 1. */
	public static void main(String[] args)
	{
		final JBossLauncher launcher;
		try
		{
			launcher = start(args.length > 0 ? args[0] : "deploy/xml");
		}
		catch (IllegalStateException e)
		{
			logger.error(e.getMessage());
			System.exit(1);
			return;
		}
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				launcher.stop();
			}
		});
		logger.info("NMA collector started; Ctrl-C stops it.");
	}
}
