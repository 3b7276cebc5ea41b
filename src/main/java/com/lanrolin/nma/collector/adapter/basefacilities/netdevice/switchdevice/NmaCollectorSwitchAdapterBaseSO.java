/*
 * Dispatches switch commands by the first argument: getInfDeviceInfo and getInfPortInfo go to the
 * subclass methods of the same name.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.netdevice.switchdevice;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;

import java.util.Hashtable;

public abstract class NmaCollectorSwitchAdapterBaseSO implements NmaCollectorAdapterSoInf {
	
	@Override
	public Hashtable doOperation(String... operator) 
	{
		// A null or empty argument list, or any other command, returns null, which summarize
		// treats as a failed port poll.
		if (null != operator && operator.length > 0)
		{
			if (operator[0].equals("getInfDeviceInfo"))
			{
				return getInfDeviceInfo();
			}
			else if (operator[0].equals("getInfPortInfo"))
			{
				return getInfPortInfo();
			}
		}
		return null;
	}

	/**
	 * 获得设备信息
	 * 
	 * @return
	 */
	protected abstract Hashtable getInfDeviceInfo();

	/**
	 * 获得端口信息
	 * 
	 * @return
	 */
	protected abstract Hashtable getInfPortInfo();
}
