/*
 * Checks that NmaCollectorTimerManager fires timers set both before and after start() at their
 * 1000 ms interval, counting calls over 3.5 seconds.
 */
package com.lanrolin.nma.collector.common.timer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NmaCollectorTimerManagerTest
{
	private int fired;

	private int firedSetBeforeStart;

	@Test
	public void aTimerFiresAtTheIntervalItIsGiven() throws Exception
	{
		NmaCollectorTimerManager manager = new NmaCollectorTimerManager();
		NmaCollectorTimerBase early = new NmaCollectorTimerBase()
		{
			public void onTimer()
			{
				firedSetBeforeStart++;
			}
		};
		early.setTimerinterval(1000);
		manager.setTimer(early);
		manager.start();
		NmaCollectorTimerBase timer = new NmaCollectorTimerBase()
		{
			public void onTimer()
			{
				fired++;
			}
		};
		timer.setTimerinterval(1000);
		manager.setTimer(timer);
		Thread.sleep(3500);
		manager.stop();
		// Three firings are expected in 3.5 s; the range from 2 to 4 allows for scheduling slack.
		assertTrue("fired " + fired + " times in 3.5 s", fired >= 2 && fired <= 4);
		assertTrue("set before start(), fired " + firedSetBeforeStart + " times", firedSetBeforeStart >= 2 && firedSetBeforeStart <= 4);
	}
}
