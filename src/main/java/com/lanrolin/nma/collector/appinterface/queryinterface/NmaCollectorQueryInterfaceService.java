/*
 * Routes query requests either to the local query MBean or to the north-side proxy MBean, using
 * configuration fetched from the config-manage MBean. init calls getConfig, which fetches this
 * module's configuration and passes it to configChangeNotification. That method stores the
 * collector id, proxy flag and location in fields that doQuery reads on every call. Until a
 * configuration loads, doQuery routes with an empty collector id and no proxy.
 */
package com.lanrolin.nma.collector.appinterface.queryinterface;

import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

public class NmaCollectorQueryInterfaceService {
    private String            serviceIp   = null;      // Web服务IP地址
    private String            servicePort = null;      // Web服务端口
    private String            serviceHost = null;      // Web服务主机\机器
    /**
     * Defaults to empty so doQuery can compare ids before any configuration arrives.
     */
    private String            collectorId = "";        // 注册号
    private String            haveProxy   = "";        // 是否有代理操作
    private String            location    = "";        // 该采集器所在的位置：north、south
    // Log对象
    private NmaLog4jProxy     logger      = new NmaLog4jProxy(this.getClass().getName());

    /** 初始化函数 */
    public void init() {
        this.logger.info("startService  begin.");
        this.getConfig();
        this.logger.info("startService finshed.");
    }

    /**
     * 查询/代理查询，对外主要接口 在有代理查询信息时调用MBEAN:NmaCollectorInterfaceProxy否则调用MBEAN:NmaCollectorQuery
     * 
     * @param operate 操作字符串
     * @param operateInfo 操作参数信息
     * @return 查询的数据信息
     */
    public Hashtable doQuery(String operate, Hashtable operateInfo) {
        // The target defaults to this collector, and a String collectorId entry in operateInfo
        // overrides it. When that entry names this collector (ignoring case), it is removed from
        // the caller's own table, so only foreign ids are passed on.
        String collectorId = this.collectorId;
        String objname = "com.lanrolin.nma.mbean:service=NmaCollectorQuery";

        if (operateInfo.get("collectorId") != null && operateInfo.get("collectorId") instanceof String) {
            collectorId = (String) operateInfo.get("collectorId");
            if (collectorId.equalsIgnoreCase(this.collectorId)) {
                operateInfo.remove("collectorId");
            }
        }

        // 在北区存在代理，并且指定的采集器与当前采集器号不同，调用代理接口
        if (this.haveProxy.equalsIgnoreCase("true") && this.location.equalsIgnoreCase("north")
                && !collectorId.equalsIgnoreCase(this.collectorId)) {
            // The proxy is chosen only when all three conditions hold. For example, with own id
            // C1, a request for C2 with HAVE_PROXY true and LOCATION north goes to the proxy
            // MBean, while a request for c1 stays local.
            objname = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy";
        }

        NmaMBeanProxy mbean = new NmaMBeanProxy(objname, null, null, null);
        return (Hashtable) mbean.call1String1Hashtable("doQuery", operate, operateInfo);
    }

    /**
     * 更改配置信息的处理函数
     * 
     * @param config 指定模块的最新配置
     * @return 0 过程成功；-1 过程失败
     */
    public int configChangeNotification(Hashtable config) {
        // The collector id is stored before the proxy section is checked, so it is updated even
        // when -1 is returned and the proxy flags keep their previous values.
        this.collectorId = (String) NmaCollectorHashtablePath.getValueByPath(config, "NMA_CFG", "BASE_PARAMETERS",
                "COLLECTOR_ID");
        Hashtable proxy = (Hashtable) NmaCollectorHashtablePath.getValueByPath(config, "NMA_CFG",
                "MODULE_CONFIGMANAGEINTERFACE", "NORTH_INTERFACE_PARAMETERS", "COLLECTOR_PROXY");
        if (proxy == null || proxy.size() == 0) {
            return -1;
        }
        this.haveProxy = (String) proxy.get("HAVE_PROXY");
        // Missing values become empty strings, so doQuery's equalsIgnoreCase calls have non-null
        // receivers and the proxy route stays off.
        if (this.haveProxy == null) {
            this.haveProxy = "";
        }
        this.location = (String) proxy.get("LOCATION");
        if (this.location == null) {
            this.location = "";
        }
        return 0;
    }

    /** 获取配置信息的调用函数 */
    public int getConfig() {
        Hashtable config = new Hashtable();
        NmaMBeanProxy mbean = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", "", "", "");
        config = (Hashtable) mbean.callOnlyString("getModuleConfig", "CONFIGMANAGEINTERFACE");
        // A null or empty module configuration returns -1 and leaves every field unchanged.
        if (config == null || config.size() == 0) {
            return -1;
        }
        return this.configChangeNotification(config);
    }
}
