/*
 * Socket session that relays every received message to the report server as a REPORT message, with
 * the raw text under the key "me" inside the message table. The base dealMsg pass drives it and
 * clears the buffer after this hook returns. A second method instead parses the text as XML into a
 * table and hands that table to an MBean's writeMsgQueue operation.
 */
package com.lanrolin.nma.collector.core.report.dataprocessor.socket;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;

import java.util.Hashtable;

public class NmaCollectorReportAdapterProcessorSocketSample extends NmaCollectorReportAdapterProcessorSocketBase {
    private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

    public int dealNmsMsg(byte[] message) {
        String me = new String(message);
        logger.debug("receive message[" + me + "] from NMS.");

        // Without a report server as bo the message is logged and dropped, yet 0 is still
        // returned, so callers cannot tell that it was lost.
        Object bo = this.getBo();
        if (bo == null) {
            logger.error("bo is null! ");
            return 0;
        } else if (!(bo instanceof NmaCollectorReportServer)) {
            logger.error("bo[" + bo + "] is not the instance of NmaCollectorReportServer! ");
            return 0;
        }

        NmaCollectorReportServer reportServerMng = (NmaCollectorReportServer) bo;

        Hashtable sendMsg;

        Hashtable hMessage = new Hashtable();
        hMessage.put("me", me);
        String msgType = "REPORT";

        sendMsg = new Hashtable();
        Hashtable response = new Hashtable();
        response.put("msgType", msgType);
        sendMsg.put("response", response);
        sendMsg.put("message", hMessage);

        logger.debug("begin to send message["+sendMsg+"]. ");
        reportServerMng.sendMsg(sendMsg);
        logger.debug("finish sending message["+sendMsg+"]. ");

        return 0;
    }

    /**
     * The text is passed as-is to toHashTableFromXmlString, and the resulting table becomes the
     * single argument, typed as Hashtable, of the writeMsgQueue call.
     */
    public int dealNmsMsg_bak(byte[] message) {
        String me = new String(message);
        logger.debug("receive message[" + me + "] from NMS.");

        String msg=me;
        logger.debug("begin to send message[" + msg + "]. ");
        NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorSendMsg", null, null, null);
        Hashtable params = NmaCollectorCommonFun.toHashTableFromXmlString(msg, null);
        nmaMBeanProxy.call("writeMsgQueue", new String[]{Hashtable.class.getName()}, new Object[]{params});
        logger.debug("finish sending message[" + me + "]. ");
        return 0;
    }
}
