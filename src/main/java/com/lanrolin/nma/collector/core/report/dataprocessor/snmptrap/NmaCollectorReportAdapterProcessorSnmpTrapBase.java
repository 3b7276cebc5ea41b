/*
 * Base SNMP PDU processor for trap reporting. processTrapPdu hands the PDU to the parent's
 * handling, and reportData forwards a prepared table to the report server held as bo. Subclasses
 * override either method to change what is built or sent.
 */
package com.lanrolin.nma.collector.core.report.dataprocessor.snmptrap;

import com.lanrolin.nma.collector.common.snmp.NmaCollectorPduProcessor;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;
import com.lanrolin.nma.collector.core.report.dataprocessor.INmaCollectorReportProcessor;

import java.util.Hashtable;

import org.snmp4j.PDU;

/**
 * 描述：NmaCollectorReportAdapterProcessorSnmpTrapSample的父类，提供与NmaCollectorReportServer的具体带有报文处理逻辑的snmp上报的共同的方法<br>
 */
public class NmaCollectorReportAdapterProcessorSnmpTrapBase extends NmaCollectorPduProcessor implements INmaCollectorReportProcessor{
	/**
	 * 处理Trap PDU,默认调用父类方法
	 * @param pdu
	 * @return 0-成功.
	 */
	@Override
	protected int processTrapPdu(PDU pdu){
		//如果需要单纯打印数据，则使用父类方法
		super.processTrapPdu(pdu);
		// 0 is returned whatever the parent's processing returned.
		return 0;
	}
	
	/**
	 * 将报文上报到ReportServer，如果需要修改内容后再上报,可重新定义此方法<br>
	 * @param data
	 * @return 0-成功.
	 */
	protected int reportData(Hashtable data){
		Object bo;
		// bo comes from the inherited getBo. Anything that is not a NmaCollectorReportServer, null
		// included, is only logged and nothing is sent.
		if((bo=getBo()) instanceof NmaCollectorReportServer){
			log.debug("begin to send message["+data+"]. ");
			NmaCollectorReportServer reportServer=(NmaCollectorReportServer)bo;
			reportServer.sendMsg(data);
			log.debug("finish sending message["+data+"]. ");
		}else{
			log.error("bo["+bo+"] is not the instance of NmaCollectorReportServer! ");
		}
		// Both branches return 0, so a caller cannot tell from the result whether the data was
		// sent.
		return 0;
	}
}
