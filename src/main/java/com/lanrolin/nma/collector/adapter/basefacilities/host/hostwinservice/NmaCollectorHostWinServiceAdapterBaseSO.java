/*
 * Base for the Windows service objects: doOperation ignores its arguments and returns whatever the
 * subclass's getWinSerInfo builds, so any command yields the service table.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostwinservice;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;

import java.util.Hashtable;

public abstract class NmaCollectorHostWinServiceAdapterBaseSO  implements NmaCollectorAdapterSoInf 
{
	/* (non-Javadoc)
	 * @see com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf#doOperation(java.lang.String[])
	 */
	@Override
	public Hashtable doOperation(String... operator) 
	{
		return this.getWinSerInfo();
	}
	
	protected abstract Hashtable getWinSerInfo();
}
