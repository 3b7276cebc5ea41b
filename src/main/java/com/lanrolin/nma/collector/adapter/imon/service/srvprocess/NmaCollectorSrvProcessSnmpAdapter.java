/*
 * Collects process information from a remote host over SNMP for one monitor run. doWatch checks
 * the monitor id and SNMP version from cfgParam, opens snmpConnection, and then either reads the
 * process count or builds per-process records through queryProcessInfo. Process records merge two
 * reads by PID: a descriptive table (name, path, type, status) and a timed pair of usage samples
 * that give a CPU share and memory. snmpConnection is set in doWatch and read by the query
 * methods, so they work only while doWatch holds it open. Results and failure texts go into the
 * inherited value, msg and rec1 maps.
 */
package com.lanrolin.nma.collector.adapter.imon.service.srvprocess;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class NmaCollectorSrvProcessSnmpAdapter extends NmaCollectorAdaptorBase
{
	/**
	 * Delay in milliseconds between the first per-process usage sample and the later reads;
	 * getAllProcessUsedCPUandMemoryInfo sets it to 1000 just before its sleep.
	 */
	private long terminateTime;
	/**
	 * Created and opened anew on each doWatch call and closed in its finally block; the query
	 * methods read it and assume it is open.
	 */
	private NmaCollectorSnmpDO snmpConnection;
	
	public NmaCollectorSrvProcessSnmpAdapter( NmaCollectorMonitorCfg monitorCfg)
	{
		super(monitorCfg);
	}
	
	/**
	 * Every early exit leaves a DESCRIBE text in value instead of throwing. The monitor id is
	 * matched by substring, so an id containing PROCESS_NUMBER is handled as a count even if it
	 * also contains PROCESS_STATE.
	 */
	@Override
	protected void doWatch()
	{
		String subMonitorId = cfgParam.getMonitor_id();
		if ( subMonitorId == null || subMonitorId.equals("") )
		{
			log.debug("Cann't get the number of Process!("+cfgParam.getResId()+") at machine : " + cfgParam.getIp_addr());
			this.value.put("DESCRIBE","monitor config error");
			return;
		}
		// Only versions 1, 2 and 3 get past here; any other number is reported before a connection
		// is tried.
		if ( cfgParam.getSnmp_ver() != 1 && cfgParam.getSnmp_ver() != 2 && cfgParam.getSnmp_ver() != 3 )
		{
			this.value.put("DESCRIBE","SNMP version("+cfgParam.getSnmp_ver()+") error");
			return;
		}
		try
		{
			snmpConnection = new NmaCollectorSnmpDO(cfgParam.getSnmp_ver(),cfgParam.getIp_addr(), cfgParam.getSnmp_port(), cfgParam.getSnmp_comm());
			if ( snmpConnection.open() ==false)
			{
				this.log.debug("Cann't create connection by SNMP protocol![RES_ID="+cfgParam.getResId()+"]\r,[DeviceID="+cfgParam.getDevice_id()+"]");
				this.value.put("DESCRIBE","SNMP version("+cfgParam.getSnmp_ver()+") error");
				return;
			}
			if ( subMonitorId.indexOf("PROCESS_NUMBER") >= 0 )
			{
				String processNumbers = this.getProcessesNumbers();
				if (processNumbers == null || processNumbers.equals("")){
					log.debug("Cann't get the number of  all Processes!"+this.cfgParam.getResId()+"by snmp("+this.cfgParam.getResId()+")at machine : " + this.cfgParam.getIp_addr());
					this.value.put("DESCRIBE","Query fail by SNMP");
					return;
				}
				// The count text is parsed to a double for the state, and the raw text is also
				// kept as VAL1 in rec1.
				this.setState(NmaCollectorCommonFun.toDoubleFromObject(processNumbers));
				this.rec1.put("VAL1",processNumbers+"");
			}
			else if ( subMonitorId.indexOf("PROCESS_STATE")>=0 || subMonitorId.indexOf("PROCESS_QUERY")>=0){
				this.queryProcessInfo();
			}	
			else {
				this.value.put("DESCRIBE","monitor config error");
			}			
		}catch (Exception e){
			// Any exception from the connection or the queries ends here and records a generic
			// failure text.
			this.log.debug("Query process information by SNMP failed!("+cfgParam.getResId()+") at machine : " + cfgParam.getIp_addr() + " : " + e);
			this.value.put("DESCRIBE","Query fail by SNMP");
		}finally{
			// close also runs after the early returns inside try; any exception it throws is
			// ignored, so it cannot replace the outcome already recorded.
			try {
				snmpConnection.close();
			} catch (Exception e) {
			}
		}
		return;
		
	}
	
	/**
	 * Picks one of three queries from cmdParam. With no PARAM_NAME it lists every process. With
	 * PARAM_NAME and PARAM_FILTER it lists processes of that name whose argument text contains the
	 * filter. With PARAM_NAME alone it lists every process of that name. STATE becomes IS only
	 * when records are found.
	 */
	private void queryProcessInfo(){
		Hashtable processInfo = new Hashtable();
		Hashtable recHash;
		String cmdParamInfo = cfgParam.getCmdParam();
		String processName = NmaCollectorCommonFun.getValueByKey(cmdParamInfo, "PARAM_NAME", ';');
		String filterString = NmaCollectorCommonFun.getValueByKey(cmdParamInfo, "PARAM_FILTER", ';');
		//如果仅仅查询所有的进程详细信息
		if ( processName ==null || processName.equals(""))
		{
			recHash = getAllProcessesDetailedInfo();
			if ( recHash ==null || recHash.size()<=0)
			{
				this.log.debug("Query all  active process("+this.cfgParam.getResId()+") failed!");
				this.value.put("DESCRIBE","Query fail by SNMP");
				return;
			}
			this.value.put("STATE","IS");
			// i numbers the records in the Hashtable's iteration order, so REC numbering need not
			// follow PID order.
			int i=0;
			for ( Iterator it = recHash.keySet().iterator();it.hasNext();){
				String processID = (String)it.next();
				processInfo =(Hashtable) recHash.get(processID);
				i++;
				this.msg.put("REC"+i, processInfo);
			}
		}
		//如果仅仅知道进程名字，查询此进程的详细信息
		//查询特定的进程且给出的过滤器条件包含 PARAM_FILTER
		else if ( filterString != null && !filterString.equals("")){
			recHash = getSingleProcessInfo( processName, filterString);
			if ( recHash != null && recHash.size()>0){
				this.value.put("STATE","IS");
				for ( Iterator it = recHash.keySet().iterator();it.hasNext();){
					String subRecName = (String)it.next();
					processInfo = (Hashtable)recHash.get(subRecName);
					// Each match is written to REC1, so when several match, only the last one
					// iterated stays in msg.
					this.msg.put("REC1",processInfo);
				}
			}else{
				// No DESCRIBE is set here because the failure paths of getSingleProcessInfo and
				// getAllProcessesDetailedInfo have already set one.
				this.log.debug("cann't get this process's ["+processName+"]information!even though it had given it's [processName]and its [filterString]!("+this.cfgParam.getResId()+")");
			}
		} else {
			recHash = getSingleProcessInfo(processName);
			if ( recHash != null && recHash.size()>0){
				this.value.put("STATE","IS");
				int i=0;
				for ( Iterator it = recHash.keySet().iterator();it.hasNext();){
					String subRecName = (String)it.next();
					processInfo = (Hashtable)recHash.get(subRecName);
					i++;
					this.msg.put("REC"+i, processInfo);
				}
			}else{
				this.log.debug("cann't get this process's +("+processName+")information!even though it had given it's [processName]!("+this.cfgParam.getResId()+")");
				this.value.put("DESCRIBE","Query fail by SNMP");
			}			
		}
	}
	
	/**
	 * return all active processes info 's number
	 * */
	public String getProcessesNumbers()
	{
		// A single SNMP get of a scalar value; a null or empty reply is treated as failure and
		// turned into an empty string.
		String processNumber = snmpConnection.doSingleGetRequest("1.3.6.1.2.1.25.1.6.0");
		if ( processNumber == null || processNumber.equals(""))
		{
			this.log.debug("Can't get the Numbers of  all active Processes by snmp protocol!");
			this.value.put("DESCRIBE","Query fail by SNMP");
			return "";
		}
		return processNumber;
	}
	
	/**
	 * return all active info
	 * */
	public Hashtable getAllProcessesDescribInfo()
	{
		try{
			// Rows are read by column index. Column 1 is the PID, 2 the name, 4 the path, 5 the
			// text appended after the path, 6 the type code and 7 the status code. Column 3 is not
			// read.
			String[][] snmpValue = snmpConnection.getTable("1.3.6.1.2.1.25.4.2.1",7);
			if ( snmpValue ==null || snmpValue.length <=0)
			{
				this.log.debug("Error!Cann't get all  processes's described information by snmp!("+this.cfgParam.getResId()+")");
				this.value.put("DESCRIBE","Query fail by SNMP");
				return null;
			}
			Hashtable clientRec = new Hashtable();
			Hashtable recHash;
			String processID, processName, runPathSub, processTypeVal, processStateVal;
			//路径、类型和状态未取到时沿用上一条记录的值
			String runPath = "";
			String processType = "";
			String processState = "";
			//处理snmp所得的所有进程的原始记录
			for ( int k=0; k<snmpValue.length;k++)
			{
				recHash = new Hashtable();
				// Rows without a PID, name, type or status are skipped entirely and never appear
				// in the result.
				if ( snmpValue[k][1] == null || snmpValue[k][1].equals(""))
				{
					continue;
				}
				processID = snmpValue[k][1];
				if ( snmpValue[k][2] == null || snmpValue[k][2].equals(""))
				{
					continue;
				}
				processName = snmpValue[k][2];
				
				if ( snmpValue[k][4] != null )
				{
					runPath = snmpValue[k][4];
				}
				// A directory ending in a backslash gets the process name appended. For example,
				// path C:\Windows\ with name svchost.exe and column 5 -k netsvcs gives
				// C:\Windows\svchost.exe -k netsvcs.
				if ( runPath.endsWith("\\")){
					runPath =runPath+processName;
				}
				if ( snmpValue[k][5] != null )
				{
					runPathSub = snmpValue[k][5];
					runPath = runPath+" "+runPathSub;
				}
				if ( snmpValue[k][6] == null || snmpValue[k][6].equals(""))
				{
					continue;
				}
				processTypeVal = snmpValue[k][6];
				
				if ( snmpValue[k][7] == null || snmpValue[k][7].equals(""))
				{
					continue;
				}
				processStateVal = snmpValue[k][7];	
				
				if ( processTypeVal == null || processStateVal ==null )
				{
					continue;
				}
				// A type code other than 1 to 4 leaves processType as it was for the previous row,
				// and the status mapping below does the same for processState.
				if ( processTypeVal.equals("4"))
				{
					processType = "application";
				}
				if ( processTypeVal.equals("3"))
				{
					processType = "deviceDriver";
				}
				if ( processTypeVal.equals("2"))
				{
					processType = "operatingSystem";
				}
				if ( processTypeVal.equals("1"))
				{
					processType = "unknown";
				}
				if ( processStateVal.equals("4"))
				{
					processState = "invalid";
				}
				if ( processStateVal.equals("3"))
				{
					processState = "notRunnable";
				}
				if ( processStateVal.equals("2"))
				{
					processState = "runnable";
				}
				if ( processStateVal.equals("1"))
				{
					processState = "running";
				}
				
				recHash.put("PID", processID);
				recHash.put("processName", processName);
				recHash.put("runPath", runPath);
				recHash.put("Type", processType);
				recHash.put("Status", processState);
				// Records are keyed by PID, so a repeated PID keeps only the last row.
				clientRec.put(processID, recHash);
			}
			return clientRec;
		}
		catch(Exception e)
		{
			// Any exception yields null, which getAllProcessesDetailedInfo treats as failure.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * return cpu info of all active processes
	 * */
	public Hashtable getAllProcessUsedCPUandMemoryInfo()
	{
		// First usage sample. Column 0 is the row id, whose last dot-separated part serves as the
		// PID; column 1 is a CPU counter and column 2 is memory.
		String[][] processUsedCPUTime1 = snmpConnection.getTable("1.3.6.1.2.1.25.5.1.1",3);
		if ( processUsedCPUTime1 == null ||processUsedCPUTime1.length<=0)
		{
			this.log.debug("Cann't get every process's detailed usage about cpu and memory at the first time!("+this.cfgParam.getResId()+")");
			this.value.put("DESCRIBE","Query fail by SNMP");
			return null;
		}
		// The sleep separates the two usage samples. The system-wide table read in between is
		// summed over its column 2.
		setTerminateTime(1000);
		try {
			Thread.sleep(getTerminateTime());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String[][] sysTotalCPUTime1 = snmpConnection.getTable("1.3.6.1.2.1.25.3.3.1",3);
		if ( sysTotalCPUTime1 == null ||sysTotalCPUTime1.length <=0 )
		{
			this.log.debug("Cann't get the cpu's total usage by snmp protocol!");
			this.value.put("DESCRIBE","Query fail by SNMP");
			return null;
		}
		int totalCPUUsed = 0;
		// Rows with an empty column 2 are skipped from the sum but still count in the row total
		// that later divides it.
		for ( int m=0; m<sysTotalCPUTime1.length; m++ )
		{
			if ( sysTotalCPUTime1[m][2] == null  || sysTotalCPUTime1[m][2].equals("")){
				continue;
			}
			totalCPUUsed = totalCPUUsed+NmaCollectorCommonFun.toIntFromObject(sysTotalCPUTime1[m][2]);
		}
		

		// Second sample. Each row's counter minus the first sample's counter for the same full row
		// id is the time that process used during the interval.
		String[][] processUsedCPUTime2 = snmpConnection.getTable("1.3.6.1.2.1.25.5.1.1",3);
		if ( processUsedCPUTime2 == null ||processUsedCPUTime2.length<=0)
		{
			this.log.debug("Cann't get every process's detailed usage about cpu and memory at the second time!");
			this.value.put("DESCRIBE","Query fail by SNMP");
			return null;
		}
		Hashtable switchRec;
		Hashtable result = new Hashtable();
		// totalDiff sums every process's interval time and is the denominator of each process's
		// share.
		int totalDiff = 0;
		for ( int i=0; i<processUsedCPUTime2.length; i++ )
		{
			switchRec = new Hashtable();
			int subTime = 0;
			boolean isExistFlag = false;
			String fullID = processUsedCPUTime2[i][0];
			String subID = processUsedCPUTime2[i][0].substring(processUsedCPUTime2[i][0].lastIndexOf('.')+1);
			// Linear search of the first sample. A process that appears only in the second sample
			// is charged its whole counter value.
			for ( int j=0; j<processUsedCPUTime1.length;j++ )
			{
				if ( fullID == processUsedCPUTime1[j][0] ||fullID.equals(processUsedCPUTime1[j][0]))
				{
					subTime = NmaCollectorCommonFun.toIntFromObject(processUsedCPUTime2[i][1]) - NmaCollectorCommonFun.toIntFromObject(processUsedCPUTime1[j][1]);
					totalDiff = totalDiff+subTime;
					isExistFlag = true;
				}
				if ( isExistFlag == true ){
					break;
				}
			}
			if ( isExistFlag == false )
			{
				subTime = NmaCollectorCommonFun.toIntFromObject(processUsedCPUTime2[i][1]);
				totalDiff = totalDiff + subTime;
			}
			
			switchRec.put("keyPID", subID);
			switchRec.put("timeSpace", subTime);
			if ( processUsedCPUTime2[i] != null)
			{
				if (  processUsedCPUTime2[i][2] != null)
				{
					switchRec.put("usedMemory", processUsedCPUTime2[i][2]);
				}
			}
			result.put(subID, switchRec);
		}
		
		for ( Iterator it = result.keySet().iterator();it.hasNext();)
		{
			String processID = (String)it.next();
			switchRec = (Hashtable)result.get(processID);
			double subProcessCPUUsage;
			if ( totalDiff!=0 )
			{
				// Share = average of the system column-2 values times the process's fraction of
				// totalDiff. For example, system rows 30 and 50 give 80 / 2 = 40, and a process
				// with timeSpace 25 out of totalDiff 100 gets 40 * 25 / 100 = 10.0.
				subProcessCPUUsage = NmaCollectorCommonFun.toDoubleFromObject(totalCPUUsed)/NmaCollectorCommonFun.toDoubleFromObject(sysTotalCPUTime1.length)*NmaCollectorCommonFun.toDoubleFromObject(switchRec.get("timeSpace"))/totalDiff;
			} else {
				// When no counter changed at all, every process reports 0, which avoids dividing
				// by zero.
				subProcessCPUUsage = 0;
			}
			switchRec.put("usedCpu", String.valueOf(subProcessCPUUsage));
			// timeSpace is only an intermediate value. Removing it leaves keyPID, usedCpu and,
			// when present, usedMemory.
			switchRec.remove("timeSpace");
			result.put(processID, switchRec);
		}
		return result;
	}
	
	/**
	 * return all active info + cpu Info
	 * */
	public Hashtable getAllProcessesDetailedInfo()
	{
		// Both reads use snmpConnection, and the usage read sleeps for terminateTime, so each call
		// takes at least that long.
		Hashtable  staticProcesInfo = this.getAllProcessesDescribInfo();
		Hashtable  dynProcesInfo = this.getAllProcessUsedCPUandMemoryInfo();
		if ( staticProcesInfo == null ||dynProcesInfo ==null ||staticProcesInfo.size()<=0||dynProcesInfo.size()<=0){
			this.log.debug("cann't get PROCESS's detailed information by SNMP Protocol");
			this.value.put("DESCRIBE","Query fail by SNMP");
			return null;
		}
		Hashtable recHash = new Hashtable();
		Hashtable subRecHash = null;
		// A fresh iterator over the static keys is taken for every dynamic key, so each dynamic
		// key is searched among all static keys.
		int i=0;
		// Only PIDs present in both maps produce a record. i advances for every usage PID, so
		// unmatched PIDs leave gaps in the numbering, such as REC1 followed by REC3.
		for ( Iterator it2 = dynProcesInfo.keySet().iterator();it2.hasNext();){
			String dynProcesInfoKey = (String)it2.next();
			i++;
			Iterator staticKeySet = staticProcesInfo.keySet().iterator();
			while ( staticKeySet.hasNext() )
			{
		        String staticProcesInfoKey = (String)staticKeySet.next();
		        if (dynProcesInfoKey == staticProcesInfoKey ||dynProcesInfoKey.equals(staticProcesInfoKey)){
					subRecHash = new Hashtable();
					// Output keys are VAL1 for the PID, VAL11 name, VAL4 status, VAL5 type, VAL21
					// path, VAL2 CPU share as text and VAL3 memory.
					subRecHash.put("VAL1", dynProcesInfoKey);
					
					if ( staticProcesInfo.get(staticProcesInfoKey) != null &&  staticProcesInfo.get(staticProcesInfoKey) instanceof Hashtable){
						if ( ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("processName") != null){
							subRecHash.put("VAL11", ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("processName"));
						} 
						if ( ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("Status") != null){
							subRecHash.put("VAL4", ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("Status"));
						}  
						if ( ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("Type") != null){
							subRecHash.put("VAL5", ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("Type"));
						} 
						if ( ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("runPath") != null){
							subRecHash.put("VAL21", ((Hashtable)staticProcesInfo.get(staticProcesInfoKey)).get("runPath"));
						} 
					}

					if ( dynProcesInfo.get(dynProcesInfoKey) != null && dynProcesInfo.get(dynProcesInfoKey) instanceof Hashtable){
						if ( ((Hashtable)dynProcesInfo.get(dynProcesInfoKey)).get("usedCpu") != null ){
							subRecHash.put("VAL2", ((Hashtable)dynProcesInfo.get(dynProcesInfoKey)).get("usedCpu"));
						} 
						if ( ((Hashtable)dynProcesInfo.get(dynProcesInfoKey)).get("usedMemory") != null ){
							subRecHash.put("VAL3", ((Hashtable)dynProcesInfo.get(dynProcesInfoKey)).get("usedMemory"));
						} 
					}
					
					recHash.put("REC"+i, subRecHash);	
					break;
		        }
			}
		}
		return recHash;
	}
	
	/**
	 * return active process's info which matches given process name and filter
	 * */
	public Hashtable getSingleProcessInfo( String processName, String filterStr)
	{
		// Rebuilds the full detailed list, including the timed sampling, and then filters it.
		Hashtable  dynProcesInfo = this.getAllProcessesDetailedInfo();
		Hashtable clientRec = null;
		if ( dynProcesInfo ==null || dynProcesInfo.size()<=0 )
		{
			this.log.debug("cann't get this process ["+processName+"]'s information by snmp!");
			return null;
		}
		else{
			clientRec = new Hashtable();
			int i=0;
			for ( Iterator it = dynProcesInfo.keySet().iterator();it.hasNext();){
				Hashtable recHash = (Hashtable)dynProcesInfo.get(it.next());
				String processID = (String) recHash.get("VAL1");
				String Name = (String) recHash.get("VAL11");
				String cpuInfo = (String) recHash.get("VAL2");
				String MemInfo = (String) recHash.get("VAL3");
				String statusInfo = (String) recHash.get("VAL4");
				String psTypeInfo = (String) recHash.get("VAL5");
				String fullPathInfo = (String) recHash.get("VAL21");
				// The filter is matched against the path text from its first space onward, which
				// is the column-5 text appended in getAllProcessesDescribInfo. Containing the
				// filter as a substring is enough.
				String pathInfoSub = fullPathInfo.substring(fullPathInfo.indexOf(" "));
				//只输出给出的进程名
				if ( (Name==processName || Name.equalsIgnoreCase(processName) || Name.equalsIgnoreCase(processName+".exe")) &&( pathInfoSub.indexOf(filterStr)!=-1 ||pathInfoSub.equalsIgnoreCase(filterStr) || pathInfoSub==filterStr))
				{	
					// A name matches when equal ignoring case, or equal once .exe is added, so
					// processName notepad matches NOTEPAD.EXE. Matches are renumbered REC1, REC2
					// and so on from 1.
					i++;
					recHash = new Hashtable();
					recHash.put("VAL1", processID);
					recHash.put("VAL11", Name);
					recHash.put("VAL2", cpuInfo);
					recHash.put("VAL3", MemInfo);
					recHash.put("VAL4", statusInfo);
					recHash.put("VAL5", psTypeInfo);
					recHash.put("VAL21", fullPathInfo);
					
					clientRec.put("REC"+i, recHash);	
				}
			}
			// An empty match set records that the process does not exist and returns null.
			if ( clientRec.size() <= 0)
			{
				this.value.put("DESCRIBE","this process("+processName+") doesn't exist");
				return null;
			}
		}
		return clientRec;
	}
	
	/**
	 * return active processes's info which matches given process name
	 * */
	public Hashtable getSingleProcessInfo( String processName)
	{
		Hashtable  dynProcesInfo = this.getAllProcessesDetailedInfo();
		// Unlike the filtered variant, this one leaves DESCRIBE unset when no process matches;
		// queryProcessInfo sets it when null comes back.
		Hashtable clientRec = new Hashtable();
		if ( dynProcesInfo == null || dynProcesInfo.size()<=0 )
		{
			this.log.debug("cann't get ["+processName+"] in the container of all active processes's detailed information!");
			return null;
		}
		else{
			int i=0;
			for ( Iterator it = dynProcesInfo.keySet().iterator();it.hasNext();){
				Hashtable recHash = (Hashtable)dynProcesInfo.get(it.next());
				String processID = (String) recHash.get("VAL1");
				String Name = (String) recHash.get("VAL11");
				String cpuInfo = (String) recHash.get("VAL2");
				String MemInfo = (String) recHash.get("VAL3");
				String statusInfo = (String) recHash.get("VAL4");
				String psTypeInfo = (String) recHash.get("VAL5");
				String pathInfo = (String) recHash.get("VAL21");
				//输出名称与给出的进程名相同的所有进程信息
				if (Name==processName || Name.equalsIgnoreCase(processName) || Name.equalsIgnoreCase(processName+".exe"))
				{	
					i++;
					recHash = new Hashtable();
					recHash.put("VAL1", processID);
					recHash.put("VAL11", Name);
					recHash.put("VAL2", cpuInfo);
					recHash.put("VAL3", MemInfo);
					recHash.put("VAL4", statusInfo);
					recHash.put("VAL5", psTypeInfo);
					recHash.put("VAL21", pathInfo);
					clientRec.put("REC"+i, recHash);	
				}
			}
			if ( clientRec.size() <= 0)
			{
				this.log.debug("Cann't get this process's ["+processName+"] detailed information!");
				return null;
			}
		}
		return clientRec;
	}
	
	public long getTerminateTime() {
		return terminateTime;
	}

	/**
	 * getAllProcessUsedCPUandMemoryInfo overwrites this with 1000 on every call, so a value set
	 * beforehand does not change the sampling delay.
	 */
	public void setTerminateTime(long terminateTime) {
		this.terminateTime = terminateTime;
	}
}
