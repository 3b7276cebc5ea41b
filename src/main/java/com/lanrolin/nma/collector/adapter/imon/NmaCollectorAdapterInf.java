/*
 * Declares a collection call taking a configuration Hashtable, returning a Hashtable.
 */
package com.lanrolin.nma.collector.adapter.imon;

import java.util.Hashtable;

public interface NmaCollectorAdapterInf {
    public Hashtable doOperator(Hashtable config); 
}
