/*
 * Keeps one process-wide Quartz scheduler and offers calls to start, stop, pause and resume it,
 * and to schedule and delete cron jobs. The private constructor calls start(), so the scheduler is
 * built, given its global trigger, job and scheduler listeners, and started before getInstance
 * first returns. addJob turns a JobVo into a JobDetail plus CronTrigger and seeds the job data map
 * that getTaskRunInf later reads back into an HTML table. Scheduler calls catch their own
 * exceptions and print the stack trace rather than throw to the caller.
 */
package com.alvavia.job;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SchedulerListener;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Singleton wrapper around a Quartz scheduler that registers cron jobs.
 * className: JobRunner
 */
public class JobRunner {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static JobRunner instance = null;
	
	/**
	 * The live Quartz scheduler; start() replaces it and every other method works on whatever it
	 * holds at the time.
	 */
	private Scheduler scheduler;
	
	/**
	 * Private, so instances come only through getInstance; building one starts the scheduler at
	 * once.
	 */
	private JobRunner(){
		start();
	}
	
	/**
	 * Returns the one instance, building it (and so starting the scheduler) on the first call;
	 * later calls get the same object.
	 */
	public static JobRunner getInstance() {
		if (instance == null) {
			instance = new JobRunner();
			return instance;
		} else {
			return instance;
		}
	}
	
