/*
 * Listens for SNMP traps on a UDP address and hands each received PDU to a new processor object
 * running on its own thread. After open, the SNMP library calls processPdu for each incoming PDU,
 * and close releases the transport and session. The processor is chosen by class name and receives
 * the shared bo object, so both should be set before traffic arrives.
 */
package com.lanrolin.nma.collector.common.snmp;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.AbstractTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class NmaCollectorSnmpTrap implements CommandResponder{
    private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());
    
    protected Snmp snmp = null;
    
    /**
     * Must name a NmaCollectorPduProcessor subclass with a public no-argument constructor;
     * otherwise processPdu fails for every PDU and only logs it at debug level.
     */
    private String processorClassName = "com.lanrolin.nma.collector.common.snmp.NmaCollectorPduProcessor";
    
    //绑定的本地 IP 地址
    private String svrIP = "0.0.0.0";
    
    //绑定的本地 Port
    private int port = 162;

    private Object bo = null;
    
    private AbstractTransportMapping transportMapping = null;
    
    public NmaCollectorSnmpTrap() {
		super();
	}

	public NmaCollectorSnmpTrap( int port) {
		super();
		this.port = port;
	}

	//在open()函数中，完成trap接收器开启接收操作
    public synchronized void open() throws IOException {
		transportMapping = new DefaultUdpTransportMapping(new UdpAddress(this.svrIP+"/"+this.port));
	    snmp = new Snmp(transportMapping);
	    snmp.addCommandResponder(this);
		transportMapping.listen();
	}

    public synchronized void close() throws IOException {
    	// Both fields are set only by open, so close needs a prior open.
    	transportMapping.close();
    	snmp.close();
	}

    /**
     * Synchronized, so processors are created and started one at a time, but each PDU is then
     * handled in parallel on its own thread.
     */
    public synchronized void processPdu(CommandResponderEvent event) {
	    try {
	    	PDU pdu = event.getPDU();
	        // The class is loaded through the context class loader and instantiated for every PDU,
	        // so no processor state carries over between traps.
	        NmaCollectorPduProcessor pp =
	        	(NmaCollectorPduProcessor) Class.forName(this.processorClassName,
	        											 true,
	        											 Thread.currentThread().getContextClassLoader()).newInstance();
	        pp.setPdu(pdu);
	        pp.setBo(this.bo);
	        Thread thread = new Thread(pp);
	        
	        thread.start();
	    } catch (Exception ex) {
	    	log.debug("processPdu Exception: ["+ex.toString()+"]");
    	}
  }

	public boolean isListening() {
		if (transportMapping != null) {
			return transportMapping.isListening();
		} else {
			return false;
		}
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getProcessorClassName() {
		return processorClassName;
	}

	public void setProcessorClassName(String processorClassName) {
		if ((processorClassName!=null) && (!processorClassName.equals(""))) {
			this.processorClassName = processorClassName;
		}
	}

	public String getSvrIP() {
		return svrIP;
	}

	public void setSvrIP(String svrIP) {
		if ((svrIP!=null) && (!svrIP.equals(""))) {
			this.svrIP = svrIP;
		}
	}

	public static void main(String[] args) {
		
		NmaCollectorSnmpTrap trap = new NmaCollectorSnmpTrap();
	    try {
			trap.open();
			System.out.println("trap open");
			// Sleeps 100000000 ms, about 27.8 hours, while the default processor prints incoming
			// traps.
			Thread.sleep(100000000);
			trap.close();
			System.out.println("trap close");
	    } catch (IOException e) {
	      System.err.println("Error while trying to send request: " + e.getMessage());
	      e.printStackTrace();
	    } catch (InterruptedException e) {
			e.printStackTrace();
	    }
	}

	public Object getBo() {
		return bo;
	}

	public void setBo(Object bo) {
		this.bo = bo;
	}
	
}
