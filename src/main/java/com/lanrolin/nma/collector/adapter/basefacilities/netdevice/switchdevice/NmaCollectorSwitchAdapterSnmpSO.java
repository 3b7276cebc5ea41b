/*
 * Collects switch data over SNMP by wrapping an `NmaCollectorSnmpDO` built from the adapter input
 * parameters. `initParameters` must succeed before the other methods can work, because only it
 * assigns the shared `snmp` field. `openSession` and `closeSession` pass through to that object,
 * and `getInfPortInfo` reads the interface table from it. The static `main` opens its own
 * `NmaCollectorSnmp`, does one single get and one table read, and prints the results.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.netdevice.switchdevice;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.snmp.NmaCollectorSnmp;

import java.util.Hashtable;

public class  NmaCollectorSwitchAdapterSnmpSO extends NmaCollectorSwitchAdapterBaseSO{
	private NmaLog4jProxy logger =  new NmaLog4jProxy(this.getClass().getName());
	protected NmaCollectorSnmpDO snmp = null;

	
	protected Hashtable getInfDeviceInfo() {
		return null;
	}

	protected Hashtable getInfPortInfo() {
		Hashtable returns;
		  // `snmp` is assigned only by `initParameters`, so this must run after that call has
		  // succeeded.
		  returns =  snmp.get1213InterfacesIfTable();
		 return returns; 

	}

	public int initParameters(NmaCollectorAdapterInputParameter inputParameter){
		int snmpVersion = -1;
		int snmpPort = -1;
        String ipAddress = null;
        String snmpCommunity = null;
        snmpVersion = NmaCollectorCommonFun
		.toIntFromObject(inputParameter.getSnmpVersion());
        // Only versions 1 and 2 are accepted; a value such as 3 returns -1 before the address or
        // port is read.
        if(snmpVersion !=1&& snmpVersion !=2){     
			logger.debug("SNMP version("+snmpVersion+") error. ");
			return -1;
		}
		ipAddress = inputParameter.getIpAddress();
		snmpPort = NmaCollectorCommonFun.toIntFromObject(inputParameter.getSnmpPort());
  		// A zero or negative port returns -2; the address and community string get no checks here.
  		if (snmpPort <= 0) {
			logger.debug("SNMP port("+snmpPort+") is invalid. ");
			return -2;
		}
		snmpCommunity = inputParameter.getSnmpCommunity();
 	    // Each successful call replaces any earlier `snmp` object and returns 1.
 	    snmp = new NmaCollectorSnmpDO(snmpVersion, ipAddress, snmpPort,snmpCommunity);
		return 1;
	}
	
 	public int openSession(){
		if(snmp !=null){
			// Maps the boolean result to 1 or -1; with no successful `initParameters`, `snmp` is
			// null and the result is -1.
			return (snmp.openSession()?1:-1);
		}else{
			return(-1);
		}
	}
	public int closeSession(){
		if(snmp !=null){
		   snmp.closeSession();
		}
		// Returns 0 whether or not a session object existed.
		return (0);
	}
	
	// 测试函数。只用于测试
	public static void main(String args[]){

		 NmaCollectorSnmp snmp = new NmaCollectorSnmp(1,"203.0.113.125",161,"public");
		 new NmaCollectorSwitchAdapterSnmpSO();
		 
		 if (snmp.open() == false) return;
         //排查是否可以获得单个数值
        
		 String returns = snmp.doSingleGetRequest("1.3.6.1.2.1.1.3.0");
		 
		 for (int i =0;i<=0;i++){
			 System.out.println("["+returns.toString()+"]");
		 } 
		 
		 System.out.println("\r\n" + "======================begin:"+
				 "\r\n");
		String table[][] = snmp.getTable("1.3.6.1.2.1.4.20.1",6);
		
		 
    
		 // The table has already been fetched, so closing before printing loses no data.
		 snmp.close();
		 //打印返回结果
		 if  ((table !=null)) {
		 for (int row=0; row < table.length; row++){ 
			 if( table[row] !=null){
				 for (int col=0; col < table[row].length; col++){
				System.out.print(table[row][col]+"\t||\t");
				
				 }
			 System.out.print("\r\n");  
			 }
		 }
		 }
		 System.out.println("\r\n" + "======================end");
		 
	}

	
}
