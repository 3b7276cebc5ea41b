package com.alvavia.job;

import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;

/**
 * Stateful, so that Quartz keeps the changes to the job's data map between fires (the trigger
 * listener's jobFireTimes count).
 */
public abstract class abstractJob implements StatefulJob {
	
	public void execute(JobExecutionContext ctx)
	{
		Map jdm = ctx.getJobDetail().getJobDataMap();
		// Expects a String array under "parameters"; any other value type fails this cast.
		String[] parameters = (String[])jdm.get("parameters");
		execute(parameters, ctx);
	}

	public abstract void execute(String[] parameters, JobExecutionContext ctx);
	
	/**
	 * Called from the scheduler listener's thread while execute runs on a worker thread.
	 */
	public abstract void stop();
	
	public abstract void pause();
	
	public abstract void resume();

}
