/*
 * Reads one value from a device over SNMP and passes its numeric form to setState. doWatch checks
 * the version, opens a session from the monitor config, takes the OID from the PARAM_OID entry of
 * the command parameters, sends a single GET and keeps the raw reply in rec1. Each failure path
 * leaves a DESCRIBE text in value and returns early.
 */
package com.lanrolin.nma.collector.adapter.imon.custom.snmp;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Date;

public class NmaCollectorCustomSnmpAdapter extends NmaCollectorAdaptorBase {
	public NmaCollectorCustomSnmpAdapter(NmaCollectorMonitorCfg cfg) {
		super(cfg);
	}
	
	/**
	 * Replaced on each doWatch call.
	 */
	public NmaCollectorSnmpDO snmp;
	protected void doWatch(){
		double snmpVal = 0;
		String oid,cmdParam;
		String snmpValStr = null;
		// Only versions 1, 2 and 3 are accepted. This return comes before the try block, so no
		// session is created.
		if((cfgParam.getSnmp_ver()!=1)&&(cfgParam.getSnmp_ver()!=2)&&(cfgParam.getSnmp_ver()!=3)){
			value.put("RESPONSE_TIME", "0");
			value.put("COLLECT_TIME", NmaCollectorCommonFun.toStringFromDate(new Date()));
			value.put("DESCRIBE", "SNMP VERION error");
			return;
		}
		try{
			snmp = new NmaCollectorSnmpDO(cfgParam.getSnmp_ver(),
								   cfgParam.getIp_addr(),
								   cfgParam.getSnmp_port(),
								   cfgParam.getSnmp_comm());
			if(!snmp.open()){
	    		log.error("Cann't create connection by SNMP protocol!"+"[RES_ID="+
	    				cfgParam.getResId()+"]\r"+",[DeviceID="+cfgParam.getDevice_id()+"]");
	    		snmp.close();
				value.put("DESCRIBE", "SNMP VERION error");
				return;
	    	}
			cmdParam = cfgParam.getCmdParam();
			//get snmp oid
			oid = NmaCollectorCommonFun.getValueByKey(cmdParam, "PARAM_OID");
			if((oid== null)||oid.equals("")){
				log.debug("Cann' created a  new [custom snmp adpter]!"+cfgParam.getResId());
				value.put("DESCRIBE", "OID is null or is illegal");
				return;
			}
			snmpValStr = snmp.doSingleGetRequest(oid);
			// A null or empty reply counts as a timeout, so setState only ever sees a non-empty
			// string.
			if((snmpValStr==null)||(snmpValStr.equals(""))){
				log.debug("Cann't  get the information from a  new-created [custom snmp adpter]!"+cfgParam.getResId());
				value.put("DESCRIBE", "The SNMP request might have timed out");
				return;
			}
			rec1.put("VAL1", snmpValStr);
			snmpVal = NmaCollectorCommonFun.toDoubleFromObject(snmpValStr);
			this.setState(snmpVal);
		}catch(Exception er){
			 System.out.println("Erorr cause:"+er.toString());
		}finally{
			try{
				snmp.close();
			}catch(Exception ex){}
		}
	}
}
