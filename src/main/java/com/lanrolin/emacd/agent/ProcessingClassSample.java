/*
 * Acts as a minimal receive callback: it logs the row length and the array reference (not its
 * cells) and returns 0, so EMACDAgent counts each mail it handles as a success and does not retry
 * it.
 */
package com.lanrolin.emacd.agent;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/** 
 * <p>功能描述:该类为处理读取邮件的回调类。</p>
 * @Title: ProcessingClassSample.java
 */
public class ProcessingClassSample implements IEMACDAgentReceiveProcessing{
	protected NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());
	
	/**
	 * @see com.lanrolin.emacd.agent.IEMACDAgentReceiveProcessing#dealEMail(java.lang.String[])
	 */
	@Override
	public int dealEMail(String[] emailInf) {
		this.log.info("emailInf.length="+emailInf.length);
		this.log.info("emailInf:"+emailInf); 
		return 0;
	}

}
