/*
 * Collects a device's route table by running netstat over SSH and publishes each parsed line as a
 * REC-numbered record in msg. doWatch opens the session, lets loadSshRouteTable run the command
 * and then closes the session. It fills msg and sets STATE to IS, or it leaves a timeout DESCRIBE
 * when no line could be parsed.
 */
package com.lanrolin.nma.collector.adapter.imon.device.devroute;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorSoftwareSshDO;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorDevRouteSshAdapter extends NmaCollectorAdaptorBase {
	
	public NmaCollectorDevRouteSshAdapter(NmaCollectorMonitorCfg cfg){
		super(cfg);
	}
	
	private NmaCollectorSoftwareSshDO sshClient = null;
	protected void doWatch(){
		
		String host = cfgParam.getIp_addr();
		int port = cfgParam.getSsh_port();
		String username  = cfgParam.getUser_name();
		String password = cfgParam.getPassword();
		
		
		// 创建ssh client
		this.sshClient = new NmaCollectorSoftwareSshDO(host, port, username, password);
		
		if(this.sshClient.open() == false){
			this.value.put("DESCRIBE", "fail to open ssh("+host+":"+port+")");
			return;
		}
		
		Hashtable routes = loadSshRouteTable();
		this.sshClient.close();
		// loadSshRouteTable never returns null. An empty map covers both missing output and output
		// with no usable line.
		if(routes.size() <= 0){
			this.log.debug("query device route("+host+") failed!");
			this.value.put("DESCRIBE", "The SSH request might have timed out");
			return ;
		}
		int i=1;
		for (Iterator iter = routes.keySet().iterator(); iter.hasNext();) {
			String key = iter.next().toString();
			Hashtable rec = (Hashtable)routes.get(key);
			this.msg.put("REC"+i, rec);
			i++;
		}
		this.value.put("STATE", "IS");
	}
	
	
	private Hashtable loadSshRouteTable() {
		Hashtable routes = new Hashtable();
		
		String rsp = this.sshClient.execCmd("/bin/netstat -route ");
		if(rsp == null || rsp.length() <=0){
			return routes;
		}
		
	    String[] rows = rsp.split("\r\n");
	    int n = 1;
	    // Starts at index 2 to skip the first two lines. Rows are split on CRLF only.
	    for(int i=2;i<rows.length;i++){
	    	// Runs of spaces collapse to one, so each column gives one field. A row that starts
	    	// with spaces gets an empty first field, which shifts its values by one.
	    	rows[i] = rows[i].replaceAll("  *", " ");
	    	String[] fields = rows[i].split(" ");
	    	if(fields.length >= 3){
	    		Hashtable rec = new Hashtable();
	    		rec.put("VAL1", "");
	    		// For a row "dest gw mask flags", VAL2 is dest, VAL3 is gw and VAL4 is mask. Rows
	    		// with fewer than three fields are dropped and do not advance n.
	    		rec.put("VAL2", fields[0]);
	    		rec.put("VAL3", fields[1]);
	    		rec.put("VAL4", fields[2]);
	    		
	    		routes.put("REC"+n, rec);
	    		n++;
	    	}
		}
		return routes;
    }
}
