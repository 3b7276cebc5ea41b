package com.lanrolin.nma.collector.common.timer;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

public class
	NmaCollectorTimerManager
{
	private NmaLog4jProxy log;
	private Object lock = new Object();

	private NmaCollectorSchedulerTask task;

	public
	NmaCollectorTimerManager()
	{	
		log = new NmaLog4jProxy(this.getClass().getName());
		synchronized(lock)
		{
			task = new NmaCollectorSchedulerTask();
		}
	}

	public boolean
	isStoped()
	{	
		synchronized(lock)
		{		
			if(task != null)
			{
				return task.isStoped();
			}
			else
			{
				return true;
			}
		}
	}

	public void
	setStoped(boolean stoped)
	{
		synchronized(lock)
		{
			if(task != null)
			{
					task.setStoped(stoped);
			}
		}
	}

	public void
	start()
	{
		// Does nothing when already running; the current task is replaced by a fresh one that
		// takes over its timers.
		if( !isStoped() )
		{
			return;
		}

		task.setStoped(false);
				
		log.debug("NmaCollectorTimerManager.start() begin ....");
		synchronized(lock)
		{
			// the replaced task's Timer thread ends here, or it would keep the JVM alive
			task.getScheduler().cancel();
			NmaCollectorSchedulerTask replaced = task;
			task = new NmaCollectorSchedulerTask();
			synchronized(replaced.lock)
			{
				task.timers.addAll(replaced.timers);
			}
			task.setStoped(false);
			task.getScheduler().schedule(task);
		}		
		log.debug("NmaCollectorTimerManager.start() end.");
	}
	
	public void
	stop()
	{
		log.debug("NmaCollectorTimerManager.stop() begin...");

		boolean state = true;
		synchronized(lock)
		{
			// Marking the task stopped makes its next run cancel the scheduler and clear the
			// timers.
			setStoped(true);

			if(task == null || task.getScheduler() == null)
			{
				return;
			}

			state = true;
		}

		// wait while the task is still in the scheduled state
		while(state)
		{
			
			synchronized(task.lock)
			{
				try{
					task.lock.wait(100);
				}
				catch(InterruptedException  e)
				{
					e.printStackTrace();
				}
			}

			synchronized(lock)
			{
				if(task.getState() == 1)
				{
					state = true;
				}
				else
				{
					state = false;
				}
			}
		}
		
		log.debug("NmaCollectorTimerManager.stop() end.");

	}

	public int
	setTimer(com.lanrolin.nma.collector.common.timer.NmaCollectorTimerBase timer)
	{
		synchronized(lock)
		{
			if(task == null )
			{
				return -1;
			}
			
			// Timers added before start() go to the task that start() then takes them from.
			return task.addTimer(timer);
		}
	}

	public static void
	main(String[] args)
	{
		NmaCollectorTimerManager timerManager = new NmaCollectorTimerManager();

		timerManager.start();

		try{
			Thread.sleep(60*1000);
		}catch(InterruptedException e)
		{
			e.printStackTrace();
		}

		timerManager.stop();
	}
}
