package com.lanrolin.nma.collector.core.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaCollectorSysDefine;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/** Events received by the report listeners of the shipped config, as they arrive at the north adapter's sendMsg. */
public class NmaCollectorReportTest
{
	/** what the north adapter's sendMsg logs on entry, as it logs it: "sendMsg(<message>,<target> begin..." */
	public static final List<String> northSendMsg = new ArrayList<String>();

	/** the TCP peer the report client (tcpclient_1) connects to */
	static ServerSocket peer;

	@BeforeClass
	public static void start() throws Exception
	{
		// Attached before the collector starts so that no sendMsg logged during startup is missed.
		watchNorthSendMsg();
		// Bound before the collector starts, because tcpclient_1 connects to this port; its
		// connection waits in the backlog until the test accepts it.
		peer = new ServerSocket(6165, 5, InetAddress.getByName("127.0.0.1"));
		NmaCollectorTestSupport.startCollector();
	}

	/** Collects into northSendMsg what the north adapter's sendMsg logs from now on. */
	public static void watchNorthSendMsg()
	{
		Logger north = Logger.getLogger("nma.msg.north.NmaCollectorSampleEventReport");
		north.setLevel(Level.DEBUG);
		north.addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent event)
			{
				// Only sendMsg entries are kept; other lines of the same logger are dropped.
				if (String.valueOf(event.getMessage()).startsWith("sendMsg("))
					synchronized (northSendMsg)
					{
						northSendMsg.add(String.valueOf(event.getMessage()));
					}
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		});
	}

	/** Waits up to 15 s for a REPORT message holding text to reach the north adapter; returns it. */
	static String awaitNorth(String text) throws Exception
	{
		return awaitNorth(text, "msgType=REPORT");
	}

	/** Waits up to 15 s for a message holding both texts to reach the north adapter; returns it. */
	public static String awaitNorth(String text, String type) throws Exception
	{
		// Returns the first match, polling every 200 ms; an older message holding the same texts
		// matches too, so each test sends a text of its own.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(200))
			synchronized (northSendMsg)
			{
				for (String m : northSendMsg)
					if (m.contains(text) && m.contains(type))
						return m;
			}
		return null;
	}

	private static Object report(String op, String adapter)
	{
		return new NmaMBeanProxy(NmaCollectorSysDefine.CORE_REPORT_SVRNAME, null, null, null).callOnlyString(op, adapter);
	}

	@Test
	public void snmpTrapFromSnmptrapReachesNorth() throws Exception
	{
		awaitStarted("trap_1");
		// A v2c trap to the port trap_1 listens on, with one string varbind whose text the check
		// then looks for.
		Process p = new ProcessBuilder("snmptrap", "-v", "2c", "-c", "public", "127.0.0.1:6163", "", "1.3.6.1.4.1.8072.2.3.0.1",
			"1.3.6.1.4.1.8072.2.3.2.1", "s", "trap-from-snmptrap").inheritIO().start();
		assertEquals(0, p.waitFor());
		assertNotNull(awaitNorth("var.getVariable()=[trap-from-snmptrap]"));
	}

	@Test
	public void udpDatagramArrivesWithItsBytes() throws Exception
	{
		awaitStarted("udp_1");
		byte[] data = "udp-datagram".getBytes("ISO-8859-1");
		DatagramSocket s = new DatagramSocket();
		s.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 6162));
		s.close();
		// 12 is the byte length of "udp-datagram".
		String m = awaitNorth("pkt.getLength()=[12]");
		assertNotNull(m);
		// the text holds the datagram's bytes alone, not the rest of the receive buffer
		assertTrue(m, m.matches("(?s).*packetDataString=udp-datagram[,}].*"));
	}

	@Test
	public void tcpServerTakesARegisteredClientsMessage() throws Exception
	{
		awaitStarted("tcpserver_1");
		Socket s = new Socket("127.0.0.1", 6164);
		s.setSoTimeout(10000);
		OutputStream out = s.getOutputStream();
		// The server answers REGISTER with REGISTER_OK, and only then is the message sent.
		out.write("REGISTER".getBytes());
		byte[] reply = new byte[64];
		InputStream in = s.getInputStream();
		// The whole reply is expected in a single read.
		assertEquals("REGISTER_OK", new String(reply, 0, in.read(reply)));
		out.write("message-over-tcp".getBytes());
		assertNotNull(awaitNorth("me=message-over-tcp"));
		s.close();
	}

	@Test
	public void tcpClientReceivesFromItsPeerAndStopsAndStartsByName() throws Exception
	{
		// The connection tcpclient_1 opened when the collector started.
		Socket s = peer.accept();
		s.getOutputStream().write("from-the-peer".getBytes());
		assertNotNull(awaitNorth("me=from-the-peer"));
		// queryAdapterStatus gives 1 while the adapter runs and -1 once it is stopped; stopAdapter
		// and startAdapter give 0 when they succeed.
		assertEquals(1, report("queryAdapterStatus", "tcpclient_1"));
		assertEquals(0, report("stopAdapter", "tcpclient_1"));
		assertEquals(-1, report("queryAdapterStatus", "tcpclient_1"));
		// the peer sees the link close
		assertEquals(-1, s.getInputStream().read());
		assertEquals(0, report("startAdapter", "tcpclient_1"));
		assertEquals(1, report("queryAdapterStatus", "tcpclient_1"));
		// After the restart the client connects anew, so a second accept is needed.
		peer.accept().getOutputStream().write("after-restart".getBytes());
		assertNotNull(awaitNorth("me=after-restart"));
	}

	@Test
	public void sshShellReaderReportsTheShellItOpened() throws Exception
	{
		// the login shell of the test user of .ci/cli-hosts.properties prompts with its name
		assertNotNull(awaitNorth("nmatest@"));
		assertEquals(1, report("queryAdapterStatus", "sshshell_1"));
	}

	/**
	 * Returns after 15 s even if the adapter never reports 1; the test's own assertions then fail.
	 */
	private static void awaitStarted(String adapter) throws Exception
	{
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(200))
		{
			Object status = report("queryAdapterStatus", adapter);
			// Compared this way, a null or non-Integer status counts as not started instead of
			// throwing.
			if (Integer.valueOf(1).equals(status))
				return;
		}
	}
}
