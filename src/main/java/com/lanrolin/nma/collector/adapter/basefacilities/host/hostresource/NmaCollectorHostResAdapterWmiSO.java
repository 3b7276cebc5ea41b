/*
 * Collects host resource data over WMI by running a named VBS script and turning its XML reply
 * into a Hashtable. initParameters builds the WMI client from the IP address and port and must run
 * before openSession and getHostResInfo. Unlike the SNMP adapter, success is returned as 0 and
 * failure as -1. A main method runs the same script once against a fixed address and prints the
 * raw reply.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorWmiDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

public class NmaCollectorHostResAdapterWmiSO extends NmaCollectorHostResAdapterBaseSO
{
    private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

    private NmaCollectorAdapterInputParameter inputParameter = null;

    private String[] queryItems = null;

    private String ipAddress = "";

    private int wmiPort = 0;

    private NmaCollectorWmiDO wmiClient = null; // WMI连接实例

    public int openSession()
    {
        boolean ret = false;

        ret = wmiClient.openSession();
        if (ret)
        {
            logger.debug("[NmaCollectorHostResourceWmiSO] Open Session success!");
            return 0;
        }
        else
        {
            return -1;
        }
    }

    public int closeSession()
    {
        if (wmiClient != null)
        {
            wmiClient.closeSession();
        }
        return 0;
    }

    /**
     * Returns -1 for a null input, a null or empty IP address, or a port of zero or below; the
     * client is created only after the address check has passed.
     */
    public int initParameters(NmaCollectorAdapterInputParameter newParameters)
    {
        if (newParameters == null)
        {
            logger.debug("[NmaCollectorHostResourceWmiSO] initialized failed!!!");
            return -1;
        }
        inputParameter = newParameters;

        //======IP
        if (inputParameter.getIpAddress() != null && !inputParameter.getIpAddress().equals(""))
        {
            ipAddress = inputParameter.getIpAddress();
        }
        
        else 
        {
            logger.debug("Config Error!Cann't get the dest host-computer's IP Address!!!");
            return -1;
        }
        //====WMI-PORT
        if (inputParameter.getWmiPort() > 0)
        {
            wmiPort = inputParameter.getWmiPort();
            wmiClient = new NmaCollectorWmiDO(ipAddress, wmiPort);
        }
        else 
        {
            logger.debug("Config Error!Cann't get the dest host-computer's WMI-Port !!!");
            return -1;
        }

        return 0;
    }

    protected Hashtable getHostResInfo()
    { 
        String queryResult = "";
        Hashtable BaseInfo = new Hashtable();

        String vbsFileName = "hostresource.vbs";

        // Runs the script with an empty host argument and a limit of 5000; a null or empty reply
        // makes the method return null instead of a table.
        queryResult = wmiClient.getResultData(vbsFileName, "", null, 5000);

        if (queryResult == null || queryResult.equals(""))
        {
            logger.debug("Collect the hostresource failed by WMI protocol!!");
            return null;
        }
        BaseInfo = NmaCollectorCommonFun.toHashTableFromXmlString(queryResult, null);
        return BaseInfo;
    }
    public static void main(String[] args){
        NmaCollectorWmiDO wmiDeal = new NmaCollectorWmiDO("203.0.113.33", 6320);
        String resultData = "";
        boolean ret = false;
        ret = wmiDeal.openSession();
        String vbsFileName = "hostresource.vbs";
        String host = "127.0.0.1";
        long time = 10000;
        resultData = wmiDeal.getResultData(vbsFileName, host, null, time);
        wmiDeal.closeSession();
        System.out.println(resultData);
    }

}
