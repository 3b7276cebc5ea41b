/*
 * Reads a device's IPv4 address table over SNMP and publishes each row as a monitor record.
 * doWatch checks the configured version and port, then opens a session in the shared snmpClient
 * field. buildIpAddrTable walks the ipAddrEntry table through that field, so the session must be
 * created and opened before it is called. doWatch then closes the session and copies the rows into
 * msg, with VAL1 the interface index, VAL2 an address and VAL3 the netmask.
 */
package com.lanrolin.nma.collector.adapter.imon.device.iptable;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

/**
 *
 * 类说明：通过SNMP查询设备IP地址表（ipAddrTable）
 * 1、支持SNMP v1/v2c/v3设备
 */
public class NmaCollectorIpAddrTableWmiAdapter extends NmaCollectorAdaptorBase {
    //SNMP session
    private NmaCollectorSnmpDO snmpClient = null;

    public NmaCollectorIpAddrTableWmiAdapter(NmaCollectorMonitorCfg cfg) {
        super(cfg);
    }

    /**
     * 函 数: doWatch
     * 功 能: 监控主函数(需要子类实现)
     */
    protected void doWatch() {
        String device_ip = cfgParam.getIp_addr();
        int snmp_port = cfgParam.getSnmp_port();
        String comName = cfgParam.getSnmp_comm();
        int    snmp_ver=cfgParam.getSnmp_ver();
        //check snmp version
        if(snmp_ver!=1 && snmp_ver!=2 && snmp_ver!=3)
        {
            // An unsupported version ends the run with only DESCRIBE set and STATE left unset,
            // which is also the outcome for a bad port or an empty table.
            value.put("DESCRIBE","SNMP version("+snmp_ver+") error");
            return;
        }
        //snmp port must be positive
        if(snmp_port<=0)
        {
            value.put("DESCRIBE","SNMP port("+snmp_port+") is invalid");
            return;
        }
        //create snmp session
        snmpClient = new NmaCollectorSnmpDO(snmp_ver, device_ip, snmp_port, comName);
        snmpClient.open();
        Hashtable table=this.buildIpAddrTable();
        // The session is closed as soon as the walk returns, before the result is checked; the
        // rows are already held in the returned Hashtable, so nothing later needs the session.
        snmpClient.close();
        // Null comes back when the session is missing or did not open, and an empty table is
        // treated the same way, as a likely timeout.
        if(table==null || table.size()<=0)
        {
            log.debug("query IP table(" + device_ip + ") failed!");
            value.put("DESCRIBE","The SNMP request might have timed out");
            return;
        }
        //record:VAL1 -> ipAddrTable.ipAddrEntry.ipAdEntIfIndex
        //record:VAL2 -> ipAddrTable.ipAddrEntry.ipAdEntAddr
        //record:VAL3 -> ipAddrTable.ipAddrEntry.ipAdEntNetMask
        int n=1;
        // Records are renumbered REC1, REC2 and so on in Hashtable iteration order, which need not
        // follow the REC numbering buildIpAddrTable used; only Hashtable values are counted.
        Iterator its=table.keySet().iterator();
        while(its.hasNext())
        {
            String ipaddr=its.next().toString();
            Object rec=table.get(ipaddr);
            if(rec instanceof Hashtable)
            {
                msg.put("REC"+n,table.get(ipaddr));
                n+=1;
            }
        }
        //set state
        value.put("STATE","IS");
    }

    /**
     *
      @return Hashtable[REC1-->Object
      		 		        [VAL1]-->String             ipAddrTable.ipAddrEntry.ipAdEntIfIndex
                            [VAL2]-->String             ipAddrTable.ipAddrEntry.ipAdEntAddr
                            [VAL3]-->String             ipAddrTable.ipAddrEntry.ipAdEntNetMask

                   REC2-->...
                   ......
     */

    /**
     * 函 数: buildIpAddrTable
     * 功 能: 查询设备ipAddrTable.ipAddrEntry
     * 返 回: ipAddrTable.ipAddrEntry流表
     */
    private Hashtable buildIpAddrTable()
    {
        Hashtable table=new Hashtable();
        // Both checks rely on doWatch or main having created and opened snmpClient first.
        if(snmpClient==null)
            return null;
        if(snmpClient.isOpen()==false)
            return null;
        int i;
        //ipAddrTable.ipAddrEntry
        //ipAddrTable.ipAddrEntry.ipAdEntAddr -> ipAddrTable.ipAddrEntry.1
        //ipAddrTable.ipAddrEntry.ipAdEntIfIndex -> ipAddrTable.ipAddrEntry.2
        //ipAddrTable.ipAddrEntry.ipAdEntNetMask -> ipAddrTable.ipAddrEntry.3
        String[][] res=null;
        String oid="1.3.6.1.2.1.4.20.1";
        //get ipAddrTable.ipAddrEntry table
        res=snmpClient.getTable(oid,5);

        // k numbers records separately from i, because one table row can yield two records.
        int k=1;
        for(i=0;i<res.length;i++)
        {
           Hashtable rec=new Hashtable();
           // Cells res[i][1..3] follow the ipAdEnt column order, so the interface index (column 2)
           // goes to VAL1 and the address (column 1) goes to VAL2.
           rec.put("VAL1",NmaCollectorCommonFun.toStringFromObject(res[i][2]));
           rec.put("VAL2",NmaCollectorCommonFun.toStringFromObject(res[i][1]));
           rec.put("VAL3",NmaCollectorCommonFun.toStringFromObject(res[i][3]));
           table.put("REC"+k,rec);
           k=k+1;
           //the row index in the OID differs from the address column: add a record for it too
           if(res[i][0].substring(oid.length()+3).equals(res[i][1])==false)
           {
               rec=new Hashtable();
               rec.put("VAL1",NmaCollectorCommonFun.toStringFromObject(res[i][2]));
               // Here VAL2 is the raw index text cut from the OID and is not passed through
               // toStringFromObject.
               rec.put("VAL2",res[i][0].substring(oid.length()+3));
               rec.put("VAL3",NmaCollectorCommonFun.toStringFromObject(res[i][3]));
               table.put("REC"+k,rec);
               k=k+1;
           }
        }
        return table;
    }

    /**
     * 函 数: main
     * 功 能: 本地测试用函数
     * 参 数: String[] args：参数
     * 返 回: 无
     */
    public static void main(String[] args) {
        // Local test that assigns the session directly, bypassing doWatch's version and port
        // checks; the finally block closes it even if the walk throws.
        NmaCollectorIpAddrTableWmiAdapter o=new NmaCollectorIpAddrTableWmiAdapter(new NmaCollectorMonitorCfg());
        o.snmpClient=new NmaCollectorSnmpDO(1,"203.0.113.99",161,"public");
        try
        {
            o.snmpClient.open();
            Hashtable tab=o.buildIpAddrTable();
            Iterator it=tab.keySet().iterator();
            int i=1;
            while(it!=null && it.hasNext())
            {
                o.msg.put("REC"+i,tab.get(it.next().toString()));
                i+=1;
            }
            System.out.print(o.msg.toString());
        }
        finally
        {
            o.snmpClient.close();
        }
    }
}
