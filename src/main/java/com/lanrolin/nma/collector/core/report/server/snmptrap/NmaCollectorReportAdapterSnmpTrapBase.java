/*
 * Shared state and accessors for SNMP trap report adapters. Each instance holds the adapter's
 * configuration table, an object kept in bo, and one NmaCollectorSnmpTrap listener created in the
 * constructor. Subclasses configure and open that listener, and getStatus maps its isListening
 * flag to 1 when listening and -1 otherwise.
 */
package com.lanrolin.nma.collector.core.report.server.snmptrap;

import com.lanrolin.nma.collector.common.snmp.NmaCollectorSnmpTrap;
import com.lanrolin.nma.collector.core.report.server.INmaCollectorReportServerAdapter;

import java.util.Hashtable;

/**
 * SNMPtrap的系统配置数据类。
 */
public abstract class NmaCollectorReportAdapterSnmpTrapBase implements
        INmaCollectorReportServerAdapter {

    /** adapter的配置清单 */
    protected Hashtable adapterParam = null;

    /** 实际服务 */
    protected Object bo = null;

    /** SNMPTrap服务对象 */
    protected NmaCollectorSnmpTrap snmpTrap = null;

    /**
     * 构造类
     */
    public NmaCollectorReportAdapterSnmpTrapBase() {
        // The listener is created up front so that getStatus and getSnmpTrap can be called before
        // any start.
        this.snmpTrap = new NmaCollectorSnmpTrap();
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
     * @return int 根据snmpTrap的状态获取adapter的状态，1为正常，-1为停止
     */
    public int getStatus() {
        if (this.snmpTrap.isListening() == true) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * @return NmaCollectorSnmpTrap 内部的snmpTrap服务对象
     */
    public NmaCollectorSnmpTrap getSnmpTrap() {
        return this.snmpTrap;
    }

}
