package com.alvavia.job;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public abstract class abstractJob implements Job {
	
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
