/*
 * Tracks the job instances whose trigger has fired but not yet completed, and counts each job's
 * fires in its data map. SimpleSchedulerListener reads this list through getJobs to pause, resume
 * or stop those jobs.
 */
package com.alvavia.job;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class SimpleTriggerListener implements TriggerListener
{
	/**
	 * Copy-on-write, so the scheduler listener iterates over a snapshot while triggerFired and
	 * triggerComplete add and remove entries.
	 */
	private List jobs = new CopyOnWriteArrayList();
	private String name = "";
	
	public SimpleTriggerListener(String name)
	{
		this.name = name;
	}

	public void triggerFired(Trigger trigger, JobExecutionContext ctx)
	{
		abstractJob job = (abstractJob)ctx.getJobInstance();
		jobs.add(job);
		
		// Read, increment and write back: a stored count of 2 becomes 3 and is saved under the
		// same key.
		int fireTimes = ctx.getJobDetail().getJobDataMap().getInt("jobFireTimes");
		fireTimes++;
		ctx.getJobDetail().getJobDataMap().put("jobFireTimes",fireTimes);
		System.out.println("触发器开始前触发triggerFired()"+ctx.getJobInstance().hashCode()+" fireTimes="+fireTimes);
	}

	public boolean vetoJobExecution(Trigger trigger, JobExecutionContext ctx)
	{
		System.out.println("触发器不被否决时触发triggerFired()");
		// Always false, so every fire goes ahead.
		return false;
	}

	public void triggerMisfired(Trigger trigger)
	{
		System.out.println("触发器被错失时触发triggerFired()");
	}

	public void triggerComplete(Trigger trigger, JobExecutionContext ctx,
			int completeEvent)
	{
		// Removes the first matching entry for the instance that triggerFired added.
		jobs.remove((abstractJob)ctx.getJobInstance());
		System.out.println("触发器完成一次触发时触发triggerComplete()"+ctx.getJobInstance().hashCode());
	}

	public String getName()
	{
		return name;
	}

	public List getJobs()
	{
		return jobs;
	}

	public void setJobs(List jobs)
	{
		this.jobs = jobs;
	}

}
