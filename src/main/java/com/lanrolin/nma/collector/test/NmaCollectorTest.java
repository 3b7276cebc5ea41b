/*
 * Starts the configuration manager on deploy/xml under the working directory, reads an SNMP sample
 * XML into a Hashtable, and runs a monitor query for each top-level entry whose value is itself a
 * Hashtable. queryAndLogRecords sends that entry through NmaCollectorQuery, then walks the reply
 * down the levels message, agent, table and record, logging array-valued fields line by line under
 * a running record number.
 */
package com.lanrolin.nma.collector.test;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;
import com.lanrolin.nma.collector.core.query.NmaCollectorQuery;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Module Name:Lcp
  *  Function Description.
  *  Collect the Snmp
 */

public class NmaCollectorTest {
	
	public static void main(String [] args){
        String usrDir = System.getProperty("user.dir");
    	
		String deployXML = usrDir + "/deploy/xml/"; 
 	    NmaCollectorConfigManageServer cfgMgr = new NmaCollectorConfigManageServer();
 	    cfgMgr.setConfigRootPath(deployXML);
 	    cfgMgr.start();

 	    String snmpSampleFile = "deploy/example/snmp/AdapterInputSnmpSample.xml";
		
        Hashtable snmpQueryTables = NmaCollectorCommonFun.toHashTableFromXmlFile(snmpSampleFile, "");
        
        for (Enumeration e =  snmpQueryTables.keys();e.hasMoreElements();) {
        	String key = (String)e.nextElement();  
        	// Entries whose value is not a Hashtable are skipped.
        	if (snmpQueryTables.get(key) instanceof java.util.Hashtable) {        		
        		queryAndLogRecords(key,  snmpQueryTables, deployXML);
        	}
        }//for
        
	}//main()
	
	private static void queryAndLogRecords(String id, Hashtable snmpQueryTables, String conf_dir) {
		NmaLog4jProxy logger = new NmaLog4jProxy("com.lanrolin.nma.collector.testNmaCollectorTest");
        Hashtable ht_actionParm = new Hashtable();
        // The action parameters hold only this one entry, under its original key, so each query
        // runs on its own.
        ht_actionParm.put(id, snmpQueryTables.get(id));

        NmaCollectorQuery o = new NmaCollectorQuery(null, conf_dir);
        
        Hashtable responseObj = o.doOperation("CMD_MONITOR_QUERY", ht_actionParm);
        
        logger.info(id+":"+"response="+responseObj.get("response"));
        // With no "message" in the reply only the response is logged.
        if(responseObj.get("message")==null) return;
        Hashtable htMsg = (Hashtable)responseObj.get("message");
        logger.info(id+":"+"message="+htMsg);
        int iRec = 1;
        
        for(Object rspAgentName: (htMsg).keySet()) {
        	
            // At every level, values that are not Hashtables are skipped.
            if(!(htMsg.get(rspAgentName) instanceof Hashtable)) continue;
            
            Hashtable htAgent = (Hashtable)htMsg.get(rspAgentName);

            for(Object tname :  htAgent.keySet()) {
            	if(!(htAgent.get(tname) instanceof Hashtable)) continue;

                Hashtable htTable = (Hashtable)htAgent.get(tname);

                for (Object rname: (htTable).keySet()){

                	if(!(htTable.get(rname) instanceof Hashtable)) continue;
                    Hashtable htRecord = (Hashtable)htTable.get(rname);
                    Hashtable htRec = new Hashtable();
                    // iRec rises once per record, and each array branch first steps it back so its
                    // lines carry the current record's number. For a String[] field in the first
                    // record, iRec goes from 1 to 2 here, back to 1, logs REC1, then returns to 2.
                    iRec++;
                    for (Object fname: (htRecord).keySet()){                    	
                    	if(htRecord.get(fname) instanceof String) {
                    		htRec.put(fname,htRecord.get(fname));                    		
                    	}
                    	else if(htRecord.get(fname) instanceof String[])  {
                    		String[] arrJz = (String[]) htRecord.get(fname);
                    		iRec--;
                    	    StringBuffer sb = new StringBuffer();  
                    	    sb.delete(0,sb.length());  
                    	    for(int i=0;i<arrJz.length;i++){
                    	        // Each element is preceded by a tab, so {"a","b"} becomes
                    	        // "\ta\tb".
                    	        sb.append("\t");
                    	        sb.append(arrJz[i]);
                    	    } 
                            logger.info(id+":REC"+iRec+":"+'\n'+sb.toString());                    		
                    		iRec++;
                    	}
                    	else if(htRecord.get(fname) instanceof Hashtable)  {
                            // Hashtable fields are logged whole, using the counter as it stands.
                            logger.info(id+":REC"+iRec+":"+htRecord.get(fname));                    		
                    	}
                    	else if(htRecord.get(fname) instanceof String[][])  {
                    		String[][] arrJzz = (String[][]) htRecord.get(fname);
                    		iRec--;
                    		int iStart = 1;                    		
                    		// With more than one row the counter steps back once more and row 0 is
                    		// logged too; with a single row the loop starts past it and nothing is
                    		// logged. Three rows in the first record: iRec goes 2, 1, 0, logs
                    		// REC0, REC1, REC2 and ends at 3.
                    		if(arrJzz.length > 1){
                    			iRec--;
                    			iStart = 0;
                    		}                    		                    		
                    		for (int j =iStart; j < arrJzz.length; j++) {
                    			String[] arrJz = arrJzz[j];
                        	    StringBuffer sb = new StringBuffer();  
                        	    sb.delete(0,sb.length());  
                        	    for(int i=0;i<arrJz.length;i++){
                        	        sb.append("\t");
                        	        sb.append(arrJz[i]);
                        	    } 
                                logger.info(id+":REC"+iRec+":"+'\n'+sb.toString());                    		
                        		iRec++;
                    		}
                    	}

                    }
                }
            }
        } 
	}
}
