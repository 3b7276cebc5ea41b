/*
 * Handles one SNMP PDU per instance on its own thread: run records that thread, then passes the
 * PDU to processPdu, which sends TRAP PDUs to processTrapPdu and only prints the type of any other
 * PDU. Subclasses change trap handling by overriding processTrapPdu.
 */
package com.lanrolin.nma.collector.common.snmp;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

public class NmaCollectorPduProcessor implements Runnable {
	
    protected NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());

    protected PDU pdu = null;
    protected Thread context = null;
    
    /**
     * Opaque object supplied by the creator; this class only stores and returns it.
     */
    private Object bo = null;
    
    public Object getBo() {
		return bo;
	}

	public void setBo(Object bo) {
		this.bo = bo;
	}

	public NmaCollectorPduProcessor(){
    	
    }
    
    public NmaCollectorPduProcessor(PDU pdu){
    	this.setPdu(pdu);
    }

    /**
     * False until run has started, then true only while that thread is still alive.
     */
    public boolean isAlive(){
    	if ((context!=null) && (context.isAlive())){
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public void run() {
    	context = Thread.currentThread();
	    if (pdu != null){
	        try{
	            this.processPdu(pdu);
	        } catch (Exception e){
	            e.printStackTrace();
	        }
	    } else {
	        log.debug("pdu is null! ");
	   }
    }

    /**
     * Returns -1 for a null PDU, -2 when processTrapPdu returns a negative value, and 0 otherwise,
     * including for non-TRAP types.
     */
    protected int processPdu(PDU pdu){
        if (pdu == null){
            return -1;
        }
        switch (pdu.getType()){
            case PDU.TRAP:{
                int ret = processTrapPdu(pdu);
                if (ret < 0) {
                    return (-2);
                }
                break;
            }
            default:{
                System.out.println("pdu.getType()=["+pdu.getType()+"]");
            }
        }
        return 0;
    }

    /**
     * Default trap handling only prints the PDU and always returns 0.
     */
    protected int processTrapPdu(PDU pdu){
        printTrapPdu(pdu);
        return 0;
    }

    protected void printTrapPdu(PDU pdu){
        System.out.println("PDU[");

        System.out.println("pdu.getType()=["+pdu.getType()+"]");
        System.out.println("pdu.getRequestID()=["+pdu.getRequestID()+"]");

        VariableBinding var = null;
        Vector vars = pdu.getVariableBindings();
        for (int i = 0; i < vars.size() ; i++){
            var = (VariableBinding)(vars.get(i));
            // Null entries are skipped rather than printed.
            if (var != null){
                System.out.println("var.getOid()=["+var.getOid().toString()+"]");
                System.out.println("var.getVariable()=["+var.getVariable().toString()+"]");
            }
        }

        System.out.println("]");
    }

	
	public PDU getPdu() {
		return pdu;
	}

	public synchronized void setPdu(PDU pdu) {
		this.pdu = pdu;
	}

}
