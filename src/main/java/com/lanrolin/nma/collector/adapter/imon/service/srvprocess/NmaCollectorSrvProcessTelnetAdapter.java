/*
 * Collects process information from a Linux host over Telnet for one monitor configuration. Its
 * connection is built from the Telnet port, the credentials and three prompt strings taken from
 * the configuration. doWatch checks the monitor id, creates the NmaLinuxHostResourceTelnetAdapter
 * held in HostResource_Telnet, and calls at most one query method. Each query method fetches a
 * fresh process table from that adapter and writes results into the inherited value, msg and rec1
 * maps. The public query methods dereference HostResource_Telnet, so doWatch must have run first.
 */
package com.lanrolin.nma.collector.adapter.imon.service.srvprocess;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.resource.hostresource.NmaLinuxHostResourceTelnetAdapter;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p>Description: 服务——进程监视(系统设备应用服务)――TELNETInfo监视(Linux系统 不适合Windows操作系统)
 */
public class NmaCollectorSrvProcessTelnetAdapter extends NmaCollectorAdaptorBase 
{
    /**
     * Public and replaced on each doWatch call; it stays null until the first doWatch.
     */
    public NmaLinuxHostResourceTelnetAdapter HostResource_Telnet;

	public NmaCollectorSrvProcessTelnetAdapter(NmaCollectorMonitorCfg cfgParam) 
	{
		super(cfgParam);
	}
	
	protected void doWatch() 
	{
		//获取配置参数
		String watchItemId = cfgParam.getMonitor_id();
		// A missing or empty monitor id ends the run with only a DESCRIBE entry, before any
		// connection object is created.
		if (watchItemId == null || watchItemId.equals("")){
			log.debug("Cann't get the number of  all active Processes by Telnet Protocol!Because the Monitor Config is illegal!("+ cfgParam.getResId() + ")");
			value.put("DESCRIBE", "Monitor Config error or illegal! and MonitorId is null!");
			return;
		}
		String parameter = cfgParam.getCmdParam();
		// No key file is read here; the adapter instead receives the login, password and command
		// prompt strings from the configuration.
		HostResource_Telnet = new NmaLinuxHostResourceTelnetAdapter(cfgParam.getIp_addr(),cfgParam.getTelnet_port(),
	            cfgParam.getUser_name(),cfgParam.getPassword(),cfgParam.getTelnet_login_prmt(),cfgParam.getTelnet_passwd_prmt(),cfgParam.getTelnet_cmd_prmt());
		
		// Ids are matched by substring with PROCESS_NUMBER tested first, so an id containing both
		// markers gets the count; the other tests use the full PROCESS_STATE and PROCESS_QUERY
		// markers.
		if(watchItemId.indexOf("PROCESS_NUMBER") >= 0)
		{//system.Process.num(Integer)
		    getProcessesNumbers();
		}
		else if(watchItemId.indexOf("PROCESS_STATE") >= 0 ||  watchItemId.indexOf("PROCESS_QUERY") >=0)
		{//system.processInfo(String)
			String ProcessName = NmaCollectorCommonFun.getValueByKey(parameter, "PARAM_NAME", ';');
			String ProcessParamFilter = NmaCollectorCommonFun.getValueByKey(parameter, "PARAM_FILTER", ';');
			// No name lists every process, a name alone selects by name, and a name plus filter
			// also tests the argument field.
			if(ProcessName == null || ProcessName.equals("")){
				getAllProcessesDetailedInfo();
			}else if(ProcessParamFilter==null ||ProcessParamFilter.equals("")){
				getSingleProcessInfo(ProcessName);
			}else{
				getSingleProcessInfo(ProcessName,ProcessParamFilter);
			}	
		}else{
			value.put("DESCRIBE", "monitorid("+watchItemId+") is invalid!");
		}
	}
	