	public void start() {
		// On a repeat call the existing scheduler is shut down before a new one is fetched and
		// wired up.
		if(scheduler!=null){
			try {
				scheduler.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The factory uses its default Quartz properties, so thread pool and store settings come
		// from there.
		SchedulerFactory schedFact = new StdSchedulerFactory(); 
		scheduler = null;
		try {
			scheduler = schedFact.getScheduler();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		SimpleTriggerListener triListener = new SimpleTriggerListener("name");
		try {
			// Global listeners receive events for every job and trigger in this scheduler, not
			// only those added by addJob.
			scheduler.addGlobalTriggerListener(triListener);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		JobListener jobLisener = new SimpleJobListener();
		try {
			scheduler.addGlobalJobListener(jobLisener);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		SchedulerListener scheduLisener = new SimpleSchedulerListener();
		try {
			scheduler.addSchedulerListener(scheduLisener);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		((SimpleSchedulerListener) scheduLisener).setTl(triListener);
		try {
			// Started last, after all three listeners are attached, so no trigger fires before
			// they are in place.
			scheduler.start();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * After shutdown the scheduler cannot run jobs again; start() builds a fresh one.
	 */
	public void stop() {
		try {
			scheduler.shutdown();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pauses every trigger in every group; jobs stay registered and keep their schedules.
	 */
	public void pause() {
		try {
			scheduler.pauseAll();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets all paused triggers fire again; firings missed while paused are handled by each
	 * trigger's misfire rule in Quartz.
	 */
	public void resume() {
		try {
			scheduler.resumeAll();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
	



	

	/**
	 * Schedules a cron job described by the given value object.
	 *
	 * @param jobVo 工作名称、分组、参数、工作类、定时名称及cron表达式
	 */
	public void addJob(JobVo jobVo) {
		
		Class<?> jobClass = null;
		
		try {
			// Loads and initializes the class through the calling thread's context class loader,
			// so classes visible to that thread can be named, not only those this class's loader
			// sees.
			jobClass = Class.forName(jobVo.getJobClass(), true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// The job name and group from the JobVo form the key that delJob and getTaskRunInf use
		// later.
		JobDetail jobDetail = new JobDetail(jobVo.getJobName(), jobVo.getJobGroupName(), jobClass);
		Map jobDataMap = jobDetail.getJobDataMap();
		// 'parameters' holds the JobVo's String array; 'jobFireTimes' starts at 0 and is read with
		// getInt by getTaskRunInf and MyJob.
		jobDataMap.put("parameters", jobVo.getJobParameters());
		jobDataMap.put("jobFireTimes", 0);
		// The trigger takes the JobVo's trigger name but the job's group name.
		CronTrigger cronTrigger = new CronTrigger(jobVo.getTrigerName(), jobVo.getJobGroupName());
		CronExpression cronExpression = null;
		try {
			// Quartz cron has a leading seconds field, so "0/10 * * * * ?" fires at seconds 0, 10,
			// 20, 30, 40 and 50 of every minute.
			cronExpression = new CronExpression(jobVo.getCronExpression());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cronTrigger.setCronExpression(cronExpression);
		
		try {
			// Registers job and trigger together; if the job name is already used in that group
			// Quartz throws, and the exception is only printed.
			scheduler.scheduleJob(jobDetail, cronTrigger);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the job with this name and group; Quartz also unschedules its triggers.
	 */
	public void delJob(String jobName,String jobGroup) {
		try {
			scheduler.deleteJob(jobName , jobGroup);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three jobs in jobGroup1 share the same 10-second cron; the table is printed before and after
	 * a 40-second wait, in which each job fires about four times.
	 */
	public static void main(String[] args) {
		JobRunner instance = JobRunner.getInstance();
		instance.addJob(new JobVo("job1", "jobGroup1",
				new String[] { "params1", "params2", "params2" },
				"com.alvavia.job.YouJob", 
				"trigerName", "trigerGroupName",
				"0/10 * * * * ? "));
		instance.addJob(new JobVo("job3", "jobGroup1",
				new String[] { "params1", "params2", "params2" },
				"com.alvavia.job.YouJob", 
				"trigerName3", "trigerGroupName",
				"0/10 * * * * ? "));
		instance.addJob(new JobVo("job2", "jobGroup1",
				new String[] { "params1", "params2", "params2" },
				"com.alvavia.job.MyJob", 
				"trigerName1", "trigerGroupName",
				"0/10 * * * * ? "));
		System.out.println(instance.getTaskRunInf(""));
		
		try {
			Thread.sleep(40000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println(instance.getTaskRunInf(""));
		// Shutting down stops the scheduler's worker threads so the program can end.
		instance.stop();
	}

	/**
	 * The returned reference goes stale if start() runs again and swaps the scheduler.
	 */
	public Scheduler getScheduler() {
		return scheduler;
	}
	
    /**
     * Shows the job run info of "jobGroup1" as an html table.
     * @return html print
     */
    public String getTaskRunInf(String paramUrl) {
        StringBuffer sb = new StringBuffer();
        if(this.scheduler!=null){    
            String[] jobNames = null;
            try {
                // Only group "jobGroup1" is listed; jobs in other groups never appear in the
                // table.
                jobNames = scheduler.getJobNames("jobGroup1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed lookup (null) or an empty group gives the same plain message as a missing
            // scheduler, not an empty table.
            if(jobNames==null||jobNames.length<=0){                
                return "没有设置定时任务!!";
            }
            // Header row; each data row below keeps these six columns in the same order.
            sb.append("<table border=\"1\">");
            sb.append("<tr>");
            sb.append("<th scope=\"col\">");
            sb.append("jobId");
            sb.append("</th>");                                      
            sb.append("<th scope=\"col\">");
            sb.append("jobSchedulPlan");
            sb.append("</th>");                                         
            sb.append("<th scope=\"col\">");
            sb.append("jobJavabean");
            sb.append("</th>");                                      
            sb.append("<th scope=\"col\">");
            sb.append("jobDescription");
            sb.append("</th>");                         
            sb.append("<th scope=\"col\">");
            sb.append("jobFireTimes");
            sb.append("</th>");
            sb.append("<th scope=\"col\">");
            sb.append("nextFireTime");
            sb.append("</th>");
            sb.append("</tr>");
            for (int i = 0,len = jobNames.length; i < len; i++) {
                // Every value is read before the first append, so a job that throws here leaves no
                // partial row and the loop moves on to the next job.
                try {
                    JobDetail jobDetail = scheduler.getJobDetail(jobNames[i],"jobGroup1");
                    String jobName = jobDetail.getName();
                    String jobSchedulePlan = null;
                    // Only the job's first trigger is shown and it must be a CronTrigger; no
                    // trigger or another trigger type throws and the row is skipped.
                    CronTrigger jobTrigger = (CronTrigger)scheduler.getTriggersOfJob(jobNames[i],"jobGroup1")[0];
                    jobSchedulePlan = jobTrigger.getCronExpression();
                    String jobJavabean = jobDetail.getJobClass().getName();
                    String jobDescription = jobDetail.getDescription();
                    int jobFireTimes = jobDetail.getJobDataMap().getInt("jobFireTimes");
                    System.out.println("jobFireTimes"+jobFireTimes);
                    // The trigger list is fetched again for the next fire time; a null time (no
                    // later firing) makes toLocaleString throw and the row is skipped.
                    Date dateTime =  ((CronTrigger) scheduler.getTriggersOfJob(jobNames[i],"jobGroup1")[0]).getNextFireTime();
                    // Formatted in the JVM's default locale, so the text differs between machines.
                    String nextFireTime = dateTime.toLocaleString();
                    sb.append("<tr>");
                    sb.append("<th scope=\"col\">");
                    sb.append(jobName);
                    sb.append("</th>");
                    sb.append("<th scope=\"col\">");
                    sb.append(jobSchedulePlan);
                    sb.append("</th>");                     
                    sb.append("<th scope=\"col\">");
                    sb.append(jobJavabean);
                    sb.append("</th>");
                    sb.append("<th scope=\"col\">");
                    sb.append(jobDescription);
                    sb.append("</th>");                             
                    sb.append("<th scope=\"col\">");
                    sb.append(jobFireTimes);
                    sb.append("</th>");
                    
                    sb.append("<th scope=\"col\">");
                    sb.append(nextFireTime);
                    sb.append("</th>");
                    sb.append("</tr>");
                } catch (Exception e) {
                 e.printStackTrace();
                }
            }
            sb.append("</table>"); 
            return sb.toString();
        }
        return "没有设置定时任务!!";
    }

	/**
	 * Schedules a caller-built job and trigger as given; nothing is put in the job data map, so
	 * the caller must set 'jobFireTimes' for the job to show in getTaskRunInf.
	 */
	public void addJob(JobDetail jobDetail ,CronTrigger cronTrigger ) {
		try {
			scheduler.scheduleJob(jobDetail, cronTrigger);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	
}
