/*
 * Declares the single adapter entry point, which takes input parameters and returns a result
 * object; NmaCollectorAdapterBase implements it.
 */
package com.lanrolin.nma.collector.adapter.base;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterResultObject;

public interface NmaCollectorAdapterInf 
{	
	/**
	 * 执行适配器
	 * 
	 * @param inputParameter	输入参数
	 * @return
	 */
	public NmaCollectorAdapterResultObject call(NmaCollectorAdapterInputParameter inputParameter);
}
