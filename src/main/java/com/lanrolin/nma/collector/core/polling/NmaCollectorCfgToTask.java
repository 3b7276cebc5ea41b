/*
 * Keeps the collector's configured tasks in one keyed map and turns them into runs on a thread
 * pool or registrations with a cron scheduler. refurbishMonitorCfg applies add, delete and edit
 * change tables to the map, keeps interval totals and then recomputes a stagger delay. Each
 * staticTaskToDynamicTask call first has getPreparedTask register cron tasks, give new periodic
 * tasks staggered first run times and gather the due periodic tasks by time. It then submits each
 * due task whose previous run has finished and sets its next run time. The map, counters and pool
 * are guarded by one lock object; start() must run before the pool is used, and setScheduler
 * before any cron task is handled.
 */
package com.lanrolin.nma.collector.core.polling;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.thread.NmaCollectorThreadPool;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * 类功能描述：采集器的任务集合管理
 */
public class NmaCollectorCfgToTask {

	/** 定时调度对象 */
	private NmaCollectorSchedulerTaskRunner scheduler;

	/** 锁对象 */
	private Object lock = new Object();

	/** 采集器的名称 */
	private String collectorId = "";

	/** 采集器的线程数 */
	private int threadPoolSize = 1;

	/** 配置信息存放的根目录 */
	private String configRootPath = "";

	/** 线程池 */
	private NmaCollectorThreadPool threadPool;

	/** 任务集合 */
	private Hashtable taskStaticSet;

	/** 准备启动的任务列表 */
	private TreeMap preparedTasks = new TreeMap();

	/** 轮循间隔时间总计 */
	private long totalInterval = 0;

	/** 轮循任务的总数量 */
	private long totalMonitor = 0;

	/** 延时时间 */
	private long delay = 0;
	private long minInterval = 0;// 最小的非定时的轮询间隔
	private long maxInterval = 0;// 最大的非定时的轮询间隔

	/** 参数错误 */
	public static final int ERRORPARAM = -1;

	/** 逻辑错误 */
	public static final int ERRORLOGIC = -2;

	/** 日志类 */
	private Logger logger = Logger
			.getLogger(this.getClass().getName());

	/**
	 * 功能：初始化
	 * 
	 * @param sCollector_Id
	 *            String 采集器名称
	 * @param sSrvIP
	 *            String MBEAN主机IP
	 * @param sMbeanUser
	 *            String 用户名
	 * @param sMbeanPwd
	 *            String 密码
	 * @param threadPoolSize
	 *            int 线程池数量
	 * 
	 * 
	 */
	public NmaCollectorCfgToTask(String sCollector_Id, String sSrvIP,
			String sMbeanUser, String sMbeanPwd, int threadPoolSize) {

		// The collector id and pool size are kept; the host, user and password arguments are
		// ignored.
		this.collectorId = sCollector_Id;
		// threadPoolSize is read only by start(), so it must be right before the pool is built.
		this.threadPoolSize = threadPoolSize;

		taskStaticSet = new Hashtable();
	}

	/**
	 * 功能：启动刷新线程池
	 * 
	 * 
	 */
	public void start() {
		// The pool is created only here; staticTaskToDynamicTask, stop and listTask need it, so
		// start() must be called before them.
		synchronized (lock) {
			// 构建线程池
			this.threadPool = new NmaCollectorThreadPool(threadPoolSize);
		}
	}

	/**
	 * 功能：停止线程池并清空任务集合
	 * 
	 * 
	 */
	public void stop() {
		// Stops the pool built by start() and empties the task set; totalInterval, totalMonitor,
		// delay and any scheduler registrations are left as they were.
		synchronized (lock) {
			// 终止超时的任务
			this.threadPool.killTimeOutTask(10000);
			this.threadPool.stop();
			this.taskStaticSet.clear();
		}
	}

