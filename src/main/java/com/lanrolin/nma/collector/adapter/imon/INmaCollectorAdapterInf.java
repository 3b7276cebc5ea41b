/*
 * Declares a no-argument collection call that returns a Hashtable result.
 */
package com.lanrolin.nma.collector.adapter.imon;

import java.util.Hashtable;

public interface INmaCollectorAdapterInf {
    public Hashtable doOperator();
}
