package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.soap.NmaXMLRPCClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.upper.UpperSystems;

/**
 * SOAP collection and the SOAP north protocol against the simulation endpoints hosted on Axis's
 * SimpleAxisServer with the shipped descriptor (deploy/soap), through the running collector.
 */
public class NmaCollectorSoapSOTest {
	/**
	 * Endpoint of the analysis simulation, called directly and, with ?wsdl appended, through its
	 * WSDL.
	 */
	static final String ANALYSIS = "http://127.0.0.1:8080/axis/services/AnalySimulation";

	@BeforeClass
	public static void start() throws Exception {
		// The server config file deploys the services; the socket is bound to loopback only with a
		// backlog of 50.
		SimpleAxisServer axis = new SimpleAxisServer();
		axis.setMyConfig(new FileProvider("deploy/soap/server-config.wsdd"));
		axis.setServerSocket(new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.1")));
		axis.start(true);
		UpperSystems.start("deploy/xml/sampleTask.xml", 6080);
		NmaCollectorTestSupport.startCollector();
	}

	/**
	 * Builds one task element with a one-second interval on the SOAP driver. service and port are
	 * empty for a direct call and named for a WSDL call, and method is the operation invoked with
	 * the message hello.
	 */
	static String soapTask(String id, String url, String service, String port, String method) {
		return "<task id=\"" + id + "\"><config interval=\"1\" driver=\"SOAP\"><parameter name=\"ipAddress\">127.0.0.1</parameter>"
				+ "<parameter name=\"soapUrl\">" + url + "</parameter><parameter name=\"soapServiceName\">" + service + "</parameter>"
				+ "<parameter name=\"soapPortName\">" + port + "</parameter></config><destination id=\"d\" name=\"analysis\">"
				+ "<me id=\"a\" name=\"analysis\" driverName=\"invoke\"><collectorParameters><parameter key=\"method\">" + method
				+ "</parameter><parameter key=\"message\">hello</parameter></collectorParameters></me></destination></task>";
	}

	/**
	 * Scans the recorded calls under the list's own lock; element 1 of each call is the XML that
	 * must hold both the task id property and the text.
	 */
	static boolean received(String taskId, String text) {
		synchronized (UpperSystems.RECEIVED) {
			for (String[] call : UpperSystems.RECEIVED) {
				if (call[1].contains("<property name=\"taskID\">" + taskId + "</property>") && call[1].contains(text))
					return true;
			}
		}
		return false;
	}

	@Test
	public void soapTasksInvokeTheHostedEndpointDirectlyAndThroughItsWsdl() throws Exception {
		// Port 6070 is the collector's XML-RPC server; addTask takes the tasks XML and an empty
		// string.
		NmaXMLRPCClient client = new NmaXMLRPCClient("http://127.0.0.1:6070/RPC2");
		client.SetMethodName("NmaXMLRPCServerMethod.call");
		String answer = client.Execute(new Object[] { "addTask", "<tasks>" + soapTask("soapTask", ANALYSIS, "", "", "report")
				+ soapTask("wsdlTask", ANALYSIS + "?wsdl", "AnalyConfigManService", "AnalySimulation", "report")
				+ soapTask("missingTask", ANALYSIS, "", "", "nosuch") + "</tasks>", "" });
		assertTrue(answer, answer.contains("<value>1</value>"));
		String zero = "<property name=\"value\">0</property>";
		// Waits up to 300 rounds of 100 ms, about 30 s, and stops as soon as all three reports are
		// in; the asserts after it then show which one is missing.
		for (int i = 0; i < 300 && !(received("soapTask", zero) && received("wsdlTask", zero) && received("missingTask", "No such operation 'nosuch'")); i++)
			Thread.sleep(100);
		assertTrue(received("soapTask", zero));
		assertTrue(received("wsdlTask", zero));
		// Calling an operation the service lacks still reaches UpperSystems, carrying the fault
		// text.
		assertTrue(received("missingTask", "No such operation 'nosuch'"));
	}

	@Test
	public void northAdapterFetchesTasksAndReportsOverSoap() {
		NmaMBeanProxy north = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorAdapterNorthSample", null, null, null);
		Hashtable collector = new Hashtable();
		collector.put("collector_Id", "collector_1");
		Hashtable business = new Hashtable();
		business.put("URL", "http://127.0.0.1:8080/axis/services/BizSimulation");
		business.put("PROTOCOL", "soap");
		// getTask against the business simulation returns tasks keyed by id, with sampleTask using
		// the ping SO.
		Hashtable tasks = (Hashtable) north.call2Hashtable("getTask", collector, business);
		assertEquals("com.lanrolin.nma.collector.adapter.so.NmaCollectorPingSO", ((Hashtable) tasks.get("sampleTask")).get("sessionSO"));

		Hashtable analysis = new Hashtable();
		analysis.put("URL", ANALYSIS);
		analysis.put("PROTOCOL", "soap");
		Hashtable response = new Hashtable();
		// A POLL response carrying the fetched task's originalTaskInfoMap and an empty message is
		// sent to the analysis service, and the test expects sendMsg to return 0.
		response.put("msgType", "POLL");
		response.put("originalTaskInfoMap", ((Hashtable) tasks.get("sampleTask")).get("originalTaskInfoMap"));
		Hashtable result = new Hashtable();
		result.put("response", response);
		result.put("message", new Hashtable());
		assertEquals(0, north.call2Hashtable("sendMsg", result, analysis));
	}
}
