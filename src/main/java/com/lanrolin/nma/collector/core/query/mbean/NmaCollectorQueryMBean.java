package com.lanrolin.nma.collector.core.query.mbean;

import java.io.Serializable;
import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

/**
 * Management interface for the query service; it extends ServiceMBean so the container drives
 * start and stop.
 */
public interface NmaCollectorQueryMBean extends Serializable,
        ServiceMBean {

    /**
     * doOperation sequently or by request<br>
     *
     * @param opName
     *            String
     * @param params
     *            Hashtable
     * @return Hashtable
     */
    Hashtable doOperation(String opName, Hashtable params);

    /**
     * doQuery sequently or by request<br>
     *
     * @param opName
     *            String
     * @param params
     *            Hashtable
     * @return Hashtable
     */
    Hashtable doQuery(String opName, Hashtable params);

    /**
     * notification of a config change<br>
     *
     * @param params
     *            Hashtable
     * @return int
     */
    int configChangeNotification(Hashtable params);

    /**
     * Returns a text listing of tasks, taken unchanged from the query server.
     */
    String listTask();
}
