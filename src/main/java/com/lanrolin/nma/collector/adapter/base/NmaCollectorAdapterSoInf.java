package com.lanrolin.nma.collector.adapter.base;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;

/**
 * Each session follows the order initParameters, openSession, any number of doOperation calls,
 * then closeSession.
 */
public interface NmaCollectorAdapterSoInf 
{	
	/**
	 * 初始化参数
	 * 
	 * @param parameterMap			输入参数
	 * 
	 * @return						<0:fail
	 */
	public int initParameters(NmaCollectorAdapterInputParameter parameterMap);

	/**
	 * Returns a negative value on failure.
	 */
	public int openSession();
	
	/**
	 * 执行操作
	 * 
	 * @param operatorNameAndPara	操作名称及操作参数
	 * @return
	 */
	public Object doOperation(String... operatorNameAndPara);
	
	/**
	 * Called even after a failed openSession.
	 */
	public int closeSession();
}
