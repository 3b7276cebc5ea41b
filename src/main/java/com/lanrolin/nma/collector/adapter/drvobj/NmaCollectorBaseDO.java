/*
 * Contract for collection drivers: open a session, answer request tables through getResult, then
 * close.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import java.util.Hashtable;

/**
 * 采集驱动对象的Base接口
 */
public interface NmaCollectorBaseDO {
    public boolean openSession();
    
    public int closeSession();

    public Hashtable getResult(Hashtable requestHash);
}