	/**
	 * 功能：计算延时时间
	 * 
	 * 
	 */
	private long computeDelay() {
		// 计算延时时间
		synchronized (lock) {

			// Returns -1 when there is no task set and -2 when no entries were counted; otherwise
			// it returns the stagger delay in milliseconds, also stored in delay for
			// getPreparedTask.
			if (taskStaticSet == null) {
				logger
						.debug("service_inter_check_delay_method return.because taskStaticSet == null");
				return -1;
			}
			Hashtable h;
			NmaCollectorAdapterInputParameter adapterInput;
			String sKeyName;
			String sTmp = "";
			Enumeration enumera = taskStaticSet.keys();
			// The totals are recounted from scratch here, replacing the running values that
			// refurbishMonitorCfg keeps.
			totalMonitor = 0;
			totalInterval = 0;
			while (enumera.hasMoreElements()) {
				sKeyName = (String) enumera.nextElement();
				long invl = 0;
				if (taskStaticSet.get(sKeyName) instanceof NmaCollectorAdapterInputParameter) {
					adapterInput = (NmaCollectorAdapterInputParameter) taskStaticSet
							.get(sKeyName);
					// A task with a CRONTAB value counts as interval 0 here, which the check below
					// turns into the 60 second default.
					if (adapterInput.getValueByPath("CRONTAB") == null
							|| adapterInput.getValueByPath(
									"CRONTAB").equals(""))
						invl = adapterInput.getPollInterval();
				} else {
					// Entries that are plain tables carry their interval as a string under PARAM,
					// POLLING_INVL; a missing value also reaches the catch, since
					// Integer.parseInt(null) throws NumberFormatException.
					h = (Hashtable) taskStaticSet.get(sKeyName);

					try {
						sTmp = (String) ((Hashtable) h
								.get("PARAM"))
								.get("POLLING_INVL");
						invl = (Integer.parseInt(sTmp));
					} catch (NumberFormatException e) {
						invl = 0;
					}
				}
				// Any interval of zero or below counts as 60 seconds, so every task adds a
				// positive amount and totalInterval is zero only when there are no tasks.
				if (invl <= 0)
					invl = 60;
				totalInterval += invl;
				if (this.minInterval > invl) {
					this.minInterval = invl;
				}
				if (this.maxInterval < invl) {
					this.maxInterval = invl;
				}
				totalMonitor++;
			}

			if (totalInterval <= 0 || totalMonitor <= 0) {
				logger
						.debug("service_inter_check_delay_method return.because totalInterval = "
								+ totalInterval
								+ " <= 0 || totalMonitor = "
								+ totalMonitor + " <= 0");
				return -2;
			}

			// With fewer than 5 tasks no stagger is applied. Otherwise the highest and lowest
			// intervals are dropped, the rest averaged and then divided by the task count; e.g.
			// intervals totalling 600 over 5 tasks with min 0 and max 300 give (600-0-300)/3/5 =
			// 20 seconds, kept in milliseconds.
			if (totalMonitor < 5) {
				delay = 0;
			} else {
				delay = (totalInterval - this.minInterval - this.maxInterval) * 1000
						/ (totalMonitor - 2) / totalMonitor;
			}
			// The delay is capped at 180000 ms; e.g. 10 tasks totalling 36000 seconds with min 0
			// and max 3600 give (36000-0-3600)*1000/8/10 = 405000, cut to 180000.
			if (delay > 3 * 60 * 1000)
				delay = 3 * 60 * 1000;

			logger.debug("delay:" + delay + ",totalInterval=" + totalInterval
					+ ",totalMonitor=" + totalMonitor + ",minInterval="
					+ this.minInterval + ",maxInterval=" + this.maxInterval);
			return delay;
		}
	}

