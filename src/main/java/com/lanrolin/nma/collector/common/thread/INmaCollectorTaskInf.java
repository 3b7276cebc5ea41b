/*
 * Collector task: a Callable whose call declares no checked exceptions.
 */
package com.lanrolin.nma.collector.common.thread;

import java.util.concurrent.Callable;

public interface INmaCollectorTaskInf extends Callable{  
  
    public Object call();  
}
