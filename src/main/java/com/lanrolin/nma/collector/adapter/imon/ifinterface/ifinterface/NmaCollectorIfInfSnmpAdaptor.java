/*
 * Supplies the interface rows for the polling base class by reading a 22-column SNMP table from
 * the configured device. Each call opens and closes its own SNMP object, so one run() opens two
 * sessions, one per poll.
 */
package com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;

public class NmaCollectorIfInfSnmpAdaptor extends NmaCollectorIfInfAdaptor
{

	private NmaCollectorSnmpDO snmpDO = null;


	public NmaCollectorIfInfSnmpAdaptor(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
		new Hashtable();
	}


	//获取接口信息 ，SNMP编程实现
	@Override
	protected String[][] getIfList()
	{
		int version = cfgParam.getSnmp_ver();
    		// Only versions 1, 2 and 3 are accepted. A failure writes DESCRIBE and returns null,
    		// which makes run() stop with no records.
    		if ( version != 1 && version != 2 && version != 3 )
    		{
	    		value.put("DESCRIBE", "SNMP version("+version+") error");
	    		return null;
	    }
		String host = cfgParam.getIp_addr();	
        int port = cfgParam.getSnmp_port();
    		if ( port <= 0 )
    		{
	    		value.put("DESCRIBE", "SNMP port("+port+") is invalid");
	    		return null;
	    }
		String community = cfgParam.getSnmp_comm();
		String cmdParamStr = cfgParam.getCmdParam();
		
		String  indexParam = "";
		indexParam = NmaCollectorCommonFun.getValueByKey(cmdParamStr, "PARAM_INDEX", ';');

		snmpDO = new NmaCollectorSnmpDO(version, host, port, community);
		if ( !snmpDO.open() )
		{
			value.put("DESCRIBE", "The SNMP request might have timed out" );
			snmpDO.close();
			return null;
		}
		
        // run() reads column indexes up to 20 from each row of this table.
        String[][] ifList=snmpDO.getTable("1.3.6.1.2.1.2.2.1", 22);
        
        snmpDO.close();

		return ifList;
	}
	
}
