package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.soap.NmaXMLRPCClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.upper.UpperSystems;

/**
 * The sample north adapter as an upper system drives it: XML-RPC calls to XMLRPC_PORT of the
 * shipped config, tasks fetched from the business stand-in, results sent to the analysis stand-in.
 */
public class NmaCollectorSampleNorthAdapterServerTest {

	@BeforeClass
	public static void start() throws Exception {
		// the business system's task list: the shipped sample (a ping) and a port check of the adapter's XML-RPC port
		File tasks = File.createTempFile("nma-tasks", ".xml");
		// Splices portTask in before the closing tag with interval 1. Its port 6070 is the
		// adapter's own XML-RPC port, so the check reports OK once the adapter is listening.
		Files.write(tasks.toPath(), new String(Files.readAllBytes(Paths.get("deploy/xml/sampleTask.xml")), "UTF-8").replace("</tasks>",
				"<task id=\"portTask\"><config interval=\"1\" driver=\"NET_SERVICE\"/><destination id=\"d\" name=\"xmlrpc\"><me id=\"127.0.0.1\" name=\"loopback\" driverName=\"NET_SERVICE\">"
				+ "<collectorParameters><parameter key=\"IP\">127.0.0.1</parameter><parameter key=\"port\">6070</parameter></collectorParameters>"
				+ "<parameters><parameter name=\"status\"/></parameters></me></destination></task></tasks>").getBytes("UTF-8"));
		// The upper systems start first so the task list can be served when the collector polls
		// for it at startup.
		UpperSystems.start(tasks.getPath(), 6080);
		NmaCollectorTestSupport.startCollector();
	}

	/**
	 * Each call makes a new client and passes the request type, the task XML and an empty third
	 * argument. The raw answer text comes back for the caller to inspect.
	 */
	static String call(String type, String xml) {
		NmaXMLRPCClient client = new NmaXMLRPCClient("http://127.0.0.1:6070/RPC2");
		client.SetMethodName("NmaXMLRPCServerMethod.call");
		return client.Execute(new Object[] { type, xml, "" });
	}

	/** Number of results the analysis stand-in received that contain every one of the given texts. */
	static int received(String... texts) {
		int n = 0;
		// Holds the list's lock for the whole scan so the count comes from one consistent view of
		// the received calls.
		synchronized (UpperSystems.RECEIVED) {
			// A call counts only when call[1] contains every text; `continue next` skips to the
			// next call at the first miss. With no texts given, every call counts.
			next: for (String[] call : UpperSystems.RECEIVED) {
				for (String text : texts) {
					if (!call[1].contains(text))
						continue next;
				}
				n++;
			}
		}
		return n;
	}

	static void awaitReceived(int count, String... texts) throws InterruptedException {
		// Up to 600 tries of 100 ms, about 60 s. The assert counts again, so a result that arrives
		// during the last sleep still passes.
		for (int i = 0; i < 600 && received(texts) < count; i++)
			Thread.sleep(100);
		assertTrue("analysis system received " + String.join(", ", texts), received(texts) >= count);
	}

	static String pingTask(String id, String destination) {
		return "<tasks><task id=\"" + id + "\"><config interval=\"1\" driver=\"PING\"/><destination id=\"d\" name=\"" + destination
				+ "\"><me id=\"127.0.0.1\" name=\"loopback\" driverName=\"ping\"><collectorParameters><parameter key=\"IP\">127.0.0.1</parameter>"
				+ "<parameter key=\"count\">1</parameter></collectorParameters><parameters><parameter name=\"lostPackagesPercentage\"/></parameters>"
				+ "</me></destination></task></tasks>";
	}

	@Test
	public void tasksOfTheBusinessSystemArePolledAtStartAndReported() throws Exception {
		// Loopback pings lose nothing, so lostPackagesPercentage is 0.
		awaitReceived(1, "<property name=\"taskID\">sampleTask</property>", "<property name=\"parameterName\">lostPackagesPercentage</property>",
				"<property name=\"value\">0</property>");
		awaitReceived(1, "<property name=\"taskID\">portTask</property>", "<property name=\"parameterName\">status</property>",
				"<property name=\"value\">OK</property>");
	}

