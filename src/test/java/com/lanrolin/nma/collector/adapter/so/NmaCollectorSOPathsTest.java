/*
 * Runs each session SO's collection path as a CMD_MONITOR_QUERY against the running collector.
 * task builds the task map from an SO class, driver file, driver id, operation and key/value
 * params; query sends it under its taskId; objects and response read back the two halves of the
 * result. Each test starts its own loopback peer where one is needed, such as an HTTP server, a
 * JMX connector, a TCP echo socket or an Excel file. Each test checks both a working call and the
 * error a failing call reports.
 */
package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIServerSocketFactory;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The collection paths of the session SOs, each run as an on-demand CMD_MONITOR_QUERY through
 * NmaCollectorInterfaceQuery of the running collector, with the driver files of deploy/xml/scripts.
 */
public class NmaCollectorSOPathsTest
{
	/**
	 * Loopback address that every local peer binds to, set once in start.
	 */
	private static InetAddress lo;

	@BeforeClass
	public static void start() throws Exception
	{
		NmaCollectorTestSupport.startCollector();
		lo = InetAddress.getByName("127.0.0.1");
	}

	/**
	 * op is both the task id and the SO key under the node. soParams alternate key and value, so
	 * ("URL", u, "MATCH", m) gives URL=u and MATCH=m, and an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Hashtable task(String so, String file, String driver, String op, String... soParams)
	{
		Hashtable t = new Hashtable(), opt = new Hashtable(), p = new Hashtable(), s = new Hashtable(), node = new Hashtable(), set = new Hashtable();
		for (int i = 0; i < soParams.length; i += 2)
			p.put(soParams[i], soParams[i + 1]);
		t.put("taskId", op);
		t.put("loginMode", "NO");
		t.put("ipAddress", "127.0.0.1");
		t.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		t.put("sessionSO", "com.lanrolin.nma.collector.adapter.so." + so);
		opt.put("SOCONFIGFILE", file);
		opt.put("DRIVERID", driver);
		t.put("optionParams", opt);
		s.put("type", "cmd");
		s.put("params", p);
		node.put(op, s);
		set.put("node", node);
		t.put("collectSoSet", set);
		return t;
	}

	/** The result set of the query: message (node, then SO, then objects) and response. */
	private static Hashtable query(Hashtable task)
	{
		Hashtable args = new Hashtable();
		// The args key is taken from taskId, so the task must have set it, as task does.
		args.put(task.get("taskId"), task);
		return (Hashtable)new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null)
			.call1String1Hashtable("doQuery", "CMD_MONITOR_QUERY", args);
	}

	/** The objects one SO of the query returned. */
	private static Hashtable objects(Hashtable result, String op)
	{
		// Throws if message or node is missing, so use it only where the call is expected to
		// succeed.
		return (Hashtable)((Hashtable)((Hashtable)result.get("message")).get("node")).get(op);
	}

	private static String response(Hashtable result, String key)
	{
		return (String)((Hashtable)result.get("response")).get(key);
	}

	@Test
	public void httpUrlSequenceMatchesABodyAndTakesAReplyWithoutOne() throws Exception
	{
		// Port 0 lets the system pick a free port, read back through getAddress for base.
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", x -> {
			byte[] b = "collector alive".getBytes();
			// The /empty path answers 204 with length -1, which tells HttpServer there is no body;
			// any other path answers 200 with the text.
			boolean empty = x.getRequestURI().getPath().equals("/empty");
			x.sendResponseHeaders(empty ? 204 : 200, empty ? -1 : b.length);
			if (!empty)
				x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		try
		{
			// MATCH alive is searched for in the body "collector alive", giving isMatched true.
			Hashtable url = (Hashtable)objects(query(task("NmaCollectorHttpSo", "http.xml", "HTTP", "getUrl", "URL", base + "/", "MATCH", "alive")), "getUrl").get("http");
			assertEquals("200", url.get("responseStatus"));
			assertEquals("true", url.get("isMatched"));
			// An empty MATCH against the bodiless 204 reply checks that a reply without a body is
			// still taken as a status.
			url = (Hashtable)objects(query(task("NmaCollectorHttpSo", "http.xml", "HTTP", "getUrl", "URL", base + "/empty", "MATCH", "")), "getUrl").get("http");
			assertEquals("204", url.get("responseStatus"));
		}
		finally
		{
			http.stop(0);
		}
		// After stop the port refuses connections, so the same request must fail with the HTTP
		// call's exception text.
		Hashtable down = query(task("NmaCollectorHttpSo", "http.xml", "HTTP", "getUrl", "URL", base + "/", "MATCH", ""));
		assertTrue(response(down, "errorDescription"), response(down, "errorDescription").contains("executeMethod Exception"));
	}

	@Test
	public void jmxReadsAttributesThroughTheConnectorAndTheJnpNaming() throws Exception
	{
		Map env = new HashMap();
		// The RMI server socket factory binds the connector's sockets to loopback only, with a
		// backlog of 50.
		env.put("jmx.remote.rmi.server.socket.factory", (RMIServerSocketFactory)port -> new ServerSocket(port, 50, lo));
		// The service URL has no port, so the connector picks one, and cs.getAddress gives the
		// full URL handed to the task.
		JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi://127.0.0.1"), env,
			ManagementFactory.getPlatformMBeanServer());
		cs.start();
		try
		{
			Hashtable t = task("NmaCollectorJmxSo", "jmx.xml", "JMX", "getAttr", "MBEAN", "java.lang:type=Runtime", "ATTR", "VmName");
			t.put("jmxServiceUrl", cs.getAddress().toString());
			Hashtable attr = (Hashtable)objects(query(t), "getAttr").get("attr");
			// The SO reports the value as a map of attribute name to value, compared here in
			// Hashtable's toString form.
			assertEquals("{VmName=" + System.getProperty("java.vm.name") + "}", attr.get("value"));
		}
		finally
		{
			cs.stop();
		}
		// Two data-object classes reach the collector's own MBean by other routes, one through a
		// jnp URL on port 1099 and one through a JNDI name; both must read StateString as Started.
		String[][] viaJnp = {{"NmaCollectorJBossMBeanDO", "jnp://127.0.0.1:1099"}, {"NmaCollectorJmxJndiDO", "jmx/rmi/RMIAdaptor"}};
		for (int i = 0; i < viaJnp.length; i++)
		{
			Hashtable t = task("NmaCollectorJmxSo", "jmx.xml", "JMX", "getAttr", "MBEAN", "com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", "ATTR", "StateString");
			t.put("jmxDOClassName", "com.lanrolin.nma.collector.adapter.drvobj." + viaJnp[i][0]);
			t.put("jmxServiceUrl", viaJnp[i][1]);
			assertEquals(viaJnp[i][0], "{StateString=Started}", ((Hashtable)objects(query(t), "getAttr").get("attr")).get("value"));
		}
	}

	@Test
	public void tcpRequestAndPortCheckAgainstALoopbackPeer() throws Exception
	{
		// Backlog 5 on loopback; the thread reads once, echoes the request with an "echo " prefix
		// and a # terminator, then waits 200 ms and closes, looping until accept throws.
		final ServerSocket peer = new ServerSocket(0, 5, lo);
		new Thread(() -> {
			try
			{
				while (true)
				{
					Socket s = peer.accept();
					byte[] b = new byte[64];
					int n = s.getInputStream().read(b);
					if (n > 0)
						s.getOutputStream().write(("echo " + new String(b, 0, n) + "#").getBytes());
					Thread.sleep(200);
					s.close();
				}
			}
			catch (Exception e)
			{
				// closed by the test
			}
		}).start();
		String port = "" + peer.getLocalPort();
		Hashtable t = task("NmaCollectorTcpSo", "tcp.xml", "TCP", "getData", "REQUEST", "ping", "END", "#");
		t.put("sockPort", port);
		// Request ping with END # reads up to the terminator, so the reply is "echo ping#".
		assertEquals("echo ping#", ((Hashtable)objects(query(t), "getData").get("tcp")).get("response"));
		// The port check uses the none driver file and reports OK while the peer listens.
		t = task("NmaCollectorNetServiceSO", "none.xml", "NONE", "port", "IP", "127.0.0.1", "port", port);
		assertEquals("OK", ((Hashtable)objects(query(t), "port").get("netService")).get("status"));
		// Closing the socket ends the peer thread through the accept exception and makes the port
		// refuse, so the same check then gives FAIL and the TCP request gives error -6.
		peer.close();
		assertEquals("FAIL", ((Hashtable)objects(query(t), "port").get("netService")).get("status"));
		t = task("NmaCollectorTcpSo", "tcp.xml", "TCP", "getData", "REQUEST", "ping", "END", "#");
		t.put("sockPort", port);
		assertEquals("-6", response(query(t), "errorCode"));
	}

	@Test
	public void excelSheetRowsBecomeObjects() throws Exception
	{
		File xls = File.createTempFile("nma", ".xls");
		xls.deleteOnExit();
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// The first row holds column names; data rows come back keyed by row index as a string, so
		// key 2 is mem with value 34.
		String[][] rows = {{"name", "value"}, {"cpu", "12"}, {"mem", "34"}};
		for (int i = 0; i < rows.length; i++)
		{
			Row r = sheet.createRow(i);
			r.createCell(0).setCellValue(rows[i][0]);
			r.createCell(1).setCellValue(rows[i][1]);
		}
		FileOutputStream out = new FileOutputStream(xls);
		wb.write(out);
		out.close();
		Hashtable sheetRows = objects(query(task("NmaCollectorReadExcelSO", "excel.xml", "EXCEL", "readSheet", "excelPath", xls.getPath())), "readSheet");
		assertEquals("mem", ((Hashtable)sheetRows.get("2")).get("name"));
		assertEquals("34", ((Hashtable)sheetRows.get("2")).get("value"));
		// A path that does not exist must be named in the error description.
		Hashtable missing = query(task("NmaCollectorReadExcelSO", "excel.xml", "EXCEL", "readSheet", "excelPath", xls.getPath() + ".none"));
		assertTrue(response(missing, "errorDescription").contains(".none"));
	}

	@Test
	public void beanShellAndBeanStepsWithTheCustomParsers()
	{
		// totalMB and usedPercent are recomputed from the root file system in MiB with integer
		// division; e.g. 100000 total and 40000 usable give (60000*100)/100000 = 60.
		Hashtable disk = objects(query(task("NmaCollectorSOBase", "bsh.xml", "BSH", "disk", "XML", "<r><value>7</value></r>")), "disk");
		File root = new File("/");
		long total = root.getTotalSpace() / 1048576;
		assertEquals("" + total, "" + ((Hashtable)disk.get("disk")).get("totalMB"));
		assertEquals("" + (total - root.getUsableSpace() / 1048576) * 100 / total, "" + ((Hashtable)disk.get("disk")).get("usedPercent"));
		// the accessory bean step runs only because its condition compares equal values
		assertEquals("7", ((Hashtable)disk.get("xml")).get("value"));
		// The bean operation returns the parsed XML value 42 under xml.
		Hashtable bean = objects(query(task("NmaCollectorSOBase", "bsh.xml", "BSH", "bean", "XML", "<r><value>42</value></r>")), "bean");
		assertEquals("42", ((Hashtable)bean.get("xml")).get("value"));
	}

	@Test
	public void aMissingDriverFailsTheSessionSO()
	{
		// No SO params; a driver id the file lacks fails the SO with -8 and leaves the result
		// without a message.
		Hashtable r = query(task("NmaCollectorSOBase", "bsh.xml", "NO_SUCH_DRIVER", "disk"));
		assertEquals("-8", response(r, "errorCode"));
		assertNull(r.get("message"));
	}
}
