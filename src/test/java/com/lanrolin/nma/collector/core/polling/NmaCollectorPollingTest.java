package com.lanrolin.nma.collector.core.polling;

import static com.lanrolin.nma.collector.NmaCollectorImonTestSupport.awaitResult;
import static com.lanrolin.nma.collector.NmaCollectorImonTestSupport.portStatus;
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

	/** A port check task in the collector's own form; CRONTAB instead of pollInterval when cron is given. */
	private static Hashtable portTask(String taskId, int port, String cron)
	{
		Hashtable params = new Hashtable();
		params.put("IP", "127.0.0.1");
		params.put("port", "" + port);
		Hashtable so = new Hashtable();
		so.put("params", params);
		Hashtable device = new Hashtable();
		device.put("NET_SERVICE", so);
		Hashtable soSet = new Hashtable();
		soSet.put("LOCALHOST", device);
		Hashtable origin = new Hashtable();
		origin.put(taskId, new Hashtable(params));
		Hashtable task = new Hashtable();
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		task.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorNetServiceSO");
		task.put("loginMode", "NO");
		task.put("collectSoSet", soSet);
		task.put("originalTaskInfoMap", origin);
		if (cron == null)
			task.put("pollInterval", "1");
		else
			task.put("CRONTAB", cron);
		Hashtable tasks = new Hashtable();
		tasks.put(taskId, task);
		return tasks;
	}

	private static Hashtable change(String op, Hashtable tasks)
	{
		return (Hashtable)new NmaMBeanProxy(NmaCollectorSysDefine.INTERFACE_CONFIGMANAGE_SVRNAME, null, null, null).callOnlyHashtable(op, tasks);
	}

	private static String taskObjects(String taskId)
	{
		return (String)new NmaMBeanProxy(NmaCollectorSysDefine.CORE_POLLING_SVRNAME, null, null, null).callOnlyString("queryObjectTask", taskId);
	}

	@Test
	public void addedIntervalTaskRunsEachIntervalAndEditAndDelTakeEffect() throws Exception
	{
		ServerSocket open = NmaCollectorImonTestSupport.quietPort();
		ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertEquals("0", change("addTask", portTask("ADDED_PORT", open.getLocalPort(), null)).get("errorCode"));
		assertTrue(taskObjects("ADDED_PORT").contains("<TASKID>ADDED_PORT</TASKID>"));

		int seen = NmaCollectorImonTestSupport.imon.getNotifications().size();
		Hashtable first = awaitResult("ADDED_PORT", seen, 10000);
		assertNotNull(first);
		assertEquals("IS", first.get("STATE"));
		assertEquals("OK", portStatus(first));
		// it runs again on its interval
		assertNotNull(awaitResult("ADDED_PORT", NmaCollectorImonTestSupport.imon.getNotifications().size(), 5000));

		assertEquals("0", change("editTask", portTask("ADDED_PORT", closed.getLocalPort(), null)).get("errorCode"));
		Hashtable edited = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (edited == null || !"FAIL".equals(portStatus(edited)));)
			edited = awaitResult("ADDED_PORT", NmaCollectorImonTestSupport.imon.getNotifications().size(), 5000);
		assertEquals("FAIL", portStatus(edited));

		assertEquals("0", change("delTask", portTask("ADDED_PORT", 0, null)).get("errorCode"));
		assertFalse(taskObjects("ADDED_PORT").contains("ADDED_PORT"));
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
		assertEquals("0", change("addTask", portTask("CRON_PORT", open.getLocalPort(), "0/2 * * * * ?")).get("errorCode"));
		Hashtable result = awaitResult("CRON_PORT", seen, 10000);
		assertNotNull(result);
		assertEquals("OK", portStatus(result));
		open.close();
	}
}
