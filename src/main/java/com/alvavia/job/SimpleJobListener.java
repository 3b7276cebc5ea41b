/*
 * Job listener that JobRunner registers globally; it prints one fixed line before each run, on a
 * vetoed run and after each run, ignoring the context and any exception.
 */
package com.alvavia.job;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Simple to Introduction
 * className: SimpleJobListener
 *
 *
 */
public class SimpleJobListener implements JobListener {

	/**
	 * Quartz identifies the listener by this fixed name.
	 */
	public String getName() {
		return "dob";
	}

	public void jobToBeExecuted(JobExecutionContext context) {
		System.out.println("jobToBeExecuted()");
	}

	public void jobExecutionVetoed(JobExecutionContext context) {
		System.out.println("jobExecutionVetoed()");
	}

	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		System.out.println("jobWasExecuted()");
	}

}
