/*
 * Turns each received UDP packet into a report message and hands it to the
 * NmaCollectorReportServer returned by getBo(). processPkt builds a text summary of the packet's
 * sender and sizes, takes the payload, and nests them in Hashtables under the keys response and
 * message before calling sendMsg. If getBo() yields anything else, it only logs an error. It
 * returns -1 for a null packet and 0 otherwise, whether or not a message was sent.
 */
package com.lanrolin.nma.collector.core.report.dataprocessor.udp;

import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;

import java.net.DatagramPacket;
import java.util.Hashtable;

/**
 * UDP数据处理类。
 */
public class NmaCollectorReportAdapterProcessorUdpSample extends
        NmaCollectorReportAdapterProcessorUdpBase {

    public NmaCollectorReportAdapterProcessorUdpSample() {
        super();
    }

    /**
     * @param pkt UDP数据包
     * @return int 0-正常
     * @see com.lanrolin.nma.collector.core.report.dataprocessor.udp.NmaCollectorReportAdapterProcessorUdpBase#processPkt(java.net.DatagramPacket)
     */
    protected int processPkt(DatagramPacket pkt) {
        if (pkt == null) {
            return -1;
        }
        // This summary is stored under the key me, in the form
        // DatagramPacket[pkt.getAddress()=[...], pkt.getPort()=[...], ...].
        StringBuffer sbMyPkt = new StringBuffer();
        sbMyPkt.append("DatagramPacket[");
        sbMyPkt.append("pkt.getAddress()=[" + pkt.getAddress().toString() + "], ");
        sbMyPkt.append("pkt.getPort()=[" + pkt.getPort() + "], ");
        sbMyPkt.append("pkt.getLength()=[" + pkt.getLength() + "], ");
        sbMyPkt.append("pkt.getOffset()=[" + pkt.getOffset() + "], ");
        sbMyPkt.append("pkt.getSocketAddress()=[" + pkt.getSocketAddress().toString() + "]");
        sbMyPkt.append("]");

        byte[] pktData = null;
        if (pkt.getData() != null) {
            pktData = pkt.getData();
        }

        Object bo = this.getBo();
        if (bo instanceof NmaCollectorReportServer) {
            NmaCollectorReportServer mb = (NmaCollectorReportServer)bo;
            Hashtable msgData = new Hashtable();
            msgData.put("me", sbMyPkt.toString());
            msgData.put("packetData", pktData);
            // Only the received bytes are decoded: getLength() bytes starting at getOffset(), in
            // the platform default charset. packetData, by contrast, holds the full backing array.
            msgData.put("packetDataString", new String(pktData, pkt.getOffset(), pkt.getLength()));
            // The finished message has the shape {response={msgType=REPORT}, message={me,
            // packetData, packetDataString}}.
            Hashtable msg = msgData;
            String msgType = "REPORT";
            Hashtable response = new Hashtable();
            response.put("msgType", msgType);
            Hashtable mb_msg = new Hashtable();
            mb_msg.put("response", response);
            mb_msg.put("message", msg);
            this.log.debug("begin to send message[" + mb_msg + "]. ");
            mb.sendMsg(mb_msg);
            this.log.debug("finish sending message[" + mb_msg + "]. ");
        } else {
            this.log.error("bo[" + bo + "] is not the instance of NmaCollectorReportServer! ");
        }

        return 0;
    }

}
