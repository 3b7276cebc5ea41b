/*
 * Counts a host's processors over SNMP by reading the table under a fixed root OID and reporting
 * its row count as VAL1 of the first record. doWatch checks the version, opens a client into the
 * snmp_cl field and only then calls getProcessorNumber, which reads through that open client. The
 * finally block tries to close the client whatever happened.
 */
package com.lanrolin.nma.collector.adapter.imon.device.hardware.processor;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;

public class NmaCollectorProcessorNumberSnmpAdapter extends NmaCollectorAdaptorBase
{
	private NmaCollectorSnmpDO snmp_cl = null;

	public NmaCollectorProcessorNumberSnmpAdapter(NmaCollectorMonitorCfg req) {
		super(req);
	}

	protected void doWatch() {
		// Versions other than 1, 2 and 3 report an error with a zero RESPONSE_TIME and open no
		// connection.
		if ((this.cfgParam.getSnmp_ver() != 1) && (this.cfgParam.getSnmp_ver() != 2) && (this.cfgParam.getSnmp_ver() != 3)) {
			this.value.put("DESCRIBE", "SNMP VERION error");
			this.value.put("RESPONSE_TIME", "0");
			return;
		}

		try {
			this.snmp_cl = new NmaCollectorSnmpDO(this.cfgParam.getSnmp_ver(), this.cfgParam.getIp_addr(), this.cfgParam.getSnmp_port(), this.cfgParam.getSnmp_comm());
			if (!this.snmp_cl.open()) {
				this.log.error("Cann't create connection by SNMP protocol![RES_ID=" + this.cfgParam.getResId() + "]" + "\r,[DeviceID=" + 
					this.cfgParam.getDevice_id() + "]");
				this.snmp_cl.close();
				return;
			}
			getProcessorNumber();
		}
		catch (Exception exp) {
			System.out.println("Erorr cause:" + exp.toString());
			exp.printStackTrace();
		}
		finally {
			try {
				this.snmp_cl.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void getProcessorNumber() { String oid_root = "1.3.6.1.2.1.25.3.3.1";
		int maxTimes = 3;

		String[][] _processorNumList = this.snmp_cl.getTable(oid_root, maxTimes);
		// Three returned rows, for example, give VAL1 "3"; a null or empty table leaves STATE
		// unset.
		if ((_processorNumList != null) && (_processorNumList.length > 0)) {
			this.value.put("STATE", "IS");
			this.rec1.put("VAL1", _processorNumList.length + "");
		}
		else {
			this.log.debug("Cann't get the numbers of the Processor by snmp protocol!(" + this.cfgParam.getResId() + ")");
			this.value.put("DESCRIBE", "query fail by SNMP");
		}
	}
}
