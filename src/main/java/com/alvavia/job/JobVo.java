package com.alvavia.job;

/**
 * Simple to Introduction
 * className: JobVo
 *
 */
public class JobVo {
	/**
	 * 工作名称
	 */
	private String jobName;
	/**
	 * 工作分组名称
	 */
	private String jobGroupName;
	/**
	 * 工作动态参数数组
	 */
	private String[] jobParameters;
	/**
	 * 工作类
	 */
	private String  jobClass;
	/**
	 * 定时名称
	 */
	private String trigerName;
	/**
	 * 定时分组名称
	 */
	private String trigerGroupName;
	/**
	 * 例：秒　分　时　日　月　星期　年 0/10 * * * * ? 2009-2010
	 */
	private String cronExpression;

	/**
	 * The no-argument constructor leaves every field null until the setters are called.
	 */
	public JobVo() {
		super();
	}
	/**
	 * @param jobName 工作名称
	 * @param jobGroupName 工作分组名称
	 * @param jobParameters 工作动态参数数组
	 * @param jobClass 工作类
	 * @param trigerName 定时名称
	 * @param trigerGroupName 定时分组名称
	 * @param cronExpression 例：秒　分　时　日　月　星期　年 0/10 * * * * ? 2009-2010
	 */
	public JobVo(String jobName, String jobGroupName, String[] jobParameters,
			String jobClass, String trigerName, String trigerGroupName,
			String cronExpression) {
		super();
		this.jobName = jobName;
		this.jobGroupName = jobGroupName;
		this.jobParameters = jobParameters;
		this.jobClass = jobClass;
		this.trigerName = trigerName;
		this.trigerGroupName = trigerGroupName;
		this.cronExpression = cronExpression;
	}
	
	public String getCronExpression() {
		return cronExpression;
	}
	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}
	public String getJobClass() {
		return jobClass;
	}
	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}
	public String getJobGroupName() {
		return jobGroupName;
	}
	public void setJobGroupName(String jobGroupName) {
		this.jobGroupName = jobGroupName;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public String[] getJobParameters() {
		return jobParameters;
	}
	public void setJobParameters(String[] jobParameters) {
		this.jobParameters = jobParameters;
	}
	public String getTrigerGroupName() {
		return trigerGroupName;
	}
	public void setTrigerGroupName(String trigerGroupName) {
		this.trigerGroupName = trigerGroupName;
	}
	public String getTrigerName() {
		return trigerName;
	}
	public void setTrigerName(String trigerName) {
		this.trigerName = trigerName;
	}

}
