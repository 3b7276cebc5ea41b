/*
 * Exposes the query service as a JBoss service MBean. startService builds a
 * NmaCollectorQueryInterfaceService and loads its configuration, and each other operation
 * delegates to that instance. Until startService has run, configChangeNotification returns -1 and
 * both query methods return null.
 */
package com.lanrolin.nma.collector.appinterface.queryinterface.mbean;

import com.lanrolin.nma.collector.appinterface.queryinterface.NmaCollectorQueryInterfaceService;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

public class NmaCollectorInterfaceQuery extends ServiceMBeanSupport implements NmaCollectorInterfaceQueryMBean {

    private NmaCollectorQueryInterfaceService queryService;
    private NmaLog4jProxy                     logger = new NmaLog4jProxy(this.getClass().getName());

    /** 初始化函数 */
    public void startService() {
        this.logger.info("NmaCollectorInterfaceQueryMBean startService  begin.");
        // Each start replaces any previous instance, and init reads configuration at once without
        // checking whether that load succeeded.
        queryService = new NmaCollectorQueryInterfaceService();
        queryService.init();
        this.logger.info("NmaCollectorInterfaceQueryMBean startService finshed.");
    }

    /**
     * Only logs; the service instance is kept, so calls made after stop still reach it.
     */
    public void stopService() {
        this.logger.info("NmaCollectorInterfaceQueryMBean stopService  begin......");
        this.logger.info("NmaCollectorInterfaceQueryMBean stopService  finshed!!!");
    }

    /**
     * 更改配置信息的处理函数
     * 
     * @param config 指定模块的最新配置
     * @return 0 过程成功；-1 过程失败
     */
    @Override
    public int configChangeNotification(Hashtable config) {
        if (queryService == null) {
            return -1;
        }
        return this.queryService.configChangeNotification(config);
    }

    /**
     * 查询/代理查询，对外主要接口 在有代理查询信息时调用MBEAN:NmaCollectorInterfaceProxy否则调用MBEAN:NmaCollectorQuery
     * 
     * @param operate 操作字符串
     * @param operateInfo 操作参数信息
     * @return 查询的数据信息
     */
    @Override
    public Hashtable doQuery(String operate, Hashtable operateInfo) {
        if (queryService == null) {
            return null;
        }
        return this.queryService.doQuery(operate, operateInfo);
    }

    /**
     * Takes the same doQuery path, so operations are routed to the local or proxy MBean by the
     * same collector id rules.
     */
    @Override
    public Hashtable doOperation(String operate, Hashtable operateInfo) {
        if (queryService == null) {
            return null;
        }
        return this.queryService.doQuery(operate, operateInfo);
    }
}
