/*
 * Base for the process SOs: doOperation ignores its arguments and returns whatever the subclass's
 * getProcessInfo builds, null included.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostprocess;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;

import java.util.Hashtable;

public abstract class NmaCollectorHostProcessAdapterBaseSO implements
		NmaCollectorAdapterSoInf {

	@Override
	public Hashtable doOperation(String... urlParameter) {
		return getProcessInfo();
	}
	
	protected abstract Hashtable getProcessInfo();

}
