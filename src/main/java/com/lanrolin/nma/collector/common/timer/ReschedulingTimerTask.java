/*
 * Runs the task once and then has its scheduler book the next run. Timer accepts each TimerTask
 * only once, so every run gets a new instance.
 */
package com.lanrolin.nma.collector.common.timer;

import java.util.TimerTask;

final class 
	ReschedulingTimerTask
	extends
	TimerTask
{
	
	private NmaCollectorSchedulerTask task;

	public ReschedulingTimerTask(NmaCollectorSchedulerTask task)
	{
		this.task = task;
	}

	@Override
	public final void 
	run()
	{
		task.run();
		task.getScheduler().reschedule(task);
	}
}
