/*
 * SNMP trap adapter that reads IP, PORT and ONMESSAGEJAVABEAN from adapterParam into the inherited
 * snmpTrap listener, passes bo along, and opens it. setAdapterParam must be called before start,
 * or start returns -11 without touching the listener. stop closes the listener.
 */
package com.lanrolin.nma.collector.core.report.server.snmptrap;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/**
 * 实现SNMPTrap的上报象类。
 */
public class NmaCollectorReportAdapterSnmpTrapSample extends
        NmaCollectorReportAdapterSnmpTrapBase {

    private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());

    /**
     * 构造类
     */
    public NmaCollectorReportAdapterSnmpTrapSample() {
        super();
    }

    /**
     * 根据adapter参数配置并开启SNMPTrap监听。
     * @return int 0-成功，-11-参数为空，-1-开启监听失败
     */
    public int start() {
        if (this.adapterParam == null) {
            this.log.error("adapterParam is null! ");
            return -11;
        }

        String str = "";
        // IP
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("IP"));
        this.snmpTrap.setSvrIP(str);

        // PORT
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("PORT"));
        // PORT is first turned into a string by toStringFromObject and then converted to an int by
        // toIntFromObject.
        this.snmpTrap.setPort(NmaCollectorCommonFun.toIntFromObject(str));

        // ONMESSAGEJAVABEAN
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("ONMESSAGEJAVABEAN"));
        // When ONMESSAGEJAVABEAN yields an empty string, the sample SNMP trap processor class
        // named below is used instead.
        if (!str.equals("")) {
            this.snmpTrap.setProcessorClassName(str);
        } else {
            this.snmpTrap
                    .setProcessorClassName("com.lanrolin.nma.collector.core.report.dataprocessor.snmptrap.NmaCollectorReportAdapterProcessorSnmpTrapSample");
        }

        // bo
        this.snmpTrap.setBo(this.bo);

        // Any exception from open is logged and becomes -1. The IP, port, processor and bo
        // settings made above remain on snmpTrap.
        try {
            // 开启SnmpTrap
            this.snmpTrap.open();
        } catch (Exception e) {
            this.log.error("Snmptrap fail to begin listen!");
            return -1;
        }

        return 0;
    }

    /**
     * 关闭SNMPTrap服务。
     * @return int 0-关闭成功，-1-关闭失败
     */
    public int stop() {
        // A failure to close is caught and reported as -1 instead of propagating to the caller.
        try {
            this.snmpTrap.close();
            return 0;
        } catch (Exception e) {
            this.log.error("fail to stop Snmprap! ");
            return -1;
        }
    }

}