	/**
	 * 功能：查询准备好放入任务池的任务
	 * 
	 * 
	 */
	public void getPreparedTask() {
		// Rebuilds preparedTasks under the lock. Cron tasks go to the scheduler and are never
		// prepared, periodic tasks without a next run time only receive one, and tasks whose time
		// is still ahead are skipped, so only due periodic tasks are gathered.
		synchronized (lock) {

			NmaCollectorAdapterInputParameter adapterInput;
			boolean hasCron;
			int iDelayTmp = 0;

			preparedTasks.clear();

			if (taskStaticSet == null) {
				return;
			}

			Enumeration enumera = taskStaticSet.keys();
			String sKeyName;
			while (enumera.hasMoreElements()) {
				sKeyName = (String) enumera.nextElement();
				if (taskStaticSet.get(sKeyName) instanceof NmaCollectorAdapterInputParameter) {
					adapterInput = (NmaCollectorAdapterInputParameter) taskStaticSet
							.get(sKeyName);
					// For cron tasks the scheduler decides when they run; the scheduler must have
					// been set before such a task reaches this point.
					hasCron = hasCrontab(adapterInput);
					if (hasCron) {
						boolean taskExist = this.scheduler
								.hasTask(adapterInput.getTaskId());
						if (!taskExist
								&& adapterInput.getNextCollectTime() == null) {
							Date startCollectTime;
							// Once a next run time is set, this registration branch is skipped on
							// later rounds, so a failed registration is not retried; the task is
							// parked 172800000 ms ahead instead.
							int iRC = scheduler.addTask(adapterInput);
							if (iRC < 0) {
								logger.error("Scheduler.addTask("
										+ adapterInput.getTaskId()
										+ ") return " + iRC + "<0!");
								startCollectTime = new Date(System
										.currentTimeMillis()
										+ 172800000L);
							} else {
								startCollectTime = scheduler
										.getNextCollectTime(adapterInput
												.getTaskId());
							}
							adapterInput.setNextCollectTime(startCollectTime);
							logger.debug("Scheduler task("
									+ adapterInput.getTaskId()
									+ ") startCollectTime = "
									+ startCollectTime);
						}

						// A null time here is only logged; registration is tried again next round
						// only if the scheduler does not already hold the task.
						if (adapterInput.getNextCollectTime() == null) {
							logger.error(adapterInput.getTaskId()
									+ ":taskExist = " + taskExist
									+ ",nextCollectTime is null.");
						} else {
							// A cron task whose stored next time lies more than 120000 ms in the
							// past is likewise moved 172800000 ms ahead.
							if (adapterInput.getNextCollectTime().getTime() < new Date()
									.getTime()
									- 120000L) {
								logger
										.error(adapterInput.getTaskId()
												+ ":taskExist = "
												+ taskExist
												+ ",nextCollectTime("
												+ adapterInput
														.getNextCollectTime()
												+ ")  early and 20 minutes now");
								adapterInput
										.setNextCollectTime(new Date(
												System.currentTimeMillis()
														+ 172800000L));
							}
						}
						continue;
					}
					// A periodic task seen for the first time gets now plus iDelayTmp, which grows
					// by delay for each such task; with delay 20000, three new tasks start at now,
					// now+20 s and now+40 s, and none is prepared this round.
					if (adapterInput.getNextCollectTime() == null) {
						adapterInput.setNextCollectTime(new Date(System
								.currentTimeMillis()
								+ iDelayTmp));
						iDelayTmp += delay;
						continue;
					}
					if (adapterInput.getNextCollectTime().getTime() > System
							.currentTimeMillis()) {
						continue;
					}
					// The key is the millisecond time string, a dash and the task key, so the
					// TreeMap orders due tasks by their time string; staticTaskToDynamicTask cuts
					// the task key back out of this layout.
					preparedTasks.put(NmaCollectorCommonFun
							.toStringFromDatePrecisionMs(adapterInput
									.getNextCollectTime())
							+ "-" + sKeyName, adapterInput);
				}
			}
		}
	}

