/*
 * Base UDP packet handler for the report collector. It plugs into NmaUdpProcessor by overriding
 * processPkt and processPktData, and gives subclasses a logger named after their runtime class.
 * processPkt prints a received packet's sender address, port, length, offset, socket address and
 * payload to standard output, and both handlers return 0 whatever they receive.
 */
package com.lanrolin.nma.collector.core.report.dataprocessor.udp;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.udp.NmaUdpProcessor;
import com.lanrolin.nma.collector.core.report.dataprocessor.INmaCollectorReportProcessor;

import java.net.DatagramPacket;

/**
 * UDP数据处理类。
 */
public class NmaCollectorReportAdapterProcessorUdpBase extends NmaUdpProcessor implements
        INmaCollectorReportProcessor {

    /**
     * Created in the constructor from this.getClass().getName(), so an instance of a subclass logs
     * under the subclass name rather than this base class.
     */
    protected NmaLog4jProxy log;

    public NmaCollectorReportAdapterProcessorUdpBase() {
        super();
        this.log = new NmaLog4jProxy(this.getClass().getName());
    }

    /**
     * @param pkt UDP数据包
     * @return int 0-正常
     * @see com.lanrolin.nma.collector.common.udp.NmaUdpProcessor#processPkt(java.net.DatagramPacket)
     */
    protected int processPkt(DatagramPacket pkt) {
        if (pkt != null) {
            System.out.println("DatagramPacket[");
            System.out.println(pkt.getAddress().toString());
            System.out.println(pkt.getPort());
            System.out.println(pkt.getLength());
            System.out.println(pkt.getOffset());
            System.out.println(pkt.getSocketAddress().toString());
            StringBuffer sbMyPkt = new StringBuffer();
            // Decodes the whole backing array with the platform default charset, without applying
            // getOffset() or getLength().
            sbMyPkt.append(new String(pkt.getData()));
            System.out.println(sbMyPkt.toString());
            System.out.println("]");
            if (pkt.getData() != null) {
                System.out.println("pkt.getData() != null");
                System.out.println(new String(pkt.getData()));
            }

        }
        // A null packet also gets 0 here; nothing is printed for it.
        return 0;
    }

    /**
     * @param bs 消息数据包文
     * @return int 0-正常
     * @see com.lanrolin.nma.collector.common.udp.NmaUdpProcessor#processPktData(byte[])
     */
    protected int processPktData(byte[] bs) {
        if (bs == null) {
            return 0;
        }
        return 0;
    }

}
