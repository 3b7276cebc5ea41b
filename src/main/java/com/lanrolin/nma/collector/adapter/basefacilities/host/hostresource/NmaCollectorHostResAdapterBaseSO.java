/*
 * Declares the shared base for host-resource service objects: doOperation ignores its arguments
 * and returns whatever table the subclass's getHostResInfo builds.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;

import java.util.Hashtable;

public abstract class NmaCollectorHostResAdapterBaseSO implements
		NmaCollectorAdapterSoInf {
	
	public Hashtable doOperation(String... strParameters) {
			return this.getHostResInfo();
	}

	protected abstract Hashtable getHostResInfo();
}
