/*
 * Turns a five-packet ICMP ping of the configured address into the monitor's availability record.
 * doWatch runs NmaDevicePingAdaptor.ping and reads its REC1 (sent, received, loss, max, min,
 * average). It rewrites the loss and, when any reply came back, the three round-trip times as
 * two-decimal strings in msg REC1, then passes the loss percentage to setState.
 */
package com.lanrolin.nma.collector.adapter.imon.device.ping;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 *
 * 类说明：ping命令，设备可用性(用于设备可用性，WIN&UNIX平台PING监控设备)
 */
public class NmaCollectorDevicePingAdaptor extends NmaCollectorAdaptorBase {

    public NmaCollectorDevicePingAdaptor(NmaCollectorMonitorCfg cfg) {
        super(cfg);
    }

    /**
     * 函 数: doWatch
     * 功 能: 监控主函数(需要子类实现)
     */
    protected void doWatch() {
        log.debug("doWatch("+this.cfgParam+") begin...........");
        //do ping process
        try
        {
            NmaDevicePingAdaptor ping=new NmaDevicePingAdaptor();
            // A null result means the ping failed with an exception, and the run ends with nothing
            // put in msg.
            Hashtable retval=ping.ping(this.cfgParam.getIp_addr(),5);
            if(retval==null)
            {
                log.error("PING "+this.cfgParam.getIp_addr()+" occur error!");
                return;
            }
            Hashtable pingrec=(Hashtable)retval.get("REC1");
            if(pingrec==null)
            {
                log.error("PING "+this.cfgParam.getIp_addr()+" occur error!");
                return;
            }
            int sends=NmaCollectorCommonFun.toIntFromObject(pingrec.get("VAL1"));
            int recvs=NmaCollectorCommonFun.toIntFromObject(pingrec.get("VAL2"));
            double losts=NmaCollectorCommonFun.toDoubleFromObject(pingrec.get("VAL3"));
            Hashtable rec=new Hashtable();
            // Keys shift down: input VAL3 (loss) becomes VAL1, and input VAL4 to VAL6 (max, min,
            // average) become VAL2 to VAL4.
            rec.put("VAL1",formatTwoDecimals(pingrec.get("VAL3"))+"");
            // The ping result carries VAL4 to VAL6 only when a reply was counted, so with no
            // replies the record holds just the loss.
            if(recvs>0)
            {
                rec.put("VAL2",formatTwoDecimals(pingrec.get("VAL4"))+"");
                rec.put("VAL3",formatTwoDecimals(pingrec.get("VAL5"))+"");
                rec.put("VAL4",formatTwoDecimals(pingrec.get("VAL6"))+"");
            }
            msg.put("REC1",rec);
            setState(losts);
        }
        catch(Exception ex)
        {
            // Any exception is printed, logged and swallowed, which leaves msg as it stood and
            // skips setState.
            ex.printStackTrace();
            log.debug("doWatch() Exception:"+ex.toString());
            return;
        }
        log.debug("doWatch("+this.cfgParam.getIp_addr()+") return.");
    }

    private static String formatTwoDecimals(Object val)
    {
        double d=NmaCollectorCommonFun.toDoubleFromObject(val);
        // The pattern 0.00 always prints two decimals, so 12.3456 gives 12.35 and 0 gives 0.00.
        DecimalFormat myformat = new DecimalFormat();
        myformat.applyPattern("0.00");
        return String.valueOf(myformat.format(d));
    }

    /**
     * Manual test that pings the loopback address five times and prints the raw result table.
     */
    public static void main(String[] args)
    {
        NmaDevicePingAdaptor ping=new NmaDevicePingAdaptor();
        long t0=System.currentTimeMillis();
        System.out.println("begin ping ....");
        Hashtable retval=ping.ping("127.0.0.1",5);
        System.out.println("ping return ["+NmaCollectorCommonFun.toStringFromHashTable(retval));
    }
}
