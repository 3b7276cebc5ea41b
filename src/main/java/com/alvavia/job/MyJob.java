/*
 * Sample job that, when executed, prints its 'jobFireTimes' value and then every parameter on one
 * line; stop prints a message and pause and resume do nothing.
 */
package com.alvavia.job;

import org.quartz.JobExecutionContext;

/**
 * Simple to Introduction
 * className: MyJob
 */
public class MyJob extends abstractJob{
	
	
	
	@Override
	public void stop(){
		System.out.println("youjob is stop");
	}
	
	@Override
	public void pause(){
	}
	
	@Override
	public void resume(){
	}
	
	@Override
	public void execute(String[] parameters,JobExecutionContext jobCtx){
		System.out.println("myJob parameters: " + jobCtx.getJobDetail().getJobDataMap().getInt("jobFireTimes"));
		for (String string : parameters) {
			System.out.print(string +" ");
		}
	}

}