    public void getProcessesNumbers()
    {
    	// The count is the size of the detail table, so 5 entries give state 5.0 and rec1 VAL1
    	// "5".
    	Hashtable HostResource_Process = HostResource_Telnet.getProcessDetailStat();
    	// A null or empty table is treated as a failed query, so no state is set and zero is never
    	// reported as a count.
    	if(HostResource_Process ==null || HostResource_Process.size()<=0)
    	{
    		log.debug("Error!Can't get the Numbers of the active Processes by Telnet Protocol! ");
    		value.put("DESCRIBE","query fail by TELNET");
			return;
    	}
    	
    	setState(NmaCollectorCommonFun.toDoubleFromObject(HostResource_Process.size()));
		rec1.put("VAL1", String.valueOf(HostResource_Process.size()));
	}	
    
	public void getAllProcessesDetailedInfo()
	{
		Hashtable HostResource_Process=HostResource_Telnet.getProcessDetailStat();
		if(HostResource_Process ==null || HostResource_Process.size()<=0){
			log.debug("Error!Can't get the Numbers of the active Processes by Telnet Protocol! ");	
			 value.put("DESCRIBE", "query fail by TELNET");
			return;
		}

		// Each entry's fields are renamed for output: VAL2 becomes VAL11, VAL3 becomes VAL2, VAL4
		// becomes VAL3, VAL5 becomes VAL21, VAL1 is kept, and VAL4 and VAL5 are blanked.
		Iterator it=HostResource_Process.keySet().iterator();
		int recStat=1;		
		while(it.hasNext())
		{
			Hashtable  tmpStr1=new Hashtable();
			String it_key =(String)it.next();
			Hashtable detailInfo=(Hashtable)HostResource_Process.get(it_key);
			// Absent fields become empty strings because Hashtable cannot store null values.
			if(detailInfo.get("VAL1")!=null ){tmpStr1.put("VAL1",detailInfo.get("VAL1"));}else{tmpStr1.put("VAL1","");}
			if(detailInfo.get("VAL2")!=null ){ tmpStr1.put("VAL11",detailInfo.get("VAL2"));}else{tmpStr1.put("VAL11","");}
			if(detailInfo.get("VAL3")!=null ){ tmpStr1.put("VAL2",detailInfo.get("VAL3"));}else{tmpStr1.put("VAL2","");}
			if(detailInfo.get("VAL4")!=null ){ tmpStr1.put("VAL3",detailInfo.get("VAL4"));}else{tmpStr1.put("VAL3","");}
			if(detailInfo.get("VAL5")!=null ){ tmpStr1.put("VAL21",detailInfo.get("VAL5"));}else{tmpStr1.put("VAL21","");}

			tmpStr1.put("VAL4","");
			tmpStr1.put("VAL5","");
			
			// REC numbering follows Hashtable iteration order, not any sort.
			msg.put("REC" + recStat, tmpStr1);
		 	recStat++;
		}
		// recStat starts at 1 and rises once per record, so below 2 means nothing was written.
		if(recStat < 2){
			value.put("STATE","NA");
			value.put("DESCRIBE","Query failed by SSH ");
		}else{
			value.put("STATE","IS");
		}
	}
	