	@Test
	public void addEditAndDelTaskOverXmlRpc() throws Exception {
		// A `<value>1</value>` in the answer marks the request as accepted.
		assertTrue(call("addTask", pingTask("northTask", "first")).contains("<value>1</value>"));
		awaitReceived(1, "<property name=\"taskID\">northTask</property>", "<property name=\"sourceName\">first</property>");

		assertTrue(call("editTask", pingTask("northTask", "second")).contains("<value>1</value>"));
		// Waits for two results under the new destination, which the interval-1 task keeps
		// producing once the edit applies.
		awaitReceived(2, "<property name=\"taskID\">northTask</property>", "<property name=\"sourceName\">second</property>");

		assertTrue(call("delTask", "<tasks><task id=\"northTask\"/></tasks>").contains("<value>1</value>"));
		// The 2.5 s pause lets runs already in flight report before the count is taken. The count
		// must then stay the same over 3 more seconds.
		Thread.sleep(2500);
		int count = received("<property name=\"taskID\">northTask</property>");
		Thread.sleep(3000);
		assertEquals(count, received("<property name=\"taskID\">northTask</property>"));
	}

	@Test
	public void unknownRequestAndTaskWithoutDriverGetTheCodesAnswers() {
		// An unknown request type gets this literal text back instead of an XML answer.
		assertEquals("xmlRPC filed!!!", call("renameTask", pingTask("t", "d")));
		// Dropping the driver attribute makes addTask answer `<value>0</value>` with a message
		// naming the task.
		String answer = call("addTask", pingTask("noDriver", "d").replace(" driver=\"PING\"", ""));
		assertTrue(answer, answer.contains("<value>0</value>") && answer.contains("Task [noDriver] config node driver attribute"));
	}

	@Test
	public void tasksGivenAsTablesGetTheirDriversSettings() throws Exception {
		// Builds the table form of a task. ATTRIB names the PING monitor, and PARAM holds the
		// interval and a semicolon-separated key=value PARAM string that the adapter turns into
		// the driver's settings.
		Hashtable attrib = new Hashtable();
		attrib.put("MONITOR_ID", "PING");
		attrib.put("DEVICE_ID", "loopback");
		Hashtable param = new Hashtable();
		param.put("LOGIN_MODE", "NO");
		param.put("POLLING_INVL", "1");
		param.put("PARAM", "IP=127.0.0.1;count=1");
		Hashtable task = new Hashtable();
		task.put("ATTRIB", attrib);
		task.put("PARAM", param);
		Hashtable tasks = new Hashtable();
		tasks.put("tableTask", task);
		// Goes straight to the adapter's MBean, skipping XML-RPC.
		new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorAdapterNorthSample", null, null, null).callOnlyHashtable("addTask", tasks);

		NmaMBeanProxy polling = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorPolling", null, null, null);
		String objects = "";
		// Up to 100 × 100 ms = 10 s until the polling core lists tableTask with a COLLECTCOUNT
		// starting at 1–9, that is, after at least one collection.
		for (int i = 0; i < 100 && !objects.matches(".*<TASKID>tableTask</TASKID>.*<COLLECTCOUNT>[1-9].*"); i++) {
			Thread.sleep(100);
			objects = (String) polling.callOnlyString("queryObjectTask", "tableTask");
		}
		assertTrue(objects, objects.matches(".*<TASKID>tableTask</TASKID>.*<COLLECTCOUNT>[1-9].*"));
	}

	@Test
	public void queryOverXmlRpcReturnsTheCollectedValuesOrOneErrorDocument() {
		// A query runs the task once and answers with its collected values directly.
		String answer = call("query", pingTask("queryTask", "q"));
		assertTrue(answer, answer.contains("<property name=\"taskID\">queryTask</property>") && answer.contains("<property name=\"value\">0</property>"));
		answer = call("query", pingTask("noDriver", "q").replace(" driver=\"PING\"", ""));
		// A failed query must answer with one XML document carrying value 0. A second `<?xml` past
		// index 0 would mean several documents were joined together.
		assertTrue(answer, answer.startsWith("<?xml") && answer.contains("<value>0</value>") && answer.indexOf("<?xml", 1) < 0);
	}
}
