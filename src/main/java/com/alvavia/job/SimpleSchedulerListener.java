/*
 * Passes scheduler-wide Quartz events on to the jobs that are running at that moment. The running
 * set comes from the SimpleTriggerListener given to setTl, which adds a job when its trigger fires
 * and removes it when that fire completes. Pause events call pause on each of these jobs, resume
 * events call resume, and scheduler shutdown calls stop. The other callbacks only log.
 */
package com.alvavia.job;

import java.util.Iterator;
import java.util.List;

import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;

public class SimpleSchedulerListener implements SchedulerListener
{
	/**
	 * Starts as null, so setTl must be called before any pause, resume or shutdown event reaches
	 * this listener.
	 */
	private SimpleTriggerListener triggerListener = null;

	//新作业调度时触发
	public void jobScheduled(Trigger trigger)
	{
		System.out.println("作业被调度前触发jobScheduled()");
	}
	
	//作业不在调度(作业从scheduler移除时)
	public void jobUnscheduled(String name, String group)
	{
		System.out.println("jobUnscheduled()");
	}
	
	
	//触发器没有更多触发动作时
	public void triggerFinalized(Trigger trigger)
	{
		System.out.println("triggerFinalized()");
	}
	
	//触发器暂停时
	public void triggersPaused(String triggerName, String triggerGroup)
	{
		System.out.println("触发器暂停时触发");
		System.out.println("triggerName="+triggerName+" triggerGroup="+triggerGroup);
		
		// Name and group are not checked: every job in the list is paused, whichever trigger was
		// paused.
		List<abstractJob> jobs = this.triggerListener.getJobs();
		for(abstractJob job : jobs)
		{
			job.pause();
		}
	}
	
	//触发器重启时触发
	public void triggersResumed(String triggerName, String triggerGroup)
	{
		System.out.println("触发器重启时触发");
		List<abstractJob> jobs = this.triggerListener.getJobs();
		for(abstractJob job : jobs)
		{
			job.resume();
		}
	}
	
	//作业暂停时触发
	public void jobsPaused(String name, String group)
	{
		System.out.println("作业暂停时触发");
		List<abstractJob> jobs = this.triggerListener.getJobs();
		for(abstractJob job : jobs)
		{
			job.pause();
		}
	}
	
	//作业重启时触发
	public void jobsResumed(String name, String group)
	{
		System.out.println("jobsResumed()");
		List<abstractJob> jobs = this.triggerListener.getJobs();
		for(abstractJob job : jobs)
		{
			job.resume();
		}
	}

	//schedule错误时触发
	public void schedulerError(String msg, SchedulerException e)
	{
		System.out.println("schedulerError()");
	}
	
	//shutdown调度时触发
	public void schedulerShutdown()
	{
		System.out.println("schedulerShutdown()");
		
		// Shutdown stops the jobs rather than pausing them, so a looping job such as YouJob leaves
		// its loop the next time it checks its flag.
		List<abstractJob> jobs = this.triggerListener.getJobs();
		for(abstractJob job : jobs)
		{
			job.stop();
		}
	}

	public SimpleTriggerListener getTl()
	{
		return triggerListener;
	}

	public void setTl(SimpleTriggerListener triggerListener)
	{
		this.triggerListener = triggerListener;
	}

}
