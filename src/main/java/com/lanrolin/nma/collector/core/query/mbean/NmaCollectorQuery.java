/*
 * Exposes the query server as a JBoss service MBean. It builds one NmaCollectorQueryServer when
 * constructed, starts and stops it from the service lifecycle callbacks, and forwards operations
 * and task listing to it. doQuery and doOperation share one path, so an exception from the server
 * is printed and the caller gets null.
 */
package com.lanrolin.nma.collector.core.query.mbean;

import com.lanrolin.nma.collector.core.query.NmaCollectorQueryServer;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

public class NmaCollectorQuery extends ServiceMBeanSupport implements
        NmaCollectorQueryMBean {

    /**
     * QueryServer
     */
    private NmaCollectorQueryServer queryServer;

    /**
     * constructor
     */
    public NmaCollectorQuery() {

        // Created in the constructor rather than in startService, so every start and stop of the
        // service acts on this same instance.
        this.queryServer = new NmaCollectorQueryServer();
    }

    /**
     * @see com.lanrolin.nma.collector.core.query.mbean.NmaCollectorQueryMBean#doOperation
     */
    public Hashtable doOperation(String opName, Hashtable params) {
        try {
            return queryServer.doOperation(opName, params);
        } catch (Exception e) {
            // Callers get null both when the server throws and when it returns null itself, so the
            // two cases look the same to them.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @see com.lanrolin.nma.collector.core.query.mbean.NmaCollectorQueryMBean#doQuery
     */
    public Hashtable doQuery(String opName, Hashtable params) {

        // Queries and operations go through the same server call and the same exception handling.
        return this.doOperation(opName, params);
    }

    /**
     * @see com.lanrolin.nma.collector.core.query.mbean.NmaCollectorQueryMBean#configChangeNotification
     */
    public int configChangeNotification(Hashtable notification) {

        // Config change notifications are accepted and ignored; the result is always 0.
        return 0;
    }

    /**
     * @see org.jboss.system.ServiceMBeanSupport#startService
     */
    public void startService() {

        log.info("NmaCollectorQueryMBean startService  begin.");

        queryServer.start();

        log.info("NmaCollectorQueryMBean startService finshed.");

    }

    /**
     * @see org.jboss.system.ServiceMBeanSupport#stopService
     */
    public void stopService() {

        log.info("NmaCollectorQueryMBean stopService  begin.");

        queryServer.stop();

        log.info("NmaCollectorQueryMBean stopService  finshed.");

    }

    @Override
    public String listTask() {
        // Delegates directly, so any exception from the server reaches the caller, unlike
        // doOperation.
        return this.queryServer.listTask();
    }

}
