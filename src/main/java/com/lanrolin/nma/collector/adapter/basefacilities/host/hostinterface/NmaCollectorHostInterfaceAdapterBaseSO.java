/*
 * Dispatches a worker operation by its first argument to one of three abstract getters that
 * subclasses implement; NmaCollectorHostInterfaceAdapter calls it with getInfFlowInfo,
 * getInfIPInfo and getInfGatewayInfo. An unknown name, an empty argument list or a null array
 * yields null, and further arguments are ignored.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostinterface;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;

import java.util.Hashtable;

/**
 * 主机接口采集SO基类，按操作名称分派到具体的获取方法
 * 
 *
 */
public abstract class NmaCollectorHostInterfaceAdapterBaseSO implements NmaCollectorAdapterSoInf
{
	public Hashtable doOperation(String... operatorInput)
	{
		if(null != operatorInput && operatorInput.length > 0)
			if(operatorInput[0].equals("getInfFlowInfo"))
				return getInfFlowInfo();
			else if(operatorInput[0].equals("getInfIPInfo"))
				return getInfIPInfo();
			else if(operatorInput[0].equals("getInfGatewayInfo"))
				return getInfGatewayInfo();
		
		return null;
	}
	
	/**
	 * 获取接口流量信息
	 * 
	 * @return
	 */
	protected abstract Hashtable getInfFlowInfo();
	
	/**
	 * 获取接口IP信息
	 * 
	 * @return
	 */
	protected abstract Hashtable getInfIPInfo();
	
	/**
	 * 获取网关信息
	 * 
	 * @return
	 */
	protected abstract Hashtable getInfGatewayInfo();
}
