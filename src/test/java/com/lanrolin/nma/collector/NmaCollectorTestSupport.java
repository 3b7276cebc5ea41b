package com.lanrolin.nma.collector;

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
		if (launcher != null)
			return;
		launcher = JBossLauncher.start("deploy/xml");
		final JBossLauncher started = launcher;
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				started.stop();
			}
		});
	}
}
