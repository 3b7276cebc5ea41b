/*
 * Wraps the shared JobRunner: start, stop, pause and resume delegate to it directly. addTask,
 * hasTask, getNextCollectTime and delTask manage one Quartz job per collection task. Each job is
 * named by the task id in group "jobGroup1", with a cron trigger of the same name in
 * "trigerGroupName". Each job runs NmaCollectorSchedulerTask, which finds its parameter under
 * "task" in the job data map.
 */
package com.lanrolin.nma.collector.core.polling;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.alvavia.job.JobRunner;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * 提供start、stop、pause、resume方法。
 * 提供addTask、delTask方法，将采集任务加入调度器或从调度器删除。
 */
public class NmaCollectorSchedulerTaskRunner{
	private NmaLog4jProxy logger= new NmaLog4jProxy(getClass().getName());
	/**
	 * JobRunner.getInstance is a singleton, so every runner instance drives the same scheduler.
	 */
	private JobRunner jobRunner = JobRunner.getInstance();
	public int start(){
	jobRunner.start();
		return 0;
	}
	
	public int stop(){
		jobRunner.stop();

		return 0;
	}
	
	public int pause(){
		jobRunner.pause();
		return 0;
	}
	
	public int resume(){
		jobRunner.resume();
		return 0;
	}
	
	/**
	 * 按任务参数中的CRONTAB表达式将任务加入调度器。
	 */
	public int addTask(NmaCollectorAdapterInputParameter task){
			logger.debug("addTask(NmaCollectorAdapterInputParameter task) begin ...");
			JobDetail jobdetail=null;
			CronTrigger trigger = null;
			try {
				// 生成一个job
				 jobdetail = new JobDetail(task.getTaskId(), "jobGroup1",
						NmaCollectorSchedulerTask.class);
				// 给job传递参数
				Map data = jobdetail.getJobDataMap();
				data.put("task", task);
				data.put("jobFireTimes", 0);
				// 生成一个trigger
				trigger = new CronTrigger(task.getTaskId(),
						"trigerGroupName");
				CronExpression cronexpression = null;
				try {
					// CRONTAB must be a Quartz cron string; for example, "0 0/5 * * * ?" fires
					// every five minutes. A parse failure is only logged, and the trigger is then
					// given a null expression.
					cronexpression = new CronExpression((String)task.getInputParameter().get("CRONTAB"));
				} catch (ParseException ex) {
					ex.printStackTrace();
					logger.error("addTask("+task.getTaskId() + ") new CronExpression Exception:"+ex.toString());
				}
				// 设置时间策略
				trigger.setCronExpression(cronexpression);
			} catch (Exception e) {
				logger.error("addTask(NmaCollectorAdapterInputParameter task) Exception:"+e.toString());
				e.printStackTrace();
			}
			// Scheduling sits outside the first try, so it is attempted even when building the job
			// or trigger failed; any exception here returns -1.
			try {
				jobRunner.getScheduler().scheduleJob(jobdetail,trigger);
				logger.debug("addTask(NmaCollectorAdapterInputParameter task) end ...");
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("addTask("+task.getTaskId() + ") scheduleJob Exception:"+ex.toString());
				logger.debug("addTask(NmaCollectorAdapterInputParameter task) end ...");
				return -1;
			}
			return 0;
	}
	

	/**
	 * 判断调度器中是否已有该任务。
	 */
	public boolean hasTask(String taskId){
		String[] jobNames = null;
		try {
			// Only job names in "jobGroup1" are searched, matching the group used by addTask.
			jobNames = jobRunner.getScheduler().getJobNames("jobGroup1");
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		boolean flag = false;

		for(String temp:jobNames){
			if(temp.equals(taskId)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public Date getNextCollectTime(String taskId){
		Date nextCollectTime = null;
		try {
			// An unknown task id gives a null trigger, so no next collect time is returned.
			Trigger temp = jobRunner.getScheduler().getTrigger(taskId,"trigerGroupName");
			nextCollectTime = temp == null ? null : temp.getNextFireTime();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}

		return nextCollectTime;
	}

	/**
	 * Quartz removes a job's triggers along with the job. 0 is returned even when the id is
	 * unknown or deletion throws.
	 */
	public int delTask(String taskId){
		try {
			jobRunner.getScheduler().deleteJob(taskId, "jobGroup1");
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static void main(String[] args){
		
	}
}
