/*
 * Runs several adapter queries in parallel and merges their answers: addTask records each task ID
 * and submits the adapter, wrapped in NmaCollectorQueryTask, to the shared thread pool under that
 * ID. fetchAllTask then polls the pool until every recorded ID has finished, folding each finished
 * task's records into one result, so all addTask calls must come before fetchAllTask.
 */
package com.lanrolin.nma.collector.core.query;

import com.lanrolin.nma.collector.adapter.imon.INmaCollectorAdapterInf;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.thread.NmaCollectorThreadPool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/*******************************************************************************
 * 模块名称：采集层Query业务实现类(多线程处理)
 * 
 * 文件说明: NMA采集层手工查询功能实现类
 * 
 * 将查询任务提交到线程池执行，并汇总各任务的查询结果。
 ******************************************************************************/

public class NmaCollectorQueryMutiThread {

	// log4j
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	/*
	 * 模块内部线程池
	 */
	private NmaCollectorThreadPool threadPool;
	/*
	 * 任务ID列表
	 */
	private ArrayList taskIds;

	public NmaCollectorQueryMutiThread(NmaCollectorThreadPool threadPool) {
		new Object();
		// Holds IDs not yet fetched; fetchAllTask removes each as its task completes, so a second
		// fetchAllTask call returns the default failure result with no values at once.
		taskIds = new ArrayList();
		this.threadPool = threadPool;
	}

	/***************************************************************************
	 * 方法名称：addTask
	 * 
	 * 功能描述：将查询任务包装成NmaCollectorQueryTask后提交到线程池
	 * 
	 * 输入参数：taskId:任务ID adapter:查询任务
	 * 
	 * 输出参数：查询任务是否提交成功,0表示成功
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public int addTask(String taskId, INmaCollectorAdapterInf adapter) {
		taskIds.add(taskId);
		// Returns 0 regardless of what submit does.
		threadPool.submit(taskId, new NmaCollectorQueryTask(adapter), -1);
		return 0;
	}

	/***************************************************************************
	 * 方法名称：fetchAllTask
	 * 
	 * 功能描述：从线程池获取查询结果，任务查询完毕的则从任务ID列表移除
	 * 
	 * 输入参数：
	 * 
	 * 输出参数：
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public Hashtable fetchAllTask() {
		Hashtable result = new Hashtable();
		Hashtable values = new Hashtable();
		// The result stays NA with "query failed" unless at least one task reports STATE IS.
		result.put("STATE", "NA"); // 默认返回不正常
		result.put("DESCRIBE", "query failed");
		result.put("VALUES", values);
		/*
		 * 多条记录时，key值"REC"
		 */
		int i = 1;
		// RESPONSE_TIME is the wall-clock milliseconds spent in this method, from here until every
		// task has been fetched.
		long start = System.currentTimeMillis();
		// There is no timeout: a task that never finishes stays in the list and keeps this loop
		// running.
		while (taskIds != null && taskIds.size() > 0) {
			for (int j = 0; j < taskIds.size(); j++) {
				String taskId = (String) taskIds.get(j);
				Object otTask = null;
				if (threadPool.isDoneTask(taskId)) {
					otTask = threadPool.fetchSpecifyTask(taskId);
					// A finished task leaves the list, with or without a VALUE table. Removing at
					// j shifts the next id into slot j, which this pass then skips; it is checked
					// on the next round.
					taskIds.remove(j);
					if (otTask != null && otTask instanceof Hashtable
							&& ((Hashtable) otTask).get("VALUE") != null
							&& ((Hashtable) otTask).get("VALUE") instanceof Hashtable) {
						Hashtable onetask = (Hashtable) ((Hashtable) otTask).get("VALUE");
						logger.debug("fetchSpecifyTask(" + taskId + ") return["
								+ NmaCollectorCommonFun.toStringFromObject(onetask) + "]");
						// The first task reporting IS switches the overall state to IS and clears
						// DESCRIBE; later tasks that report NA do not switch it back.
						if (result.get("STATE").equals("NA") && onetask.get("STATE") != null
								&& onetask.get("STATE").equals("IS")) {
							result.put("STATE", "IS");
							result.put("DESCRIBE", "");
						}
						if (onetask.get("VALUES") != null && onetask.get("VALUES") instanceof Hashtable) {
							Hashtable onetaskvalues = (Hashtable) onetask.get("VALUES");
							for (Iterator iterator = onetaskvalues.keySet().iterator(); iterator.hasNext();) {
								String dn = (String) iterator.next();
								Object obj = onetaskvalues.get(dn);
								if (obj instanceof Hashtable) {
									Hashtable rec = (Hashtable) obj;
									// Every Hashtable record from every task is renumbered REC1,
									// REC2, ... in fetch order and loses its original key; e.g.
									// task A with two records and task B with one give REC1 and
									// REC2 from A and REC3 from B. Non-Hashtable entries are
									// skipped without using a number.
									values.put("REC" + i, rec);
									i++;
								}
							}
						}
					}
				}
			}

			try {
				// Waits 100 ms between passes only while tasks remain; an interrupt is swallowed
				// and polling continues.
				if (taskIds.size() > 0)
					Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		long end = System.currentTimeMillis();
		long cost = end - start;
		result.put("RESPONSE_TIME", cost + "");
		return result;
	}
}
