/*
 * Keeps a list of NmaCollectorTimerBase entries. Each run() takes 100 ms off every entry, calls
 * onTimer() on those at or below zero and resets them to their interval. Every instance owns its
 * own NmaCollectorScheduler, and so its own Timer thread. The package-visible lock guards the
 * list, the state and the TimerTask, both here and in the scheduler. setStoped(true) makes the
 * next run cancel the Timer and empty the list.
 */
package com.lanrolin.nma.collector.common.timer;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Runnable that counts down its registered timers by 100 ms per run and fires those that reach
 * zero; it is driven by ReschedulingTimerTask through its own scheduler.
 */
public class
	NmaCollectorSchedulerTask
	implements Runnable
{
	final Object lock = new Object();

	/**
	 * 0 means not yet scheduled, 1 means scheduled by NmaCollectorScheduler and 2 means cancelled;
	 * schedule() throws for anything but 0.
	 */
	private int state=0;

	private NmaCollectorScheduler scheduler = new NmaCollectorScheduler();

	private TimerTask timerTask;

	/**
	 * Starts true, so the scheduler cancels the task unless setStoped(false) is called before it
	 * is scheduled.
	 */
	private boolean stoped = true;

	ArrayList         timers = new ArrayList();

	private NmaLog4jProxy log;

	protected NmaCollectorSchedulerTask()
	{
		log = new NmaLog4jProxy(this.getClass().getName());
	}

	
	public int
	addTimer(com.lanrolin.nma.collector.common.timer.NmaCollectorTimerBase timer)
	{
		synchronized(lock)
		{
			timers.add(timer);
			log.debug("NmaCollectorSchedulerTask.addTimer(),timerArry.size() = "+timers.size());
		}
        return 0;
	}
	
	public boolean
	isStoped() {
		synchronized(lock)
		{
			return stoped;
		}
	}

	public void
	setStoped(boolean stop) {
		synchronized(lock)
		{
			stoped = stop;
		}
	}

	@Override
	public void
	run() {
		try{
			// each tick takes this many milliseconds off every timer
			int interval = 100;
			NmaCollectorTimerBase timer;
			NmaCollectorSchedulerTask nt = this;

			ArrayList tempTimerArry= new ArrayList();

			synchronized(lock)
			{
				for(int i=0;i<nt.timers.size();i++)
				{
					if( nt.timers.get(i) instanceof com.lanrolin.nma.collector.common.timer.NmaCollectorTimerBase  )
					{

						timer = (NmaCollectorTimerBase)(nt.timers.get(i));
						// Example: an interval of 1200 fires on the twelfth tick, when 1200 has
						// come down to zero.
						timer.setRemainTime( timer.getRemainTime()-interval );
						if(	timer.getRemainTime()<=0 )
						{
							try
							{
						        timer.onTimer();
							}
							catch(Exception e)
							{
								e.printStackTrace();
								// stop() sets the interval to 0, so the reset below gives 0 and
								// the timer is dropped. A timer whose interval is 0 likewise fires
								// once and is removed.
								timer.stop();
							}
							timer.setRemainTime(timer.getTimerinterval());
						}
						if(	timer.getRemainTime()>0)
						{
							tempTimerArry.add( nt.timers.get(i));
						}
					}
				}

				// Only entries with time left are copied back, so fired one-shot timers and
				// entries that are not NmaCollectorTimerBase drop out here.
				nt.timers.clear();
				for(int i=0;i<tempTimerArry.size();i++)
				{
					nt.timers.add( tempTimerArry.get(i) );
				}
		   }

	   }catch(Exception e)
	   {
		   log.error("onTimer Exception:"+e.toString());
	   }

		if(isStoped())
		{
			synchronized(lock)
			{
				scheduler.cancel();
				timers.clear();
			}
			return;
		}

	}

	public boolean
	cancel()
	{
		synchronized(lock)
		{
			if(timerTask != null)
			{
				timerTask.cancel();
			}
			state = 2;
			return true;
		}
	}

	public long
	scheduledExecutionTime()
	{
		return 0;
	}

	public int
	getState() {
		synchronized(lock)
		{
			return state;
		}
	}

	public void
	setState(int state) {
		synchronized(lock)
		{
			this.state = state;
		}
	}

	public NmaCollectorScheduler
	getScheduler()
	{
		synchronized(lock)
		{
			return scheduler;
		}
	}
	public TimerTask getTimerTask() {
		synchronized(lock)
		{
			return timerTask;
		}
	}

	public void setTimerTask(TimerTask task) {
		synchronized(lock)
		{
			timerTask = task;
		}
	}

}
