/*
 * Turns each trap PDU into one flat text string and sends it to the report server. The string goes
 * inside a nested table with a fixed message type. The parent's processTrapPdu and reportData are
 * bypassed, and the message is built and sent directly here.
 */
package com.lanrolin.nma.collector.core.report.dataprocessor.snmptrap;

import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;

import java.util.Hashtable;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/**
 * 描述：上报Trap数据的Report ADapter Processor Sample.用于设备主动通过SNMP上报性能和故障数据.<br>
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class NmaCollectorReportAdapterProcessorSnmpTrapSample extends NmaCollectorReportAdapterProcessorSnmpTrapBase{
	@Override
	protected int processTrapPdu(PDU pdu){
		//本例子中，在字符串msg中记录PDU数据,然后上报至REPORTSERVER
		PDU resultPdu=pdu;
		StringBuffer buffer=new StringBuffer();
		// The parts are joined with no separators.
		buffer.append("PDU[");
		buffer.append("pdu.getType()=["+resultPdu.getType()+"]");
		buffer.append("pdu.getRequestID()=["+resultPdu.getRequestID()+"]");
    	
    	Vector vars=resultPdu.getVariableBindings();
    	// Null bindings are skipped. For example, one binding yields
    	// PDU[pdu.getType()=[t]pdu.getRequestID()=[r]var.getOid()=[o]var.getVariable()=[v]].
    	for(int i=0;i<vars.size();i++){
    		VariableBinding var=(VariableBinding)vars.get(i);
    		if(var!=null){
    			//在StringBuffer中记录
    			buffer.append("var.getOid()=["+var.getOid().toString()+"]");
    			buffer.append("var.getVariable()=["+var.getVariable().toString()+"]");
    		}
    	}
    	buffer.append("]");
    	String msg=buffer.toString();
    	
    	//将msg上报到ReportServer
		Object bo;
		// A bo of any other type is only logged and the trap is dropped.
		if((bo=getBo()) instanceof NmaCollectorReportServer){
			Hashtable message=new Hashtable();
			message.put("msg", msg);
			NmaCollectorReportServer reportServer=(NmaCollectorReportServer)bo;
			
			String msgType="REPORT";
			Hashtable response=new Hashtable();
			response.put("msgType",msgType);
			
			// The sent table has two entries: "response" holds msgType "REPORT", and "message"
			// holds the text under key "msg".
			Hashtable insertTable=new Hashtable();
			insertTable.put("response",response);
			insertTable.put("message",message);
			
			log.debug("begin to send message["+insertTable+"]. ");
			reportServer.sendMsg(insertTable);
			log.debug("finish sending message["+insertTable+"]. ");
		}else{
			log.error("bo["+bo+"] is not the instance of NmaCollectorReportServer! ");
		}
		// 0 is returned even when nothing was sent.
		return 0;
	}
}
