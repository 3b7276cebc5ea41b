package com.lanrolin.nma.collector.core.report.dataprocessor.sshshell;

import com.lanrolin.nma.collector.common.sshshell.NmaCollectorSSHShellReader;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;

import java.util.Hashtable;

public class NmaCollectorReportAdapterProcessorSSHShellReader extends NmaCollectorSSHShellReader {
    /**
     * Reads the buffer and then clears it, so each call handles only new data; what was read is
     * reported to the report server as a REPORT message with the text under "me".
     */
    public void dealMsg() {
        String me = new String(getBytes());
        Object bo = this.getBo();

        clearBuffer();
        if (me.length() > 0 && bo instanceof NmaCollectorReportServer) {
            Hashtable message = new Hashtable();
            message.put("me", me);
            Hashtable response = new Hashtable();
            response.put("msgType", "REPORT");
            Hashtable sendMsg = new Hashtable();
            sendMsg.put("response", response);
            sendMsg.put("message", message);
            ((NmaCollectorReportServer) bo).sendMsg(sendMsg);
        }
        return;
    }

}
