/*
 * Shared state and accessors for socket-server report adapters. Each instance holds the adapter's
 * configuration table, an object kept in bo, and one NmaSocketSvr created in the constructor.
 * Subclasses configure and start that server, and getStatus reports 1 while sockSvr.isAlive() is
 * true and -1 otherwise.
 */
package com.lanrolin.nma.collector.core.report.server.socket;

import com.lanrolin.nma.collector.common.socket.NmaSocketSvr;
import com.lanrolin.nma.collector.core.report.server.INmaCollectorReportServerAdapter;

import java.util.Hashtable;

/**
 * socket session的系统配置数据类的基类。
 */
public abstract class NmaCollectorReportAdapterSocketServerBase implements
        INmaCollectorReportServerAdapter {

    /** 参数 */
    protected Hashtable adapterParam = null;

    /** implement bo */
    protected Object bo = null;

    /** socket server */
    protected NmaSocketSvr sockSvr = null;

    /**
     * 构造类
     */
    public NmaCollectorReportAdapterSocketServerBase() {
        super();
        // The server is created here so that getStatus and getSockSvr can be used before start has
        // run.
        this.sockSvr = new NmaSocketSvr();
    }

    /**
     * @return Hashtable adapterParam
     */
    public Hashtable getAdapterParam() {
        return this.adapterParam;
    }

    /**
     * @param adapterParam 要设置的 adapterParam
     */
    public void setAdapterParam(Hashtable adapterParam) {
        this.adapterParam = adapterParam;
    }

    /**
     * @return Object bo
     */
    public Object getBo() {
        return this.bo;
    }

    /**
     * @param bo 要设置的 bo
     */
    public void setBo(Object bo) {
        this.bo = bo;
    }

    /**
     * 获取adapter的状态。
     * @return int 根据sockSvr的状态获取adapter的状态，1为正常，-1为停止
     */
    public int getStatus() {
        if (this.sockSvr.isAlive() == true) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * @return NmaSocketSvr 内部的sockSvr
     */
    public NmaSocketSvr getSockSvr() {
        return this.sockSvr;
    }
}
