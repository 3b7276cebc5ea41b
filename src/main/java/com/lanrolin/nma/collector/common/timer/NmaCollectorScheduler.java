/*
 * Books an NmaCollectorSchedulerTask on a java.util.Timer as a chain of one-shot
 * ReschedulingTimerTask runs, each at the iterator's next time, 100 ms after the last. schedule()
 * starts the chain and moves the task from state 0 to 1, and reschedule() extends it until the
 * task is stopped or cancelled (state 2).
 */
package com.lanrolin.nma.collector.common.timer;

import java.util.Date;
import java.util.Timer;

public class
	NmaCollectorScheduler
{
	private final Timer timer;

	private final NmaCollectorTimeIterator timeIterator;

	public
	NmaCollectorScheduler()
	{
		Object lock = new Object();
		timer = new Timer();
		timeIterator = new NmaCollectorTimeIterator(new Date());
	}
	
	public void
	cancel()
	{
		timer.cancel();
	}

	public void
	schedule(NmaCollectorSchedulerTask task)
	{
		schedule(task,new Date());
	}

	public void
	schedule(NmaCollectorSchedulerTask task, Date date)
	{
		// Times follow the iterator, not the clock: a begin of 12:00:00.000 gives 12:00:00.100,
		// then .200, and so on. A late run therefore books a time already past, which the Timer
		// runs at once.
		timeIterator.setBeginTime(date);
		Date time = timeIterator.next();

		if(time == null)
		{
			task.cancel();
			return;
		}

		if(task.isStoped())
		{
			task.cancel();
			return;
		}

		synchronized(task.lock) {
			if (task.getState() != 0)
			{
				throw new IllegalStateException("Task already   scheduled or cancelled");
			}

			task.setState(1);
			task.setTimerTask( new ReschedulingTimerTask(task) );
			timer.schedule( task.getTimerTask() , time);
		}
	}

	public void
	reschedule(NmaCollectorSchedulerTask task)
	{
		Date time = timeIterator.next();
		if(time == null)
		{
			task.cancel();
			return;
		}

		if(task.isStoped())
		{
			task.cancel();
			return;
		}

		synchronized(task.lock)
		{
			// state 2 means the task was cancelled
			if(task.getState()==2)
			{
				return;
			}
			else
			{
				task.setTimerTask(new ReschedulingTimerTask(task));
				timer.schedule(task.getTimerTask(), time);
			}
		}
	}
}
