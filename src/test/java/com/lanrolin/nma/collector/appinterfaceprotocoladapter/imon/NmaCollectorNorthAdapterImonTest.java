/*
 * Starts one collector whose north adapter is the IMON adapter, then checks three paths. A
 * PORT_CHECK task taken from IMON at startup produces a result that reaches IMON. A config flush
 * is accepted. A result IMON does not take is written to messages.xml and resent once the
 * send-message service restarts. All tests share the collector from start() and the notification
 * list of NmaCollectorImonTestSupport.imon, so a test counts the notifications already there
 * before it waits.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon;

import static com.lanrolin.nma.collector.NmaCollectorImonTestSupport.awaitResult;
import static com.lanrolin.nma.collector.NmaCollectorImonTestSupport.portStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorImonTestSupport;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorSysDefine;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.io.File;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The collector with its north interface set to the IMON adapter and the IMON server stand-in. */
public class NmaCollectorNorthAdapterImonTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Runs once per class, so every test below sees the same running collector and IMON peer.
		NmaCollectorImonTestSupport.startCollectorWithImon();
	}

	@Test
	public void tasksComeFromImonAtStartAndResultsReachMsgNotification() throws Exception
	{
		// PORT_CHECK of src/main/resources/imon/task/imon-task.xml checks the collector's own remoting port
		Hashtable result = awaitResult("PORT_CHECK", 0, 90000);
		assertNotNull(result);
		assertEquals("IS", result.get("STATE"));
		assertEquals("OK", portStatus(result));
	}

	@Test
	public void flushModuleConfigReachesTheNorthAdapter() throws Exception
	{
		// "0" is the success answer of flushModuleConfig for the interface adapter's config
		// module.
		assertEquals("0", new NmaMBeanProxy(NmaCollectorSysDefine.CORE_CONFIGMANAGE_SVRNAME, null, null, null)
			.callOnlyString("flushModuleConfig", "INTERFACE_ADAPTER_CONFIGMANAGE"));
	}

	@Test
	public void aResultTheUpperSideCannotTakeIsKeptAndSentAfterARestart() throws Exception
	{
		// File under the config root where results that could not be delivered are kept.
		File kept = new File(NmaCollectorImonTestSupport.configRoot, "messages.xml");
		NmaMBeanProxy sendMsg = new NmaMBeanProxy(NmaCollectorSysDefine.CORE_SENDMSG_SVRNAME, null, null, null);
		// Builds by hand a POLL response like one the polling core would queue. Its
		// originalTaskInfoMap is keyed by the task id KEPT_MSG, and its body carries a NET_SERVICE
		// status of OK, which portStatus reads back after the resend.
		Hashtable origin = new Hashtable();
		origin.put("KEPT_MSG", NmaCollectorCommonFun.toHashTableFromXmlString("<r><IP>127.0.0.1</IP></r>", null));
		Hashtable response = new Hashtable();
		response.put("msgType", "POLL");
		response.put("errorCode", "0");
		response.put("originalTaskInfoMap", origin);
		Hashtable msg = NmaCollectorCommonFun.toHashTableFromXmlString(
			"<r><message><LOCALHOST><NET_SERVICE><netService><status>OK</status><echoTime>1</echoTime></netService></NET_SERVICE></LOCALHOST></message></r>", null);
		msg.put("response", response);

		// Deploys the adapter with false so the result written next is not taken upstream and has
		// to be kept.
		NmaCollectorImonTestSupport.deployImonAdapter(false);
		assertEquals(0, sendMsg.callOnlyHashtable("writeMsgQueue", msg));
		// Checks every 200 ms, for up to 15 s, until the kept file names KEPT_MSG.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !NmaCollectorCommonFun.readFile(kept.getPath()).contains("KEPT_MSG");)
			Thread.sleep(200);
		assertTrue(NmaCollectorCommonFun.readFile(kept.getPath()).contains("KEPT_MSG"));

		// The notification count is taken after redeploying with true and before the restart, so
		// only the resent result can satisfy awaitResult.
		NmaCollectorImonTestSupport.deployImonAdapter(true);
		int seen = NmaCollectorImonTestSupport.imon.getNotifications().size();
		// Stopping and starting the send-message service is what makes it send the kept messages
		// again.
		sendMsg.call("stop", new String[0], new Object[0]);
		sendMsg.call("start", new String[0], new Object[0]);
		Hashtable resent = awaitResult("KEPT_MSG", seen, 20000);
		assertNotNull(resent);
		assertEquals("OK", portStatus(resent));
		// Once resent, the entry must be gone from the file, or it would be sent again on the next
		// restart.
		assertFalse(NmaCollectorCommonFun.readFile(kept.getPath()).contains("KEPT_MSG"));
	}
}
