/*
 * Collects a device's route table over SNMP and publishes it as REC-numbered records in msg.
 * doWatch checks the version and port and opens a session. loadSnmpRouteTable reads the table
 * while the session is open, and the session is then closed. Each record is copied into msg and
 * STATE is set to IS, or a timeout DESCRIBE is left when the table is missing or empty.
 */
package com.lanrolin.nma.collector.adapter.imon.device.devroute;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorDevRouteSnmpAdapter extends NmaCollectorAdaptorBase {
	
	public NmaCollectorDevRouteSnmpAdapter(NmaCollectorMonitorCfg cfg){
		super(cfg);
	}
	
	private NmaCollectorSnmpDO snmpClient = null;
	protected void doWatch(){
		String host = cfgParam.getIp_addr();
		int port = cfgParam.getSnmp_port();
		String community = cfgParam.getSnmp_comm();
		int ver = cfgParam.getSnmp_ver();
		if((ver!=1)&&(ver!=2)&&(ver!=3)){
			this.value.put("DESCRIBE", "SNMP version("+ver+") error");
			return;
		}
		// A port of zero or below is rejected before any connection is tried.
		if(port <=0){
			this.value.put("DESCRIBE", "SNMP port("+port+") is invalid");
			return;
		}
		this.snmpClient = new NmaCollectorSnmpDO(ver, host, port, community);
		// 连接设备
		this.snmpClient.open();
		// The result of open is not checked here. loadSnmpRouteTable returns null for a session
		// that is not open, and that null takes the timeout branch below.
		Hashtable routes = loadSnmpRouteTable();
		this.snmpClient.close();
		if(routes == null || routes.size() <=0){
			this.log.debug("query device route("+host+") failed!");
			this.value.put("DESCRIBE", "The SNMP request might have timed out");
			return ;
		}
		
		int i=1;
		// Records are renumbered from 1 in Hashtable iteration order, which need not follow the
		// REC numbers the loader gave them.
		for (Iterator iter = routes.keySet().iterator(); iter.hasNext();) {
			String key = iter.next().toString();
			Hashtable rec = (Hashtable)routes.get(key);
			this.msg.put("REC"+i, rec);
			i++;
		}
		this.value.put("STATE", "IS");
	}
	
	/**
	 * Returns null without an open session, otherwise one map per table row.
	 */
	private Hashtable loadSnmpRouteTable() {
    	Hashtable routes = new Hashtable();
    	if(this.snmpClient == null ||this.snmpClient.isOpen() == false){
    		return null;
    	}
    	// 取到路由表各列
    	String[][] datas = snmpClient.getTable("1.3.6.1.2.1.4.21.1", 13);
    	for(int i=0;i<datas.length;i++){
    		Hashtable rec = new Hashtable();
    		// Of the 13 columns requested per row, indices 2, 1, 7 and 11 become VAL1 to VAL4.
    		rec.put("VAL1", NmaCollectorCommonFun.toStringFromObject(datas[i][2]));
    		rec.put("VAL2", NmaCollectorCommonFun.toStringFromObject(datas[i][1]));
    		rec.put("VAL3", NmaCollectorCommonFun.toStringFromObject(datas[i][7]));
    		rec.put("VAL4", NmaCollectorCommonFun.toStringFromObject(datas[i][11]));
    		
    		routes.put("REC"+(i+1), rec);
    	}
    	return routes;
    }
}