	/**
	 * 功能：判断任务中是否有调度任务
	 * 
	 * 
	 */
	private static boolean hasCrontab(
			NmaCollectorAdapterInputParameter adapterInput) {
		// True only when CRONTAB is present and is a non-empty string; a value of another type
		// would fail the String cast.
		Object v = adapterInput.getInputParameter().get(
				"CRONTAB");
		String sCrontab = "";
		if (v != null) {
			sCrontab = (String) v;
			if (sCrontab.equals("")) {
				return false;
			}
		} else
			return false;
		return true;
	}

	/**
	 * 功能：启动所有处于开启状态的任务
	 * 
	 * 
	 */
	public int staticTaskToDynamicTask() {

		// Exceptions while preparing are printed and ignored, and whatever part of preparedTasks
		// was built is still processed.
		try {
			getPreparedTask();
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (lock) {
			// Returns -1 when no periodic task is due; otherwise it returns 0, even if a submit
			// failed.
			if (this.preparedTasks.isEmpty())
				return -1;

			// 抓取当前已执行完的任务
			this.threadPool.killTimeOutTask(60 * 60 * 1000);
			// Timed-out runs are killed and finished ones collected before the prepared tasks are
			// checked against the pool.
			this.threadPool.fetchTask();

			String sTaskKey;
			Iterator it = preparedTasks.keySet().iterator();
			long pollInterval = 0;
			NmaCollectorAdapterInputParameter adapterInput;
			while (it.hasNext()) {
				sTaskKey = (String) it.next();
				if (!(preparedTasks.get(sTaskKey) instanceof NmaCollectorAdapterInputParameter)) {
					continue;
				}
				adapterInput = (NmaCollectorAdapterInputParameter) preparedTasks
						.get(sTaskKey);
				// 任务的轮循间隔时间
				pollInterval = adapterInput.getPollInterval();
				if (pollInterval <= 0)
					pollInterval = 60L;
				// 任务ID
				String taskId = sTaskKey.substring(24);
				// taskId is the map key cut from the prepared key at index 24, which holds only
				// while the time string is 23 characters long. A task still running is retried
				// after a fifth of its interval and is not submitted again; e.g. 300 s gives 60000
				// ms from now.
				if (!this.threadPool.isDoneTask(taskId)) {
					// 任务未执行完，重置当前任务的下次采集时间
					adapterInput.setNextCollectTime(new Date(new Date()
							.getTime()
							+ pollInterval * 1000 / 5));
					logger.debug("task (" + taskId + ") not isDone!");
					continue;
				}
				this.threadPool.fetchSpecifyTask(taskId);
				// curDate is the due time, not now, so the next run is due time plus interval and
				// a late start does not shift the schedule: due 10:00:00, interval 60 s and run at
				// 10:00:05 give next 10:01:00.
				Date curDate;
				if (adapterInput.getNextCollectTime() == null)
					curDate = new Date();
				else
					curDate = adapterInput.getNextCollectTime();

				// The job start time is set on the first run only and is shown by getTaskObjects;
				// the collect count is raised before submit, so it also counts a run whose submit
				// fails.
				if (adapterInput.getJobStartTime() == null)
					adapterInput.setJobStartTime(new Date());

				// 已采集次数
				adapterInput.setCollectCount(adapterInput.getCollectCount()+ 1);

				// The host, user and password arguments are passed empty.
				NmaCollectorPollingTask pollTask = this.bulidNmaCollectorPollingTask(
						taskId,
						collectorId,
						"",
						"",
						"",
						adapterInput);

				// On a failed submit the loop stops; the remaining due tasks keep their past times
				// and come round on the next call.
				if (!(this.threadPool.submit(taskId, pollTask, 0))) {
					logger.error("submit task fail!");
					break;
				}
				// 下次采集时间
				adapterInput.setNextCollectTime(new Date(
						curDate.getTime() + pollInterval * 1000));
			}
		}
		return 0;
	}

	/**
	 * Being protected, this factory can be overridden by a subclass to supply its own
	 * NmaCollectorPollingTask for each submit.
	 */
	protected NmaCollectorPollingTask bulidNmaCollectorPollingTask(
			final String taskId,
			final String collectorId,
			final String mbeanHost,
			final String mbeanUser,
			final String mbeanPassword,
			final NmaCollectorAdapterInputParameter adapterInput) {

		NmaCollectorPollingTask task = 
			new NmaCollectorPollingTask(taskId, collectorId, mbeanHost, mbeanUser, mbeanPassword, adapterInput);
		return task;
	}

	/**
	 * 功能：启动刷新
	 * 
	 * @param hashtable
	 *            Hashtable
	 * @param clear
	 *            boolean
	 * @return int
	 * 
	 * 
	 */
	public int refurbishMonitorCfg(Hashtable hashtable, boolean clear) {
		// Applies a batch of keyed change tables. Returns -1 for a null batch or a non-table
		// entry, -2 for an ADD of a known key or a delete or edit of an unknown key, and otherwise
		// 0; entries applied before a failure stay applied, and these early returns skip the delay
		// recount.
		if (hashtable == null) {
			logger.error("修改监视器失败!修改个数不能为0");
			return -1;
		}

		try {

			synchronized (this.lock) {
				// With clear, all tasks and counters are dropped first, so the batch acts as a
				// full reload; scheduler registrations of the dropped tasks are not removed here.
				if (clear) {
					logger.debug("refurbishMonitorCfg:clear...");
					taskStaticSet.clear();
					totalInterval = 0;
					totalMonitor = 0;
					delay = 0;
				}

				Hashtable tmpCfg = hashtable;
				tmpCfg = NmaCollectorCommonFun.copyHashtable(hashtable);
				Enumeration enumera = tmpCfg.keys();
				String sKeyName;
				Hashtable h;
				NmaCollectorAdapterInputParameter adapterInput;
				long pollInterval;
				String changeType = "";
				logger.debug("refurbishMonitorCfg:hashtable.size()="
						+ tmpCfg.size());

				while (enumera.hasMoreElements()) {
					sKeyName = (String) enumera.nextElement();
					if (!(tmpCfg.get(sKeyName) instanceof Hashtable)) {
						logger.error("刷新监视器失败!因为" + sKeyName + " 不是一个Hashtable!");
						return -1;
					}
					h = (Hashtable) tmpCfg.get(sKeyName);

					// 未指定变更类型时沿用上一条记录的变更类型
					if (h.get("CHANGE_TYPE") != null)
						changeType = (String) h
								.get("CHANGE_TYPE");

					// 删除时使用已有的任务对象
					if (changeType.equals("DEL")
							&& this.taskStaticSet.get(sKeyName) != null)
						adapterInput = (NmaCollectorAdapterInputParameter) this.taskStaticSet
								.get(sKeyName);
					else
						adapterInput = new NmaCollectorAdapterInputParameter(
								sKeyName, h);

					// Invalid entries are logged and skipped without failing the batch.
					if (!adapterInput.isValid()) {
						logger.error("refurbishMonitorCfg failed:"
								+ adapterInput.getErrorDescription());
						continue;
					}
					// Cron tasks count as 0 in the interval totals, as effectivePollInterval
					// returns.
					pollInterval = effectivePollInterval(adapterInput);

					// Each new or edited entry takes the root path current at this call; entries
					// already stored keep the path they got earlier.
					adapterInput.setConfigPath(this.configRootPath);
					// ADD, or an empty type with no earlier type in the batch, inserts a new key
					// and adds to both totals.
					if (changeType.equals("ADD")
							|| changeType.equals("")) {
						if (this.taskStaticSet.get(sKeyName) != null) {
							logger.error("增加监视器（" + sKeyName + ")失败!");
							logger.error("tmpCfg="
									+ NmaCollectorCommonFun
											.toStringFromHashTable(this.taskStaticSet));
							return -2;
						}
						totalInterval += pollInterval;
						totalMonitor += 1;
						this.taskStaticSet.put(sKeyName, adapterInput);
						continue;
					}

					if (this.taskStaticSet.get(sKeyName) == null) {
						logger.error("修改监视器（" + sKeyName + ")失败!");
						logger.error("tmpCfg="
								+ NmaCollectorCommonFun
										.toStringFromHashTable(this.taskStaticSet));
						return -2;
					}

					if (changeType.equals("DEL")) {
						NmaCollectorAdapterInputParameter adapterInputOld = (NmaCollectorAdapterInputParameter) this.taskStaticSet
								.get(sKeyName);
						// A delete also unregisters a cron task from the scheduler and takes the
						// entry's share back out of the totals.
						long oldPollInterval = effectivePollInterval(adapterInputOld);
						if (hasCrontab(adapterInputOld)) {
							scheduler.delTask(adapterInputOld.getTaskId());
						}

						totalInterval -= oldPollInterval;
						totalMonitor -= 1;
						this.taskStaticSet.remove(sKeyName);
						continue;
					}

					/* edit */
					if (h == null) {
						logger.error("监视器为空!");
						continue;
					}
					// Any other change type is an edit: the entry is rebuilt from the new table
					// and replaces the stored one.
					adapterInput = new NmaCollectorAdapterInputParameter(
							sKeyName, h);
					if (!adapterInput.isValid()) {
						logger.debug("editCfg:!adapterInput.isValid()");
						continue;
					}
					adapterInput.setConfigPath(this.configRootPath);
					pollInterval = effectivePollInterval(adapterInput);

					if (!(this.taskStaticSet.get(sKeyName) instanceof NmaCollectorAdapterInputParameter)) {
						logger
								.debug("editCfg:!(taskStaticSet.get("
										+ sKeyName
										+ ") instanceof NmaCollectorAdapterInputParameter)");
					} else {
						NmaCollectorAdapterInputParameter adapterInputOld = (NmaCollectorAdapterInputParameter) this.taskStaticSet
								.get(sKeyName);
						long oldPollInterval = effectivePollInterval(adapterInputOld);
						// When the old entry is a cron task, both the old and new ids are removed
						// from the scheduler and both next times cleared, so getPreparedTask
						// registers the new entry afresh; the totals are left unchanged in this
						// case.
						if (hasCrontab(adapterInputOld)) {
							scheduler.delTask(adapterInputOld.getTaskId());
							logger.debug("adapterInputOld.getTaskId()="
									+ adapterInputOld.getTaskId()
									+ ",adapterInput.getTaskId()="
									+ adapterInput.getTaskId());
							logger.debug("adapterInputOld.getNextCollectTime()="
									+ adapterInputOld.getNextCollectTime()
									+ ",adapterInput.getNextCollectTime()="
									+ adapterInput.getNextCollectTime());

							scheduler.delTask(adapterInput.getTaskId());
							adapterInputOld.setNextCollectTime(null);
							adapterInput.setNextCollectTime(null);
							
							boolean taskExist = this.scheduler.hasTask(adapterInput.getTaskId());
							logger.debug("!taskExist && task.getNextCollectTime() == null )---->" + (!taskExist&& adapterInput.getNextCollectTime() == null ));
							this.taskStaticSet.put(sKeyName, adapterInput);
							continue;
						}
						logger.debug("editCfg:isSchedulerTask(adapterInputOld),keyName="+ sKeyName);
						totalInterval -= oldPollInterval;
					}

					// For a periodic edit the old interval is swapped for the new one and
					// totalMonitor stays the same; if the stored value was not an adapter
					// parameter, only the new interval is added.
					totalInterval += pollInterval;
					this.taskStaticSet.put(sKeyName, adapterInput);
				}

				logger.debug("taskStaticSet.size()=" + taskStaticSet.size());

				// 重算轮循时间间隔
				long lTmp = this.computeDelay();
				// computeDelay has just replaced the adjusted totals with a full recount and set
				// delay for the next getPreparedTask.
				logger.debug("service_inter_check_delay_method() return "
						+ lTmp);
			}
		}

		catch (Exception e) {
			// Any exception is only logged, and the method still returns 0.
			e.printStackTrace();
			logger.debug("refurbishMonitorCfg Exception:" + e.toString());
		}
		return 0;
	}

	/**
	 * Returns 0 for a task with a non-empty CRONTAB; otherwise it returns the task's poll interval
	 * as stored, which may be 0 or less.
	 */
	private static long effectivePollInterval(
			NmaCollectorAdapterInputParameter adapterInput) {
		long pollInterval = 0;
		Object v = adapterInput.getInputParameter().get(
				"CRONTAB");
		if (v != null) {
			String sCrontab = (String) v;
			if (sCrontab.equals("")) {
				pollInterval = adapterInput.getPollInterval();
			}

		} else {
			pollInterval = adapterInput.getPollInterval();
		}
		return pollInterval;
	}

	/**
	 * 功能：getListMonitorConfig
	 * 
	 * @return Hashtable
	 * 
	 * 
	 */
	@Deprecated
	public Hashtable getListMonitorConfig() {

		// The new table is filled under the lock, but the parameter objects inside are the live
		// ones, not copies.
		Hashtable result = new Hashtable();

		synchronized (this.lock) {
			if (this.taskStaticSet != null)
				result.putAll(this.taskStaticSet);
		}
		return result;
	}

	/**
	 * 功能：listMonitorConfig
	 * 
	 * @return String
	 * 
	 * 
	 */
	public String listMonitorConfig() {

		// Plain-table entries are dumped whole, and adapter parameters are shown as collect count,
		// next collect time and parameter table.
		StringBuffer sb;
		synchronized (this.lock) {
			if (taskStaticSet == null) {
				return "没有监视器";
			}
			sb = new StringBuffer();
			sb
					.append("Task Totle:=" + this.taskStaticSet.size() + "\r\n\r\n"
							+ "\r\n\r\n" + "config as follows:\r\n"
							+ "\r\n");
			Enumeration enumera = taskStaticSet.keys();
			String sKeyName;
			Hashtable ht;
			NmaCollectorAdapterInputParameter adapterInput;
			String sContent;
			while (enumera.hasMoreElements()) {
				sKeyName = (String) enumera.nextElement();
				if (taskStaticSet.get(sKeyName) instanceof Hashtable) {
					sb
							.append(sKeyName
									+ "=["
									+ NmaCollectorCommonFun
											.toStringFromObject(taskStaticSet
													.get(sKeyName)) + "]\r\n");
				} else if (taskStaticSet.get(sKeyName) instanceof NmaCollectorAdapterInputParameter) {
					adapterInput = (NmaCollectorAdapterInputParameter) taskStaticSet
							.get(sKeyName);
					ht = adapterInput.getInputParameter();

					sContent = "CollectCount=" + adapterInput.getCollectCount()
							+ "\r\n" + "NextCollectTime="
							+ adapterInput.getNextCollectTime() + "\r\n"
							+ "parameters=\r\n"
							+ NmaCollectorCommonFun.toStringFromHashTable(ht);
					sb.append(sKeyName + "=[" + sContent + "]\r\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 功能：getTaskObjects
	 * 
	 * @return String
	 * 
	 * 
	 */
	public String getTaskObjects(String prefix) {

		Iterator keyIter;
		StringBuffer sb;
		synchronized (this.lock) {
			if (this.taskStaticSet == null) {
				return "没有监视器";
			}
			sb = new StringBuffer();
			// Produces an XML document with one ROW for each matching task inside root and
			// RESULTSET.
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<root><RESULTSET>");
			keyIter = this.taskStaticSet.keySet().iterator();

			NmaCollectorAdapterInputParameter adapterInput;
			Hashtable tmp;
			Object obj;
			while(keyIter.hasNext()){
				String taskid = (String)keyIter.next();
				if (this.taskStaticSet.get(taskid) instanceof NmaCollectorAdapterInputParameter) {
					adapterInput = (NmaCollectorAdapterInputParameter) this.taskStaticSet
							.get(taskid);
					// Only the entry's own task id is matched against prefix; the map key is not
					// checked.
					if (adapterInput.getTaskId().startsWith(prefix) ==false ){
						continue;
					}
						sb.append("<ROW>");
						sb.append("<TASKID>"+ NmaCollectorCommonFun
								.XMLCharTransfer(adapterInput.getTaskId())
										+ "</TASKID>");
						sb.append("<JOBSTARTTIME>"+ NmaCollectorCommonFun
								.XMLCharTransfer(NmaCollectorCommonFun
												.toStringFromDate(adapterInput
														.getJobStartTime()))
										+ "</JOBSTARTTIME>");
						 tmp = adapterInput.getInputParameter();

						// SUBOBJCOUNT is written only when the parameter table holds it; text
						// values go through XMLCharTransfer, while the count is written as a
						// number.
						if (tmp != null && tmp.get("SUBOBJCOUNT") != null) {
							obj = tmp.get("SUBOBJCOUNT");
							sb.append("<SUBOBJCOUNT >"+ NmaCollectorCommonFun
									.XMLCharTransfer(obj.toString())+ "</SUBOBJCOUNT >");
						}
						sb.append(" <COLLECTCOUNT>"+ adapterInput.getCollectCount()+ "</COLLECTCOUNT>");
						sb.append("</ROW>");
					}
				}
		 
			sb.append("</RESULTSET></root>");

			logger.debug("TaskObjectsCount:\n" + sb.toString());
			return sb.toString();
		}
	}

	/**
	 * 功能：listTask
	 * 
	 * @return String
	 * 
	 * 
	 */
	public String listTask() {
		synchronized (this.lock) {
			// Needs start() to have built the pool.
			return this.threadPool.listTask();
		}
	}

	/**
	 * 功能：获得线程池数量
	 * 
	 * @return int
	 * 
	 * 
	 */
	public int getThreadPoolSize() {

		synchronized (this.lock) {
			return threadPoolSize;
		}
	}

	/**
	 * 功能：设置线程池数量
	 * 
	 * @param i
	 *            int
	 * 
	 * 
	 */
	public void setThreadPoolSize(int i) {
		synchronized (this.lock) {
			// Takes effect only at the next start(), which builds the pool with this size.
			this.threadPoolSize = i;
		}
	}

	/**
	 * 功能：获得采集器名称
	 * 
	 * @return String
	 * 
	 * 
	 */
	public String getCollector_Id() {
		synchronized (this.lock) {
			return collectorId;
		}
	}

	/**
	 * 功能：设置采集器名称
	 * 
	 * @param string
	 *            String
	 * 
	 * 
	 */
	public void setCollector_Id(String string) {
		synchronized (this.lock) {
			collectorId = string;
		}
	}

	/**
	 * 功能：获得采集任务的总数
	 * 
	 * @return int
	 * 
	 * 
	 */
	public int getMonitorSize() {
		synchronized (this.lock) {
			return (taskStaticSet == null) ? 0 : taskStaticSet.size();
		}
	}

	/**
	 * 功能：获得配置管理的根目录
	 * 
	 * @return String
	 * 
	 * 
	 */
	public String getConfigRootPath() {
		return configRootPath;
	}

	/**
	 * 功能：设置配置管理的根目录
	 * 
	 * @param string
	 *            String
	 * 
	 * 
	 */
	public void setConfigRootPath(String string) {
		// Read by refurbishMonitorCfg when entries are added or edited; stored entries keep the
		// path they were given then.
		configRootPath = string;
	}

	public NmaCollectorSchedulerTaskRunner getScheduler() {
		return scheduler;
	}

	public void setScheduler(NmaCollectorSchedulerTaskRunner scheduler) {
		// Must be set before refurbishMonitorCfg or getPreparedTask handles a cron task.
		this.scheduler = scheduler;
	}

}
