package com.lanrolin.nma.collector.core.report;

import java.util.Hashtable;

/**
 * Report Adapter Interface<br>
 * 适配器抽象接口类<br>
 *
 */
public interface INmaCollectorReportAdapter {

    /**
     * adapter_status_stopped
     */
    public static final int ADAPTER_STATUS_STOPPED = -1;

    /**
     * adapter_status_started
     */
    public static final int ADAPTER_STATUS_STARTED = 1;

    /**
     * adapter_status_unknow
     */
    public static final int ADAPTER_STATUS_UNKNOWN = 0;

    /**
     * 获取配置参数
     *
     * @return Hashtable return declaration
     */
    public Hashtable getAdapterParam();

    /**
     * 设置配置参数
     *
     * @param params
     *            .
     */
    public void setAdapterParam(Hashtable params);

    /**
     * 获取BO
     *
     * @return Object
     */
    public Object getBo();

    /**
     * 设置BO
     *
     * @param bo
     *            .
     */
    public void setBo(Object bo);

    /**
     * get the status of adapter
     *
     * @return int
     */
    public int getStatus();

    /**
     * start the adapter
     *
     * @return 0 success
     */
    public int start();

    /**
     * stop the adapter
     *
     * @return 0 success
     */
    public int stop();

}
