package com.lanrolin.nma.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaCollectorSysDefine;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NmaCollectorStartTest
{
	/** The services of the descriptor whose classes (and the classes named in their attributes) are in the build. */
	private static List buildableServices() throws Exception
	{
		List names = new ArrayList();
		NodeList mbeans = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(NmaCollectorStartTest.class.getResourceAsStream("/META-INF/jboss-service.xml")).getElementsByTagName("mbean");
		// The label lets a missing class in the inner loop skip the whole mbean rather than just
		// that class.
		next: for (int i = 0; i < mbeans.getLength(); i++)
		{
			Element mbean = (Element)mbeans.item(i);
			List classes = new ArrayList();
			classes.add(mbean.getAttribute("code"));
			NodeList attributes = mbean.getElementsByTagName("attribute");
			// Only attribute text starting with com.lanrolin. is treated as a class name to load;
			// other attribute values are not checked.
			for (int j = 0; j < attributes.getLength(); j++)
				if (attributes.item(j).getTextContent().startsWith("com.lanrolin."))
					classes.add(attributes.item(j).getTextContent());
			for (int j = 0; j < classes.size(); j++)
			{
				try { Class.forName((String)classes.get(j)); } catch (ClassNotFoundException e) { continue next; }
			}
			names.add(mbean.getAttribute("name"));
		}
		return names;
	}

	private static Object state(String service)
	{
		return new NmaMBeanProxy(service, null, null, null).call("getStateString", new String[0], new Object[0]);
	}

	@Test
	public void everyServiceStartsWithTheShippedConfigAndStops() throws Exception
	{
		List services = buildableServices();
		// An empty list would let the state loop pass with nothing checked.
		assertFalse(services.isEmpty());
		NmaCollectorTestSupport.startCollector();
		for (int i = 0; i < services.size(); i++)
			assertEquals((String)services.get(i), "Started", state((String)services.get(i)));

		// the same naming by an explicit jnp:// URL
		String url = "jnp://" + new InitialContext().getEnvironment().get(Context.PROVIDER_URL);
		Hashtable polling = (Hashtable)new NmaMBeanProxy(NmaCollectorSysDefine.CORE_CONFIGMANAGE_SVRNAME, url, null, null)
			.callOnlyString("getModuleConfig", "POLLING");
		assertEquals("collector_1", NmaCollectorHashtablePath.getValueByPath(polling, "NMA_CFG", "BASE_PARAMETERS", "COLLECTOR_ID"));
		assertEquals("10", NmaCollectorHashtablePath.getValueByPath(polling, "NMA_CFG", "MODULE_POLLING", "THREADPOOLSIZE"));

		// a second start while this one runs (the naming port is taken) ends its process with an error
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
			"standin.jboss.JBossLauncher").redirectErrorStream(true).redirectOutput(new File("target", "second-collector.log")).start();
		// The test waits at most 60 seconds, so a second launch that does not exit fails here
		// instead of hanging; its output is kept in target/second-collector.log.
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, second.exitValue());

		// all stop: no thread of theirs is left to keep the JVM alive
		NmaCollectorTestSupport.launcher.stop();
		List live = new ArrayList();
		// Threads may end after stop returns, so the check polls every 200 ms for up to 10 s. The
		// last snapshot is asserted, so a failure lists the remaining thread names.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(200))
		{
			live.clear();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!t.isDaemon() && t != Thread.currentThread())
					live.add(t.getName());
			if (live.isEmpty())
				break;
		}
		assertEquals("[]", live.toString());
	}
}
