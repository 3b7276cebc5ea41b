/*
 * Socket-server report adapter that copies ID, name, address, port and handler class from
 * adapterParam into the inherited NmaSocketSvr, creates the connection session and begins
 * listening. The registration and heartbeat strings and timers come from a nested PARAMSET table.
 * Without that table, start returns -12 after the top-level settings are already applied but
 * before any session is created or listening starts. A null adapterParam returns -11 at once.
 * Otherwise start returns beginListen's result, where 0 or more means success, and stop returns
 * closeServer's result; both log which way it went.
 */
package com.lanrolin.nma.collector.core.report.server.socket;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.socket.NmaSocketConnectionSession;

import java.util.Hashtable;

/**
 * 实现SOCKET的上报和管理系统的SOCKET的服务。
 */
public class NmaCollectorReportAdapterSocketServerSample extends
        NmaCollectorReportAdapterSocketServerBase {

    private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());

    /**
     * 构造类
     */
    public NmaCollectorReportAdapterSocketServerSample() {
        super();
    }

    /**
     * 根据adapter参数配置并开启socket服务监听。
     * @return int 监听结果，不小于0为成功；-11-参数为空，-12-PARAMSET为空
     */
    public int start() {
        if (this.adapterParam == null) {
            this.log.error("adapterParam is null! ");
            return -11;
        }

        String str = "";

        // NMS_ID
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("NMS_ID"));
        this.sockSvr.setID(str);

        // NMS_NAME
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("NMS_NAME"));
        this.sockSvr.setName(str);

        // IP
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("IP"));
        this.sockSvr.setSvrIP(str);

        // PORT
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("PORT"));
        // PORT goes through toStringFromObject and then toIntFromObject.
        this.sockSvr.setPort(NmaCollectorCommonFun.toIntFromObject(str));

        // ONMESSAGEJAVABEAN
        str = NmaCollectorCommonFun.toStringFromObject(this.adapterParam.get("ONMESSAGEJAVABEAN"));
        // An empty ONMESSAGEJAVABEAN falls back to the sample socket processor class. The chosen
        // name is also the class that the session step below loads.
        if (!str.equals("")) {
            this.sockSvr.setConnectClassName(str);
        } else {
            this.sockSvr
                    .setConnectClassName("com.lanrolin.nma.collector.core.report.dataprocessor.socket.NmaCollectorReportAdapterProcessorSocketSample");
        }

        // PARAMSET
        if ((this.adapterParam.get("PARAMSET") != null)
                && (this.adapterParam.get("PARAMSET") instanceof Hashtable)) {
            Hashtable configTable = (Hashtable)this.adapterParam.get("PARAMSET");
            // REGISTERSTRING
            str = NmaCollectorCommonFun.toStringFromObject(configTable.get("REGISTERSTRING"));
            this.sockSvr.setRegisterString(str);

            // REGISTEROKSTRING
            str = NmaCollectorCommonFun.toStringFromObject(configTable.get("REGISTEROKSTRING"));
            this.sockSvr.setRegisterOkString(str);

            // REGISTERFAILSTRING
            str = NmaCollectorCommonFun.toStringFromObject(configTable.get("REGISTERFAILSTRING"));
            this.sockSvr.setRegisterFailString(str);

            // HEARTBEATSTRING
            str = NmaCollectorCommonFun.toStringFromObject(configTable.get("HEARTBEATSTRING"));
            this.sockSvr.setHeartBeatString(str);

            // HEARTBEATOKSTRING
            str = NmaCollectorCommonFun.toStringFromObject(configTable.get("HEARTBEATOKSTRING"));
            this.sockSvr.setHeartBeatOkString(str);

            // HEARTBEATTIME
            str = NmaCollectorCommonFun.toStringFromObject(configTable.get("HEARTBEATTIME"));
            // HEARTBEATTIME and MAXTIMEOFNOMSG are numeric and are converted the same way as PORT.
            this.sockSvr.setHeartBeatTime(NmaCollectorCommonFun.toIntFromObject(str));

            // MAXTIMEOFNOMSG
            str = NmaCollectorCommonFun.toStringFromObject(configTable.get("MAXTIMEOFNOMSG"));
            this.sockSvr.setMaxTimeOfNoMsg(NmaCollectorCommonFun.toIntFromObject(str));

            // 连接会话
            try {
                // Loads the class named by getConnectClassName through the thread context class
                // loader, initializes it and creates it with its no-argument constructor. The new
                // object must be an NmaSocketConnectionSession.
                NmaSocketConnectionSession session = (NmaSocketConnectionSession)Class.forName(
                        this.sockSvr.getConnectClassName(), true,
                        Thread.currentThread().getContextClassLoader()).newInstance();
                this.sockSvr.setConnSession(session);
            } catch (Exception e) {
                // A failed load, construction or cast is only logged. start still goes on to
                // beginListen, and setConnSession is not called.
                this.log.error("(NmaSocketConnectionSession)Class.forName["
                        + this.sockSvr.getConnectClassName()
                        + ",true,Thread.currentThread().getContextClassLoader()].newInstance() throws exception["
                        + e.toString() + "]. ");
            }
            this.sockSvr.setBo(this.bo);

            int rtn = 0;
            rtn = this.sockSvr.beginListen();
            // Any non-negative value counts as started, and the same code is passed back to the
            // caller unchanged.
            if (rtn >= 0) {
                this.log.debug("socket server[" + this.sockSvr.getID() + "] started. ");
            } else {
                this.log.error("socket server[" + this.sockSvr.getID()
                        + "] fail to begin listen, return [" + rtn + "]");
            }
            return rtn;
        } else {
            this.log.error("adapterParam.get(\"PARAMSET\") is null! ");
            return -12;
        }
    }

    /**
     * 关闭SOCKET服务。
     * @return int 关闭结果，小于0为失败
     */
    public int stop() {
        int rtn = 0;
        rtn = this.sockSvr.closeServer();
        // A negative closeServer result is logged at info level rather than error and returned as
        // is.
        if (rtn < 0) {
            this.log.info("fail to stop report socket server adapter[" + this.sockSvr.getID()
                    + "]! ");
        } else {
            this.log.debug("stop report socket server adapter[" + this.sockSvr.getID()
                    + "] successfully. ");
        }
        return rtn;
    }

}
