/*
 * Adapts a collector adapter to the thread pool's task interface so NmaCollectorQueryMutiThread
 * can submit it; running the task calls the adapter's doOperator and returns its result.
 */
package com.lanrolin.nma.collector.core.query;

import com.lanrolin.nma.collector.adapter.imon.INmaCollectorAdapterInf;
import com.lanrolin.nma.collector.common.thread.INmaCollectorTaskInf;

/*******************************************************************************
 * 模块名称：采集层Query适配器实现类 (Network Management Architecture，简称NMA)
 * 
 * 文件说明:定义每一个查询任务的基类
 ******************************************************************************/

public class NmaCollectorQueryTask implements INmaCollectorTaskInf {
	/*
	 * 采集任务
	 */
	private INmaCollectorAdapterInf adapter;

	public NmaCollectorQueryTask(INmaCollectorAdapterInf adapter) {
		this.adapter = adapter;
	}

	/***************************************************************************
	 * 方法名称：call
	 * 
	 * 功能描述：每一个任务的执行体
	 * 
	 * 输入参数：
	 * 
	 * 输出参数：
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public Object call() {
		// A task built without an adapter completes with a null result instead of throwing.
		if (adapter == null) {
			return null;
		}
		return adapter.doOperator();
	}
}
