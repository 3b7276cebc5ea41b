package com.lanrolin.nma.collector;

import java.util.Hashtable;

import com.lanrolin.nma.collector.common.NmaCollectorSysDefine;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import standin.jboss.JBossLauncher;

/**
 * Starts the collector for the tests as its README command does: every service of
 * META-INF/jboss-service.xml, with the shipped config (deploy/xml).
 */
public final class NmaCollectorTestSupport
{
	static JBossLauncher launcher;

	private NmaCollectorTestSupport()
	{
	}

	/** Starts the collector once per JVM from the descriptor with the shipped config (deploy/xml) as ConfigRootPath; later calls return at once. Stopped by a JVM shutdown hook. */
	public static synchronized void startCollector()
	{
		// Runs once per JVM. synchronized keeps two concurrent first calls from starting two
		// collectors.
		if (launcher != null)
			return;
		launcher = JBossLauncher.start("deploy/xml");
		// The hook stops the launcher started here, even if the field is later set to another one.
		final JBossLauncher started = launcher;
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				started.stop();
			}
		});
	}

	/** A port check task in the collector's own form; CRONTAB instead of pollInterval when cron is given. */
	public static Hashtable portTask(String taskId, int port, String cron)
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
		// The original task entry is a copy of params, not the same table.
		origin.put(taskId, new Hashtable(params));
		Hashtable task = new Hashtable();
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		task.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorNetServiceSO");
		task.put("loginMode", "NO");
		task.put("collectSoSet", soSet);
		task.put("originalTaskInfoMap", origin);
		// Without cron the task polls with interval "1". With cron, CRONTAB is set and
		// pollInterval is absent.
		if (cron == null)
			task.put("pollInterval", "1");
		else
			task.put("CRONTAB", cron);
		Hashtable tasks = new Hashtable();
		// The result is keyed by task id, the form addTask, editTask and delTask take.
		tasks.put(taskId, task);
		return tasks;
	}

	/** addTask, editTask or delTask at NmaCollectorInterfaceConfigManage, as the upper system calls it. */
	public static Hashtable change(String op, Hashtable tasks)
	{
		return (Hashtable)new NmaMBeanProxy(NmaCollectorSysDefine.INTERFACE_CONFIGMANAGE_SVRNAME, null, null, null).callOnlyHashtable(op, tasks);
	}
}
