/*
 * Collects CPU, memory and disk figures from a Linux host by running shell commands over an SSH or
 * Telnet session, and nests the results in Hashtables. initParameters must run first: it reads the
 * login settings, checks the port and prompts, and creates the command-line driver that
 * openSession, closeSession and every query use. getHostResInfo then runs vmstat, cat
 * /proc/cpuinfo, free and df through that driver. Each parser returns null when its output is
 * missing or cannot be parsed, and the results are assembled under the key hostresource. The
 * logical CPU count is state shared between methods: the CPU parser sets it and the assembler
 * reads it afterwards.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class NmaCollectorHostResAdapterCliLinuxSO 
		extends NmaCollectorHostResAdapterBaseSO {
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	
	// class object
	private NmaCollectorCliDO cliDO = null;
	
	/**
	 * Set only by getCpuInfo, to the number of processor occurrences; it stays null until that
	 * query succeeds once.
	 */
	private String logicCpuCount;
	
	// login parameter
	private String loginMode = "";
	private String ipAddress = "";
	private int port = 0;
	private String username = "";
	private String password = "";
	private String loginPrompt = "";
	private String passPrompt = "";
	private String cmdPrompt = "";
		
	/**
	 * overwriting the openSession() method in NmaCollectorAdapterSoInf
	 */
	public int openSession(){
		// Returns 1 only when the driver exists and its openSession reports success. A missing
		// driver, as after an unknown login mode, and a failed connect both give -1.
		boolean ret = false;
		// open session
		if(this.cliDO != null){
			ret = this.cliDO.openSession();
			if(ret)
				return 1;
		}
		this.logger.debug("NmaCollectorHostResAdapterCliLinuxSO Open Session Failed!!!");
		return -1;
	}
	
	/**
	 * overwriting the closeSession() method in NmaCollectorAdapterSoInf
	 */
	public int closeSession(){
		// close session
		if(this.cliDO != null){
			// Returns 0 whether or not a driver was ever created.
			this.cliDO.closeSession();
		}
		return 0;
	}
	
	/**
	 * overwriting the initParameters() method in NmaCollectorAdapterSoInf
	 */
	public int initParameters(NmaCollectorAdapterInputParameter inputParameter){
		// Get the LOGIN MODE
		this.loginMode = inputParameter.getLoginMode();
		this.ipAddress = inputParameter.getIpAddress();

		// A null or empty mode returns 1 without building a driver, and so does any mode other
		// than SSH or Telnet; openSession then reports -1.
		if (this.loginMode == null || this.loginMode.equals("")){
			return 1;
		}else if (this.loginMode.equalsIgnoreCase("SSH")){
			// A port of zero or below is refused with -2 before any prompt is checked.
			this.port = NmaCollectorCommonFun.toIntFromObject(inputParameter.getSshPort());
			if (port <= 0){
				logger.debug("The port [ " + this.port + " ] for SSH is invalid!");
				return -2;
			}
			
			this.username = inputParameter.getSshUsername();
			this.password = inputParameter.getSshPassword();
			this.loginPrompt = inputParameter.getSshLoginPrompt();
			// Each of the three prompts must contain non-whitespace text. The first blank one
			// stops setup with -3, and no driver is created.
			if (this.loginPrompt.equals("") || this.loginPrompt.trim().length() == 0){
				logger.debug("The LOGIN Prompt is illegal");
				return -3;
			}
			this.passPrompt = inputParameter.getSshPassPrompt();
			if (this.passPrompt.equals("") || this.passPrompt.trim().length() == 0){
				logger.debug("The PASSWORD Prompt is illegal");
				return -3;
			}
			this.cmdPrompt = inputParameter.getSshCmdPrompt();
			if (this.cmdPrompt.equals("") || this.cmdPrompt.trim().length() == 0){
				logger.debug("The COMMAND LINE Prompt is illegal");
				return -3;
			}
			// create SSH object
			this.cliDO = new NmaCollectorCliDO(this.ipAddress, 
											   this.port, 
											   this.username, 
											   this.password, 
											   this.loginPrompt, 
											   this.passPrompt, 
											   this.cmdPrompt,
											   NmaCollectorCliDO.SSH);
			// Only the SSH branch passes the extra session parameters on to the driver; the Telnet
			// branch below does not.
			this.cliDO.setExtSessionParam(inputParameter.getExtSessionParam());
		}else if (this.loginMode.equalsIgnoreCase("Telnet")){
			// Telnet repeats the SSH checks, using the Telnet port, credentials and prompts.
			this.port = NmaCollectorCommonFun.toIntFromObject(inputParameter.getTelnetPort());
			if (port <= 0){
				logger.debug("The port [ " + this.port + " ] for TELNET is invalid!");
				return -2;
			}
			
			this.username = inputParameter.getTelnetUsername();
			this.password = inputParameter.getTelnetPassword();
			this.loginPrompt = inputParameter.getTelnetLoginPrompt();
			if (this.loginPrompt.equals("") || this.loginPrompt.trim().length() == 0){
				logger.debug("The LOGIN Prompt is illegal");
				return -3;
			}
			this.passPrompt = inputParameter.getTelnetPassPrompt();
			if (this.passPrompt.equals("") || this.passPrompt.trim().length() == 0){
				logger.debug("The PASSWORD Prompt is illegal");
				return -3;
			}
			this.cmdPrompt = inputParameter.getTelnetCmdPrompt();
			if (this.cmdPrompt.equals("") || this.cmdPrompt.trim().length() == 0){
				logger.debug("The COMMAND LINE Prompt is illegal");
				return -3;
			}
			// create TELNET object
			this.cliDO = new NmaCollectorCliDO(this.ipAddress, 
											   this.port, 
											   this.username, 
											   this.password, 
											   this.loginPrompt, 
											   this.passPrompt, 
											   this.cmdPrompt,
											   NmaCollectorCliDO.TELNET);
		}
		return 1;
	}
	
	/**
	 * overwriting the getHostResInfo() method in NmaCollectorHostResAdapterBaseSO
	 */
	protected Hashtable getHostResInfo() {
		
		/**
		 * the key of the returned table is "hostresource"
		 */
		Hashtable soHostTable = new Hashtable();
		
		// Holds four sections: resource, performance, alarm and subObjects. Alarm is always left
		// empty here.
		Hashtable hostResourceTable = new Hashtable();
		
		Hashtable resourceTable = new Hashtable();
		
		Hashtable performanceTable = new Hashtable();
		
		Hashtable alarmTable = new Hashtable(); 
		/**
		 * subObjectTable keys are CPU and DISK
		 */
		Hashtable subObjectTable = new Hashtable();

		
		/*get all the CPUUtilization*/
		Hashtable cpuUtilization = new Hashtable();
		Hashtable cpu = new Hashtable();
		Hashtable disk = new Hashtable();
		Hashtable memoryInfoTable = new Hashtable();
		
		// Each metric is copied in as text with +"", so a key missing from the source table
		// becomes the string null. A whole section is skipped when its query returns null or an
		// empty table.
		cpuUtilization = getCpuUtilization();
		if (cpuUtilization != null && cpuUtilization.size()>0) {
			performanceTable.put("P_CPUUtilization",cpuUtilization.get("P_CPUUtilization")+"");
		}	

		// This call must come before logicCpuCount is read below, because getCpuInfo is what sets
		// that field.
		cpu = getCpuInfo();	
		if (cpu != null && cpu.size()>0) {
			subObjectTable.put("CPU",cpu);
		
			
		}
		String logicCpuCountStr = this.logicCpuCount;
		// Written even when the CPU query failed; in that case the value is the text null.
		resourceTable.put("R_LogicCPUCount", logicCpuCountStr + "");
		
		memoryInfoTable = getMemoryInfo();
		if (memoryInfoTable != null && memoryInfoTable.size()>0) {
			resourceTable.put("R_PhysicMemorySize",memoryInfoTable.get("R_PhysicMemorySize")+"");
			performanceTable.put("P_MemoryUtilization", memoryInfoTable.get("P_MemoryUtilization")+"");
			performanceTable.put("P_MemoryAvailableSize", memoryInfoTable.get("P_MemoryAvailableSize")+"");
		}
		
		disk = getDiskInfo();
		if (disk != null && disk.size()>0) {
			// The key P_DiskUtilizatione is spelled the same way here and in getDiskInfo; changing
			// only one side would lose the value.
			resourceTable.put("R_PhysicDiskSize",disk.get("R_PhysicDiskSize")+"");
			resourceTable.put("R_DiskPartionCount",disk.get("R_DiskPartionCount")+"");
			performanceTable.put("P_DiskUtilizatione",disk.get("P_DiskUtilizatione")+"");
			performanceTable.put("P_DiskFreeSize",disk.get("P_DiskFreeSize")+"");
			if (disk.get("DISK") != null) {
				subObjectTable.put("DISK", disk.get("DISK"));
			}
		}
		
		hostResourceTable.put("resource", resourceTable);
		hostResourceTable.put("performance", performanceTable);		
		hostResourceTable.put("alarm", alarmTable);
		
		// CPU and DISK per-item tables sit side by side under subObjects, each keyed CPU_n or
		// DISK_n.
		hostResourceTable.put("subObjects", subObjectTable);
		
		soHostTable.put("hostresource", hostResourceTable);
			
		// return result
		return soHostTable;
	}
	
	/**
	 * obtain all the CPU information  including CPUNumber and CPUTYPE
	 */
	private Hashtable getCpuInfo(){
		Hashtable cpuTable = null;
		Hashtable cpu = new Hashtable();
		Hashtable performance =new Hashtable();
		Hashtable alarm = new Hashtable();
		StringTokenizer stk;
		String cpuKey = "";
		/*CPUNumber in the Host*/
		String cpuNumber = "0";

		String cmd = "cat /proc/cpuinfo";
		String[] host = null;

		if (this.cliDO == null){
			logger.debug("NmaCollectorCliDO is null!!");
			return null;
		}
		
		String data = cliDO.getCmdResultData(cmd);
		String oid = "processor";
		
		if (data == null || data.trim().length() <= 0){
			return null;
		}
		int count =0;
		// Counts every occurrence of the substring processor in the raw text, stepping one
		// character past each hit. For example, four processor lines give 4, which becomes the
		// logical CPU count.
		for(int index = data.indexOf(oid); index != -1; index = data.indexOf(oid, index+1)){
            count ++;
		}
		cpuNumber = String.valueOf(count);
		this.logicCpuCount =cpuNumber;
	    
		// Lines are split on CRLF; output separated only by bare newlines would stay as a single
		// element.
		if ((host = data.split("\r\n")) != null && host.length > 0){
			cpuTable = new Hashtable();
						
			Hashtable property = new Hashtable();
			int m=0;
			
			for(int i=0; i<host.length; i++){
				/**
				 * key : value
				 */
				String key = "";
				int pos = 0;   // position of ":"
				if (host[i] != null){
					boolean flag = false;
					// Tokens are joined with all whitespace removed, so "model name : X" becomes
					// "modelname:X". Keys such as modelname, cpuMHz and cachesize are therefore
					// matched without spaces.
					stk = new StringTokenizer(host[i]);
					String str="";
					while (stk.hasMoreTokens()){
						str = str + stk.nextToken();
					}
					pos = str.indexOf(":");
					if (pos != -1){
						key = str.substring(0, pos);
						if (key.equals("processor")){
							
							// m counts the processor lines seen so far and numbers the CPU_m
							// entries.
							m++;					
							cpuKey = str.substring(pos + 1, str.length());
							property.put("R_CPU_ID",new String(cpuKey));
						    
						}
						if (key.equals("modelname")){
							
							
							cpuKey = str.substring(pos + 1, str.length());
							property.put("R_CPU_modelname",cpuKey);
						    
						}
						if (key.equals("cpuMHz")){
							
							cpuKey = str.substring(pos + 1, str.length());
							property.put("R_CPU_cpuMHz",cpuKey);
						    
						}
						if (key.equals("cachesize")){
							
							cpuKey = str.substring(pos + 1, str.length());
							property.put("R_CPU_cachesize",cpuKey);
						    
						}
						if (key.equals("physicalid")){
							
							cpuKey = str.substring(pos + 1, str.length());
							property.put("R_CPU_physicalid",cpuKey + "");								
							// The flush below is tried only on a physicalid line.
							flag = true;
				   			
						}
						
					}
					// A record is stored only on a physicalid line, and only when the property
					// table holds a multiple of five distinct keys, since duplicate keys
					// overwrite. With all five fields present it becomes CPU_1, then CPU_2, and so
					// on, and a fresh table starts for the next processor.
					if (property.size()%5 == 0 && flag == true){
						cpu = new Hashtable();
						cpu.put("resource", property);
						cpu.put("performance", performance);
						cpu.put("alarm", alarm);
						cpuTable.put("CPU_" + m, cpu);
						property = new Hashtable();
					}
				}
			}	
		}
		// Null when the output was empty; otherwise a table that is empty if no record ever
		// reached five fields.
		return cpuTable;
	}
	
	/**
	 * get TotalCPUUtilization
	 */
	private Hashtable getCpuUtilization(){
		int cpuUtilizationTotal = 0;
		int userCpuUtilization = 0;
		int sysCpuUtilization = 0;
		int idleCpuUtilization = 0;

		Hashtable userCpuUtilizationTable = null;
		// vmstat 1 3 prints two header lines followed by three one-second samples, which is why
		// the loop starts at index 2.
		String cmd = "/usr/bin/vmstat 1 3";
		String[] host = null;
		String data;
		
		if (this.cliDO == null){
			logger.debug("NmaCollectorCliDO is empty!!");
			return null;
		}
		
		data = cliDO.getCmdResultData(cmd);
		if (data == null || data.length() <= 0){
			logger.debug("Get the host's cpu's utilization failed! ");
			return null;
		}
		if ((host = data.split("\r\n")) != null && host.length > 0){
			// the first two lines are the vmstat headers
			for (int i = 2; i < host.length; i++){
				String userUtilization = null;
				String sysUtilization = null;
				String idleUtilization = null;
				String cpuUtiLineData = host[i];
				StringTokenizer stk = new StringTokenizer(cpuUtiLineData);
				int j = 0;
				while(stk.hasMoreTokens()){
					// Tokens at positions 12, 13 and 15 are read as the user, system and idle
					// columns. A row with fewer than 16 tokens leaves a column null, and the
					// method then returns null.
					if (j == 12) {
						userUtilization = stk.nextToken();
					} else if (j == 13) {
						sysUtilization = stk.nextToken();
					} else if (j == 15) {
						idleUtilization = stk.nextToken();
					} else {
						stk.nextToken();
					}
					j++;
				}
				if (userUtilization == null || userUtilization.length() == 0 
					|| idleUtilization == null || idleUtilization.length() == 0
					|| sysUtilization == null || sysUtilization.length() == 0) {
					// A missing or non-integer column in any sample discards the whole result, not
					// just that sample.
					return null;
				}
				try{
					userCpuUtilization = Integer.parseInt(userUtilization);
				}
				catch (NumberFormatException nfe) {
					return null;
				}
				try{
					sysCpuUtilization = Integer.parseInt(sysUtilization);
				}
				catch (NumberFormatException nfe) {
					return null;
				}
				try{
					idleCpuUtilization = Integer.parseInt(idleUtilization);
				}
				catch (NumberFormatException nfe) {
					return null;
				}
				// Each sample adds user plus system plus idle, and the total is divided by 3 with
				// integer division. For example, sample sums of 100, 100 and 99 give 299/3 = 99.
				int sumCpuUtilization = userCpuUtilization + sysCpuUtilization + idleCpuUtilization;
				cpuUtilizationTotal += sumCpuUtilization;		
			}
			userCpuUtilizationTable = new Hashtable();
			userCpuUtilizationTable.put("P_CPUUtilization", String.valueOf(cpuUtilizationTotal/3));
	
		}
		return userCpuUtilizationTable;
	}
	
	/*
	 * get memory information including memoryTotal / memoryFree / memoryUtilization
	 */
	private Hashtable getMemoryInfo(){
		Hashtable memoryInfoTable = null;
		String memoryTotal = null;
		String memoryUsed = null;
		String memoryFree = null;
		long memoryTotalSize = 0;
		long memoryUsedSize = 0;
		long memoryFreeSize = 0;
		// free -b reports bytes. Row 1 is the line after the header; its tokens at positions 1 to
		// 3 are read as total, used and free.
		String cmd = "free -b";
		String[] host = null;
		String data;
		
		if (this.cliDO == null){
			logger.debug("NmaCollectorCliDO is empty!!");
			return null;
		}		

		data = cliDO.getCmdResultData(cmd);
		
		if (data == null || data.length() <= 0){
			return null;
		}
		
		if ((host = data.split("\r\n")) != null && host.length > 0){
			String memoryTotalData = "";
			int i = 1;
			if (host[i] == null) {
				return null;
			} else {
				memoryTotalData = host[i];
				StringTokenizer stk = new StringTokenizer(memoryTotalData);
				int j = 0;
				while(stk.hasMoreTokens()){
					if (j==1) {
						memoryTotal = stk.nextToken();
					} else if(j==2) {
						memoryUsed = stk.nextToken();
					} else if(j==3) {
						memoryFree = stk.nextToken();
					} else {
						stk.nextToken();
					}
					j++;
				}				
				// A null used or free value also returns null, because Long.parseLong throws
				// NumberFormatException for null.
				if (memoryTotal == null || memoryTotal.length() == 0 ||
					memoryTotal == null || memoryTotal.length() == 0 ||
					memoryTotal == null || memoryTotal.length() == 0) {
					return null;
				}
				try{
					memoryTotalSize = Long.parseLong(memoryTotal);
				}
				catch (NumberFormatException nfe) {
					return null;
				}
				try{
					memoryUsedSize = Long.parseLong(memoryUsed);
				}
				catch (NumberFormatException nfe) {
					return null;
				}
				try{
					memoryFreeSize = Long.parseLong(memoryFree);
				}
				catch (NumberFormatException nfe) {
					return null;
				}
				memoryInfoTable = new Hashtable();
				// Bytes are converted to megabytes with long division before formatting. For
				// example, 8589934592 bytes gives 8192.
				memoryInfoTable.put("R_PhysicMemorySize", NmaCollectorCommonFun.toStringFromDouble(memoryTotalSize/1024/1024, "0") );	
				// Utilization is used*100/total in whole percent. For example, 2147483648 used of
				// 8589934592 gives 25.
				memoryInfoTable.put("P_MemoryUtilization", NmaCollectorCommonFun.toStringFromDouble((memoryUsedSize * 100)/memoryTotalSize));
				memoryInfoTable.put("P_MemoryAvailableSize", NmaCollectorCommonFun.toStringFromDouble(memoryFreeSize/1024/1024, "0") );	
			 	    			
			} 
		}		
		return memoryInfoTable;
	}
	
	

	/**
	 * get disk information including diskTotal / diskUsed / diskAvailable / diskUtilization / diskCount 
	 */
	private Hashtable getDiskInfo(){
		Hashtable diskTable = null;
		Hashtable diskInfoTable = null;
		long diskTotal = 0;
		long diskUsed = 0;
		long diskAvailable = 0;
		// df -P keeps each filesystem on one line, and -m reports sizes in megabytes. Row 0 is the
		// header and is skipped by starting at 1.
		String cmd = "df -Pm";
		String[] host = null;
		String data;
		int k = 1;
		
		if (this.cliDO == null){
			logger.debug("NmaCollectorCliDO is empty!!");
			return null;
		}		

		data = cliDO.getCmdResultData(cmd);
		if (data == null ||  data.length() <= 0){
		    logger.debug("Query failed..............");
		    return null;
		} else {

			if ((host = data.split("\r\n")) != null && host.length > 0){
				Hashtable partitionTable = new Hashtable();
				// the driver object has already dropped the Telnet prompt line
 				int hostLen = 1;
				// hostLen stays 1 for any other login mode, so no rows are read and the partition
				// count is 0.
				if (loginMode.equalsIgnoreCase("SSH")) {
					hostLen = host.length;
				} else if (loginMode.equalsIgnoreCase("Telnet")) {
					hostLen = host.length;
				}
				for (int i = 1; i < hostLen; i++) {
					String diskTotalStr = null;
					String diskUsedStr = null;
					String diskAvailableStr = null;
					String diskPath = null;
					String diskPercentStr = null;
								
					String diskLineData = host[i];
					StringTokenizer stk = new StringTokenizer(diskLineData);
					int j = 0;
					while(stk.hasMoreTokens()){
						// Token 0 is the filesystem name, and tokens 1 to 4 are the total, used,
						// available and capacity columns. The mount point and anything after it
						// are skipped.
						if (j==0) {
							diskPath = stk.nextToken();
						} else if(j==1) {
							diskTotalStr = stk.nextToken();
						} else if(j==2) {
							diskUsedStr = stk.nextToken();
						} else if(j==3) {
							diskAvailableStr = stk.nextToken();
						} else if(j==4) {
							diskPercentStr = stk.nextToken();
						} else if(j==5) {
							stk.nextToken();
						} else {
							stk.nextToken();
						}
						j++;
					}
					/**
					 * get total size
					 */
					if (diskTotalStr != null &&diskTotalStr.trim().length()>0 && !diskTotalStr.equals("~]$")&& !diskTotalStr.equals("~]#")) {	
						// Totals are summed in megabytes over all rows, so they count every listed
						// filesystem.
						diskTotal += Long.parseLong(diskTotalStr);
					} 
					/**
					 * get used size
					 */
					if (diskUsedStr != null && diskUsedStr.trim().length()>0) {
						diskUsed += Long.parseLong(diskUsedStr);
					} 
					/**
					 * get available size
					 */
					if (diskAvailableStr != null && diskAvailableStr.trim().length()>0) {
						diskAvailable += Long.parseLong(diskAvailableStr);
					} 				
					
					diskInfoTable = new Hashtable();
					Hashtable resourceTable = new Hashtable();
					Hashtable performanceTable = new Hashtable();
					Hashtable alarmTable = new Hashtable();
					/**
					 * resource table
					 */				
					resourceTable.put("R_Partion_Name",diskPath+"");
					resourceTable.put("R_Partion_TotalSize",diskTotalStr+"");
					/**
					 * performance table
					 */
					performanceTable.put("P_Partion_Utilization",diskPercentStr + "");
					performanceTable.put("P_Partion_UsedSize",diskUsedStr + "");
					performanceTable.put("P_Partion_FreeSize",diskAvailableStr + "");
					
					
					diskInfoTable.put("resource", resourceTable);
					diskInfoTable.put("performance",performanceTable);
					diskInfoTable.put("alarm",alarmTable);
					
					// Every row after the header becomes a DISK_k entry numbered from 1. This
					// includes rows with missing columns, whose values become the text null.
					partitionTable.put("DISK_" + k,diskInfoTable);
					k++;
				}															
				diskTable = new Hashtable();
				// k starts at 1 and goes up once per stored row, so k-1 is the number of
				// partitions.
				diskTable.put("R_DiskPartionCount", String.valueOf(k-1));
				diskTable.put("R_PhysicDiskSize",NmaCollectorCommonFun.toStringFromDouble(diskTotal, "0"));
				// Computed in long arithmetic before widening to double, so the fraction is
				// dropped. For example, 333 used of 1000 gives 33.
				double diskUtilizatione = diskUsed*100/diskTotal;
				diskTable.put("P_DiskUtilizatione", NmaCollectorCommonFun.toStringFromDouble(diskUtilizatione, "0.0")+"");
				diskTable.put("P_DiskFreeSize", NmaCollectorCommonFun.toStringFromDouble(diskAvailable, "0"));
				diskTable.put("DISK", partitionTable);
			}
		}				
		return diskTable;
	}
}