	public void getSingleProcessInfo(String ProcessName)
	{
		Hashtable HostResource_Process = HostResource_Telnet.getProcessDetailStat();
		if(HostResource_Process ==null || HostResource_Process.size()<=0){
			    log.debug("Error!Can't get the Numbers of the active Processes by Telnet Protocol! ");	
			    value.put("DESCRIBE","Query this Processes=["+ProcessName+"] failed by Telnet Protocol");
			    return;
		}

		Iterator it=HostResource_Process.keySet().iterator();
		int recStat=1;		
		while(it.hasNext())
		{
			Hashtable tmpStr1=new Hashtable();
			String it_key =(String)it.next();
			Hashtable detailInfo=(Hashtable)HostResource_Process.get(it_key);
			// Entries lacking VAL2 are skipped, and the rest match only when VAL2 equals the name
			// ignoring case, so "Httpd" matches "httpd".
			if(detailInfo.get("VAL2")!=null ){ //processname is not null
				String ProName = (String)detailInfo.get("VAL2");
				if(ProName.equalsIgnoreCase(ProcessName) || ProName==ProcessName){
					if(detailInfo.get("VAL1")!=null ){tmpStr1.put("VAL1",detailInfo.get("VAL1"));}else{tmpStr1.put("VAL1","");}
					if(detailInfo.get("VAL2")!=null ){ tmpStr1.put("VAL11",detailInfo.get("VAL2"));}else{tmpStr1.put("VAL11","");}
					if(detailInfo.get("VAL3")!=null ){ tmpStr1.put("VAL2",detailInfo.get("VAL3"));}else{tmpStr1.put("VAL2","");}
					if(detailInfo.get("VAL4")!=null ){ tmpStr1.put("VAL3",detailInfo.get("VAL4"));}else{tmpStr1.put("VAL3","");}
					if(detailInfo.get("VAL5")!=null ){ tmpStr1.put("VAL21",detailInfo.get("VAL5"));}else{tmpStr1.put("VAL21","");}

					tmpStr1.put("VAL4","");
					tmpStr1.put("VAL5","");
					
					// Only matches advance recStat, so REC keys stay contiguous.
					msg.put("REC" + recStat, tmpStr1);
					recStat++;		
				}
			}
		}
		// No match writes only DESCRIBE and leaves STATE unset.
		if(recStat < 2){
			 log.debug("this Processes=["+ProcessName+"] isn't exist");
			 value.put("DESCRIBE","this Processes=["+ProcessName+"] isn't exist");
		}else{
			 value.put("STATE","IS");
		}	
	}
	
	public void getSingleProcessInfo(String ProcessName,String ProcessParamFilter)
	{
		Hashtable HostResource_Process = HostResource_Telnet.getProcessDetailStat();
		if(HostResource_Process ==null || HostResource_Process.size()<=0){
			log.debug("Error!Queery this active Process ["+ProcessName+"] by Telnet Protocol! ");	
			value.put("DESCRIBE","Query this Processes=["+ProcessName+"] failed by Telnet Protocol");
			return;
		}

		Iterator it=HostResource_Process.keySet().iterator();
		int recStat=1;		
		while(it.hasNext())
		{
			Hashtable tmpStr1=new Hashtable();
			String it_key =(String)it.next();
			Hashtable detailInfo=(Hashtable)HostResource_Process.get(it_key);
			if(detailInfo.get("VAL2")!=null ){ //processname is not null
				String ProName = (String)detailInfo.get("VAL2");
				// Entries without VAL5 are skipped, because the filter is tested against that
				// field.
				if(detailInfo.get("VAL5")!=null ){ //processparamname is not null
					String ProParam = (String)detailInfo.get("VAL5");
					// The name must equal VAL2 ignoring case, and the filter must appear in VAL5
					// with matching case, so VAL5 "-jar app.jar" matches filter "app" but not
					// "APP".
					if(ProName.equalsIgnoreCase(ProcessName)){
						if(ProParam.indexOf(ProcessParamFilter) != -1){
							if(detailInfo.get("VAL1")!=null ){tmpStr1.put("VAL1",detailInfo.get("VAL1"));}else{tmpStr1.put("VAL1","");}
							if(detailInfo.get("VAL2")!=null ){ tmpStr1.put("VAL11",detailInfo.get("VAL2"));}else{tmpStr1.put("VAL11","");}
							if(detailInfo.get("VAL3")!=null ){ tmpStr1.put("VAL2",detailInfo.get("VAL3"));}else{tmpStr1.put("VAL2","");}
							if(detailInfo.get("VAL4")!=null ){ tmpStr1.put("VAL3",detailInfo.get("VAL4"));}else{tmpStr1.put("VAL3","");}
							if(detailInfo.get("VAL5")!=null ){ tmpStr1.put("VAL21",detailInfo.get("VAL5"));}else{tmpStr1.put("VAL21","");}

							tmpStr1.put("VAL4","");
							tmpStr1.put("VAL5","");
							
							msg.put("REC" + recStat, tmpStr1);
							recStat++;	
						}
					}
				}
			}
		}
		// When nothing matches, only DESCRIBE is written and STATE stays unset.
		if(recStat < 2){
			 log.debug("this Processes=["+ProcessName+"] isn't exist");
			 value.put("DESCRIBE","this Processes=["+ProcessName+"] isn't exist");
		}else{
			 value.put("STATE","IS");
		}	
	}
}
