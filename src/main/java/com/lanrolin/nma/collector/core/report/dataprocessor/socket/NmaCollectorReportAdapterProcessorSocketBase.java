/*
 * Base socket session that turns received bytes and connection events into work for the report
 * server. Each dealMsg pass reads the whole buffer, hands it to the dealNmsMsg hook that
 * subclasses override, then clears it. Connect and close events are logged and forwarded as
 * SELFMONITOR messages through the session's bo object. The synchronized handlers share the
 * instance's monitor, so a message pass and a connect or close event never overlap on one session.
 */
package com.lanrolin.nma.collector.core.report.dataprocessor.socket;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.socket.NmaSocketConnectionSession;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;
import com.lanrolin.nma.collector.core.report.dataprocessor.INmaCollectorReportProcessor;

import java.util.Hashtable;

public class NmaCollectorReportAdapterProcessorSocketBase extends NmaSocketConnectionSession
        implements INmaCollectorReportProcessor {
    private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

    /**
     * The hook's return value is ignored, and the buffer is cleared even when the hook does
     * nothing, so unhandled bytes are dropped; the result is always 0.
     */
    protected synchronized int dealMsg() {
        byte[] message = getBytesFromBuffer(0);
        this.dealNmsMsg(message);
        this.clearBuffer();
        return 0;
    }

    /**
     * The default hook ignores the message.
     */
    protected int dealNmsMsg(byte[] message) {
        return 0;
    }

    protected synchronized int onConnected() {
        int iRtn = super.onConnected();
        logger.debug(("SocketConnection[" + getName()
                + "] connected! "));
        this.sendSelfMonitorMsg(("SocketConnection[" + getName()
                + "] connected! "));
        return iRtn;
    }

    protected synchronized void onClose() {
        super.onClose();
        logger.debug(("SocketConnection[" + getName()
                + "] disconnected! "));
        this.sendSelfMonitorMsg(("SocketConnection[" + getName()
                + "] disconnected! "));
    }

    /**
     * A null bo is skipped silently, while a bo of the wrong type is logged as an error.
     */
    private void sendSelfMonitorMsg(String sMsg) {
        Object bo = this.getBo();
        if (bo == null) {
            return;
        } else if (!(bo instanceof NmaCollectorReportServer)) {
            logger.error("bo[" + bo + "] is not the instance of NmaCollectorReportServer! ");
            return;
        }

        NmaCollectorReportServer reportServerMng = (NmaCollectorReportServer) bo;
        String msg = sMsg;
        String msgType = "SELFMONITOR";
        Hashtable sendMsg = new Hashtable();
        Hashtable response = new Hashtable();
        response.put("msgType", msgType);
        sendMsg.put("response", response);
        sendMsg.put("message", msg);

        reportServerMng.sendMsg(sendMsg);
    }
}
