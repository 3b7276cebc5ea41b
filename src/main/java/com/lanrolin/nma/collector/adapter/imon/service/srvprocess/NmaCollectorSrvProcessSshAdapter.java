/*
 * Collects process information from a Linux host over SSH for one monitor configuration. doWatch
 * checks the monitor id and reads the command parameters and key file name. It then builds a
 * NmaLinuxHostResourceSSHAdapter into sshHostResource and calls at most one of the count,
 * list-all, by-name or by-name-and-filter methods. Each of those methods fetches a fresh process
 * table from that adapter and writes into the inherited value, msg and rec1 maps. The public query
 * methods dereference sshHostResource, so doWatch must have run first.
 */
package com.lanrolin.nma.collector.adapter.imon.service.srvprocess;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.resource.hostresource.NmaLinuxHostResourceSSHAdapter;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p>Title: NmaCollectorSrvProcessSshAdapter</p>
 * <p>Description: 服务——进程监视(系统设备应用服务)――SSHInfo监视(Linux系统 不适合Windows操作系统)
 */
public class NmaCollectorSrvProcessSshAdapter extends NmaCollectorAdaptorBase {
	/**
	 * Created anew on every doWatch call and read by all four query methods; it is null until the
	 * first doWatch.
	 */
	private NmaLinuxHostResourceSSHAdapter sshHostResource;
	public NmaCollectorSrvProcessSshAdapter(NmaCollectorMonitorCfg cfgParam) {
		super(cfgParam);
	}
	protected void doWatch() {
		String watchItemId = cfgParam.getMonitor_id();
		// A missing or empty monitor id ends the run with only a DESCRIBE entry, before any
		// connection object is built.
		if (watchItemId == null || watchItemId.equals("")){
			log.debug("Cann't get the number of  all active Processes by SSH Protocol!Because the Monitor Config is illegal!("+ cfgParam.getResId() + ")");
			value.put("DESCRIBE", "Monitor Config error or illegal! and MonitorId is null!");
			return;
		}
		// Settings are read from this string with ';' passed to getValueByKey, and only by the
		// state and query branch.
		String parameter = cfgParam.getCmdParam();
		//get parameter: sshLoginKeyFileName
		Hashtable monitor = cfgParam.getMonitor();
		// The key file name comes from a different place than the command parameters: the PARAM
		// string inside the monitor's PARAM table, so the monitor table must contain that nested
		// table.
		Hashtable PARAM  = (Hashtable)monitor.get("PARAM");
		String param = (String)PARAM.get("PARAM");		
		String sshLoginKeyFileName =NmaCollectorCommonFun.getValueByKey(param,"sshLoginKeyFileName");
		//create sshAdapter 
		sshHostResource = new NmaLinuxHostResourceSSHAdapter(cfgParam.getIp_addr(),cfgParam.getSsh_port(),
				            cfgParam.getUser_name(),cfgParam.getPassword(),sshLoginKeyFileName);
		Hashtable monitorCfg = new Hashtable();
		// Matching is by substring and PROCESS_NUMBER is tested first, so an id holding both
		// markers gets the count. The next test looks only for OCESS_STATE or OCESS_QUERY, so any
		// id containing PROCESS_STATE or PROCESS_QUERY lands there.
		if(watchItemId.indexOf("PROCESS_NUMBER") >= 0)
		{//system.Process.num(Integer)
		    getProcessesNumbers();
		}
		else if(watchItemId.indexOf("OCESS_STATE") >= 0 ||  watchItemId.indexOf("OCESS_QUERY") >=0)
		{//system.processInfo(String)
			String ProcessName = NmaCollectorCommonFun.getValueByKey(parameter, "PARAM_NAME", ';');
			String ProcessParamFilter = NmaCollectorCommonFun.getValueByKey(parameter, "PARAM_FILTER", ';');
			// With no name, every process is listed; a name alone selects by name; a name plus
			// filter also tests the argument field.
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
	/**
	 * 获取进程总数
	 */
	public void getProcessesNumbers()
	{
		Hashtable HostResource_Process;
		// The count is the number of entries in the adapter's detail table, so a table of 3
		// processes gives state 3.0 and rec1 VAL1 "3".
		HostResource_Process = sshHostResource.getProcessDetailStat();
		// A null or empty table is treated as a failed query: only DESCRIBE is written and no
		// state is set, so zero is never reported as a count.
		if(HostResource_Process ==null || HostResource_Process.size()<=0){
			log.debug("Error!Can't get the Numbers of the active Processes by SSH Protocol! ");	
			 value.put("DESCRIBE", "query this process fail by SSH !");
			return;
		}
		setState(NmaCollectorCommonFun.toDoubleFromObject(HostResource_Process.size()));
		rec1.put("VAL1", String.valueOf(HostResource_Process.size()));
	}
	/**
	 * 获取进程明细信息
	 */
	public void getAllProcessesDetailedInfo()
	{
		Hashtable HostResource_Process=sshHostResource.getProcessDetailStat();
		if(HostResource_Process ==null || HostResource_Process.size()<=0){
			log.debug("Error!Can't get the Numbers of the active Processes by SSH Protocol! ");	
			 value.put("DESCRIBE", "query this process fail by SSH !");
			return;
		}

		// Each entry is itself a table whose fields are renamed for output: VAL1 stays VAL1, VAL2
		// becomes VAL11, VAL3 becomes VAL2, VAL4 becomes VAL3 and VAL5 becomes VAL21, while VAL4
		// and VAL5 are left blank.
		Iterator it=HostResource_Process.keySet().iterator();
		int recStat=1;		
		while(it.hasNext())
		{
			Hashtable  tmpStr1=new Hashtable();
			String it_key =(String)it.next();
			Hashtable detailInfo=(Hashtable)HostResource_Process.get(it_key);
			// A missing field is stored as an empty string because Hashtable rejects null values,
			// so every record carries all seven keys.
			if(detailInfo.get("VAL1")!=null ){tmpStr1.put("VAL1",detailInfo.get("VAL1"));}else{tmpStr1.put("VAL1","");}
			if(detailInfo.get("VAL2")!=null ){ tmpStr1.put("VAL11",detailInfo.get("VAL2"));}else{tmpStr1.put("VAL11","");}
			if(detailInfo.get("VAL3")!=null ){ tmpStr1.put("VAL2",detailInfo.get("VAL3"));}else{tmpStr1.put("VAL2","");}
			if(detailInfo.get("VAL4")!=null ){ tmpStr1.put("VAL3",detailInfo.get("VAL4"));}else{tmpStr1.put("VAL3","");}
			if(detailInfo.get("VAL5")!=null ){ tmpStr1.put("VAL21",detailInfo.get("VAL5"));}else{tmpStr1.put("VAL21","");}
			tmpStr1.put("VAL4","");
			tmpStr1.put("VAL5","");
			
			// Records are numbered REC1, REC2 and on in Hashtable iteration order, which follows
			// no sort by key or process.
			msg.put("REC" + recStat, tmpStr1);
		 	recStat++;
		}
		// recStat starts at 1 and rises after each record, so a value below 2 means no record was
		// written.
		if(recStat < 2){
			value.put("STATE","NA");
			value.put("DESCRIBE","Query failed by SSH ");
		}else{
			value.put("STATE","IS");
		}
	}
	/**
	 * 获取进程状态
	 * @param ProcessName
	 */
	public void getSingleProcessInfo(String ProcessName)
	{
        // Keeps only entries whose VAL2 equals the requested name ignoring case, so "SSHD" matches
        // "sshd" but "ssh" does not.
        Hashtable HostResource_Process=sshHostResource.getProcessDetailStat();
		if(HostResource_Process ==null || HostResource_Process.size()<=0){
			log.debug("Error!Can't get the Numbers of the active Processes by SSH Protocol! ");	
			 value.put("DESCRIBE", "Query this Processes=["+ProcessName+"] failed by SSH Protocol");
			return;
		}

		Iterator it=HostResource_Process.keySet().iterator();
		int recStat=1;		
		while(it.hasNext())
		{
			Hashtable tmpStr1=new Hashtable();
			String it_key =(String)it.next();
			Hashtable detailInfo=(Hashtable)HostResource_Process.get(it_key);
			
			// Entries without VAL2 cannot be compared and are skipped.
			if(detailInfo.get("VAL2")!=null ){ //processname is not null
				String ProName = (String)detailInfo.get("VAL2");
				if(ProName.equalsIgnoreCase(ProcessName) || ProName==ProcessName){//processname == ProcessName
					if(detailInfo.get("VAL1")!=null ){tmpStr1.put("VAL1",detailInfo.get("VAL1"));}else{tmpStr1.put("VAL1","");}
					if(detailInfo.get("VAL2")!=null ){ tmpStr1.put("VAL11",detailInfo.get("VAL2"));}else{tmpStr1.put("VAL11","");}
					if(detailInfo.get("VAL3")!=null ){ tmpStr1.put("VAL2",detailInfo.get("VAL3"));}else{tmpStr1.put("VAL2","");}
					if(detailInfo.get("VAL4")!=null ){ tmpStr1.put("VAL3",detailInfo.get("VAL4"));}else{tmpStr1.put("VAL3","");}
					if(detailInfo.get("VAL5")!=null ){ tmpStr1.put("VAL21",detailInfo.get("VAL5"));}else{tmpStr1.put("VAL21","");}
					tmpStr1.put("VAL4","");
					tmpStr1.put("VAL5","");
					
					// Numbering counts only matches, so REC keys stay contiguous even when
					// non-matching entries lie between them.
					msg.put("REC" + recStat, tmpStr1);
					recStat++;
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

	/**
	 * Works like the name-only lookup, but an entry must also carry VAL5, and that field must pass
	 * the filter test below.
	 */
	public void getSingleProcessInfo(String ProcessName,String ProcessParamFilter)
	{
        Hashtable HostResource_Process=sshHostResource.getProcessDetailStat();
		if(HostResource_Process ==null || HostResource_Process.size()<=0){
			 log.debug("Error!Queery this active Process ["+ProcessName+"] by SSH Protocol! ");	
			 value.put("DESCRIBE", "Query this Processes=["+ProcessName+"] failed by SSH Protocol");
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
				if(detailInfo.get("VAL5")!=null ){ //processparamname is not null
					String ProParam = (String)detailInfo.get("VAL5");
					if((ProName.equalsIgnoreCase(ProcessName) || ProName==ProcessName)){//processname ==ProcessName and processparamname ==ProcessParamFilter
						// The filter matches as a case-sensitive substring of VAL5 or as all of
						// VAL5 ignoring case. With VAL5 "-jar app.jar", filter "app" matches
						// through indexOf, while "-JAR APP.JAR" matches only through
						// equalsIgnoreCase.
						if(ProParam.indexOf(ProcessParamFilter) != -1 || ProParam==ProcessParamFilter || ProParam.equalsIgnoreCase(ProcessParamFilter))
						{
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
		// No match writes only DESCRIBE, leaving STATE unset.
		if(recStat < 2){
			 log.debug("this Processes=["+ProcessName+"] isn't exist");
			 value.put("DESCRIBE","this Processes=["+ProcessName+"] isn't exist");
		}else{
			 value.put("STATE","IS");
		}
	}
}
