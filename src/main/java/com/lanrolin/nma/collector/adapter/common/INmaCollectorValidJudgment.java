package com.lanrolin.nma.collector.adapter.common;

import java.util.Hashtable;

/**
 * Implementations decide whether a task, given as a raw Hashtable, is currently valid.
 */
public interface INmaCollectorValidJudgment {

	/**
     * 判断任务是否有效.
     *
     * @param taskInfo
     * @return 是否有效
     */
	boolean isCurrentlyValidTask(Hashtable taskInfo);
	
}
