/*
 * Adds, edits and deletes tasks from above through change() and follows them two ways: through the
 * polling core's queryObjectTask, and through the results IMON receives, read with awaitResult.
 * start() waits for the first PORT_CHECK result because taking the upper task list replaces the
 * collector's tasks. Anything added before that could be wiped. Each wait passes the current
 * notification count, so only results produced after the step under test match.
 */
package com.lanrolin.nma.collector.core.polling;

import static com.lanrolin.nma.collector.NmaCollectorImonTestSupport.awaitResult;
import static com.lanrolin.nma.collector.NmaCollectorImonTestSupport.portStatus;
import static com.lanrolin.nma.collector.NmaCollectorTestSupport.change;
import static com.lanrolin.nma.collector.NmaCollectorTestSupport.portTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorImonTestSupport;
import com.lanrolin.nma.collector.common.NmaCollectorSysDefine;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tasks added from above through NmaCollectorInterfaceConfigManage, their results at the north adapter (the IMON stand-in's msgNotification). */
public class NmaCollectorPollingTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		NmaCollectorImonTestSupport.startCollectorWithImon();
		// the upper system's task list, once taken, replaces the collector's tasks: let that happen first
		assertNotNull(awaitResult("PORT_CHECK", 0, 90000));
	}


	/**
	 * Returns the polling core's XML listing of the objects held for the task. The text does not
	 * contain the id once the task is gone.
	 */
	private static String taskObjects(String taskId)
	{
		return (String)new NmaMBeanProxy(NmaCollectorSysDefine.CORE_POLLING_SVRNAME, null, null, null).callOnlyString("queryObjectTask", taskId);
	}

	@Test
	public void addedIntervalTaskRunsEachIntervalAndEditAndDelTakeEffect() throws Exception
	{
		// `open` listens so the port check gives OK. `closed` binds a free loopback port and
		// closes it at once, so connecting there gives FAIL.
		ServerSocket open = NmaCollectorImonTestSupport.quietPort();
		ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		closed.close();
		// "0" in errorCode means the change was accepted.
		assertEquals("0", change("addTask", portTask("ADDED_PORT", open.getLocalPort(), null)).get("errorCode"));
		assertTrue(taskObjects("ADDED_PORT").contains("<TASKID>ADDED_PORT</TASKID>"));

		int seen = NmaCollectorImonTestSupport.imon.getNotifications().size();
		Hashtable first = awaitResult("ADDED_PORT", seen, 10000);
		assertNotNull(first);
		assertEquals("IS", first.get("STATE"));
		assertEquals("OK", portStatus(first));
		// it runs again on its interval
		assertNotNull(awaitResult("ADDED_PORT", NmaCollectorImonTestSupport.imon.getNotifications().size(), 5000));

		// Points the same task at the closed port.
		assertEquals("0", change("editTask", portTask("ADDED_PORT", closed.getLocalPort(), null)).get("errorCode"));
		Hashtable edited = null;
		// Results produced before the edit may still arrive with OK, so it keeps awaiting newer
		// results for up to 10 s until one says FAIL.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (edited == null || !"FAIL".equals(portStatus(edited)));)
			edited = awaitResult("ADDED_PORT", NmaCollectorImonTestSupport.imon.getNotifications().size(), 5000);
		assertEquals("FAIL", portStatus(edited));

		// Port 0 is given because a delete only needs the task id.
		assertEquals("0", change("delTask", portTask("ADDED_PORT", 0, null)).get("errorCode"));
		assertFalse(taskObjects("ADDED_PORT").contains("ADDED_PORT"));
		// The 1.5 s pause lets a run already under way report first. After that, no result may
		// arrive within 3 s.
		Thread.sleep(1500);
		assertNull(awaitResult("ADDED_PORT", NmaCollectorImonTestSupport.imon.getNotifications().size(), 3000));
		// deleting it again is refused: the collector no longer has it
		assertEquals("-2", change("delTask", portTask("ADDED_PORT", 0, null)).get("errorCode"));
		open.close();
	}

	@Test
	public void crontabTaskRunsThroughQuartz() throws Exception
	{
		ServerSocket open = NmaCollectorImonTestSupport.quietPort();
		int seen = NmaCollectorImonTestSupport.imon.getNotifications().size();
		// Quartz fires "0/2 * * * * ?" every 2 seconds from second 0, so the 10 s wait spans
		// several runs.
		assertEquals("0", change("addTask", portTask("CRON_PORT", open.getLocalPort(), "0/2 * * * * ?")).get("errorCode"));
		Hashtable result = awaitResult("CRON_PORT", seen, 10000);
		assertNotNull(result);
		assertEquals("OK", portStatus(result));
		open.close();
	}
}
