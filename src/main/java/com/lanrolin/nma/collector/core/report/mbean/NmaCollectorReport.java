/*
 * JBoss service MBean that owns one NmaCollectorReportServer and exposes management operations on
 * it. startService creates and starts a new server, and stopService stops it. Every other
 * operation delegates to that server or to its adapter manager. While server is null, as before
 * the first startService, most operations log an error and return a fallback: -1 for config
 * changes and adapter start/stop, null for the adapter list, and 0 for adapter status.
 */
package com.lanrolin.nma.collector.core.report.mbean;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.core.report.INmaCollectorReportAdapter;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

/**
 * 上报SNMPTrap/socket/...、UDP各类消息数据服务的MBean类。
 */
public class NmaCollectorReport extends ServiceMBeanSupport implements NmaCollectorReportMBean {

    private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());

    /** MBean对应的上报服务 */
    private NmaCollectorReportServer server = null;

    public NmaCollectorReport() {
    }

    /**
     * 启动上报服务。
     * @see org.jboss.system.ServiceMBeanSupport#startService()
     */
    public void startService() {
        this.log.info("NmaCollectorReportMBean startService  begin.");
        // A fresh server is built on every start. stopService leaves the field set, so after a
        // stop the operations still reach the stopped server rather than taking their null
        // branches.
        this.server = new NmaCollectorReportServer();
        this.server.start();
        this.log.info("NmaCollectorReportMBean startService finshed.");
    }

    /**
     * 停止上报服务。
     * @see org.jboss.system.ServiceMBeanSupport#stopService()
     */
    public void stopService() {
        this.log.info("NmaCollectorReportMBean stopService  begin.");
        if (this.server != null) {
            // A stop that arrives before any startService only logs the begin and finish messages.
            this.server.stop();
        }
        this.log.info("NmaCollectorReportMBean stopService  finshed.");
    }

    /**
     * 设置系统配置。
     * @param config 系统配置数据，数据结构如配置文件中所示。
     * @return int 返回码，0成功
     * @see NmaCollectorReportMBean#configChangeNotification(Hashtable)
     */
    public int configChangeNotification(Hashtable config) {
        // A null config is rejected with -1 before the server is consulted, even when a server
        // exists.
        if (config == null) {
            return -1;
        }
        if (this.server != null) {
            return this.server.configChangeNotification(config);
        } else {
            this.log.error("NmaCollectorReportServer report is null! ");
            return -1;
        }
    }

    /**
     * 获取adapter的清单。
     * @return Hashtable adapter的清单
     * @see NmaCollectorReportMBean#queryAdapter()
     */
    public Hashtable queryAdapter() {
        if (this.server != null) {
            // Passes through whatever table the server's adapter manager returns from
            // getAdapterTab.
            return this.server.getReportAdMan().getAdapterTab();
        } else {
            this.log.error("NmaCollectorReportServer report is null! ");
            return null;
        }
    }

    /**
     * 获取指定名称adapter的状态。
     * @param adapterName adapter名称
     * @return int adapter的状态，服务对象为空时返回0
     * @see NmaCollectorReportMBean#queryAdapterStatus(String)
     */
    public int queryAdapterStatus(String adapterName) {
        if (this.server != null) {
            // The adapter found by name is cast to INmaCollectorReportAdapter and its getStatus
            // value is returned unchanged. The SNMP trap and socket adapters report 1 while
            // listening or alive and -1 otherwise.
            INmaCollectorReportAdapter adapter = (INmaCollectorReportAdapter)this.server
                    .getReportAdMan().getAdapter(adapterName);
            return adapter.getStatus();
        } else {
            this.log.error("NmaCollectorReportServer report is null! ");
            return 0;
        }
    }

    /**
     * 启动指定名称的NMS。
     * @param adapterName adapter名称
     * @return int 0-正常，-1-服务对象为空，否则为其他异常
     * @see NmaCollectorReportMBean#startAdapter(java.lang.String)
     */
    public int startAdapter(String adapterName) {
        if (this.server != null) {
            int result;
            // The result code comes straight from the server's startNms for this adapter name.
            result = this.server.startNms(adapterName);
            return result;
        } else {
            this.log.error("NmaCollectorReportServer report is null! ");
            return -1;
        }
    }

    /**
     * 停止指定名称的NMS。
     * @param adapterName adapter名称
     * @return int 0-正常，-1-服务对象为空，否则为其他异常
     * @see NmaCollectorReportMBean#stopAdapter(java.lang.String)
     */
    public int stopAdapter(String adapterName) {
        if (this.server != null) {
            int result;
            // The result code comes straight from the server's stopNms for this adapter name.
            result = this.server.stopNms(adapterName);
            return result;
        } else {
            this.log.error("NmaCollectorReportServer report is null! ");
            return -1;
        }
    }

    /**
     * 获取这个MBean服务的配置
     * @return Hashtable 这个MBean服务的配置。
     * @see NmaCollectorReportMBean#getReportConfig()
     */
    public Hashtable getReportConfig() {
        if (this.server != null) {
            return this.server.getReportConfig();
        } else {
            // Unlike the other operations, a null server here returns null without logging
            // anything.
            return null;
        }
    }

}
