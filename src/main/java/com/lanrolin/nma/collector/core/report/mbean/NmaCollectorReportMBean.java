package com.lanrolin.nma.collector.core.report.mbean;

import java.io.Serializable;
import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

/**
 * 上报SNMPTrap/socket/...、UDP各类消息数据服务类的MBean接口。
 */
public interface NmaCollectorReportMBean extends Serializable, ServiceMBean {

    /**
     * 设置系统配置。
     * @param config 系统配置数据，数据结构如配置文件中所示。
     * @return int 返回码，0成功
     */
    public int configChangeNotification(Hashtable config);

    /**
     * 获取指定名称adapter的状态。
     * @param adapterName adapter名称
     * @return int adapter的状态
     */
    public int queryAdapterStatus(String adapterName);

    /**
     * 获取adapter的清单。
     * @return Hashtable adapter的清单
     */
    public java.util.Hashtable queryAdapter();

    /**
     * 启动指定的adapter。
     * @param adapterName adapter名称
     * @return int 0-正常，-1-服务对象为空
     */
    public int startAdapter(String adapterName);

    /**
     * 停止指定的adapter。
     * @param adapterName adapter名称
     * @return int 0-正常，-1-服务对象为空
     */
    public int stopAdapter(String adapterName);

    /**
     * 获取MBean服务配置。
     * @return Hashtable MBean服务配置的数据结构。
     */
    public java.util.Hashtable getReportConfig();

}
