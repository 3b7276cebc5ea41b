/*
 * Collects process inventory and load from a host by running a WMI script through a WMI access
 * object, building the same resource/performance/alarm layout for each process. initParameters
 * must succeed first: it checks the IP address and a non-negative port and builds the access
 * object that getProcessInfo, openSession and closeSession use. getProcessInfo runs
 * listProcess.vbs with a 10000 ms timeout and splits the reply into CRLF lines. The last line
 * carries the physical memory size, and each earlier line describes one process as bracketed,
 * "|;|"-separated name=value fields in a fixed order. Each process line becomes a "process_i"
 * entry, and "P_ProcessCount" is added next to them.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostprocess;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorWmiDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.Scanner;

/**
 * 
 * @remark 数据收集平台WMI方式的HostProcessAdapter类
 */

public class NmaCollectorHostProcessAdapterWmiSO extends NmaCollectorHostProcessAdapterBaseSO
{
	/**
     * 日志对象
     */
    private NmaLog4jProxy logger =new NmaLog4jProxy(getClass().getName());

    /**
     * 设备管理数据收集器对数据收集设备的信息描述
     */
    private NmaCollectorAdapterInputParameter inputParameter = null;
    
    /**
     * 要处理的Wmi返回字符串集合
     */
    private String[] pendingLines = null;
  
    
    /**
     * host设备的IP地址
     */
    private String hostIpAddress = "";
    
    /**
     * WMI端口
     */
    private int wmiPort = 0;
    
    /**
     * WMI访问对象的封装
     */
    private NmaCollectorWmiDO wmiDO = null;
     
    /**
     * 构造函数 
     */
    public NmaCollectorHostProcessAdapterWmiSO(){
        
    }
    
    /**
     * 初始化当前经过解析的配置信息内容
     * @param para 输入的配置信息
     * @return -1 - 失败 0 - 成功
     */
    public int initParameters(NmaCollectorAdapterInputParameter para)
    { 
        //判断当前输入参数是否为空
        if(para == null){
            // A null parameter returns -1 before any field is set.
            logger.debug("[NmaCollectHostProcessAdapterWmiSO] initialized failed!!!");
            return -1;
        }

        // The parameter is stored before it is checked, so one that fails the IP or port check
        // still replaces the previous one.
        this.inputParameter = para;


        if(inputParameter.getIpAddress() == null || inputParameter.getIpAddress().equals(""))
        {
            // An empty or missing IP address returns -1 without creating the access object.
            this.logger.debug("Config Error!Cann't get the dest host-computer's IP Address!!!");
            return -1;
        }
        else
        {
            this.hostIpAddress = inputParameter.getIpAddress();     
        }
          
        // Port 0 passes, since only negative ports are rejected, and the access object is built
        // only on this path.
        if(inputParameter.getWmiPort() >= 0)
        {
            this.wmiPort = inputParameter.getWmiPort();    
            wmiDO = new NmaCollectorWmiDO(hostIpAddress,wmiPort);       
        }
        else
        {
            logger.debug("Config Error!The dest host-computer's WMI-Port config illegal !!!");
            return -1;
        }
      
        // Success here is 0, whereas the SNMP adapter's initParameters returns 1.
        return 0;
    }

    /** 
    * WMI协议实现获得主机上活动进程的资源和性能信息。
    * @remark WMI 目前的处理流程 <br>
    * (1) 打开Session连接 <br>
    * (2) 调用WMI的脚本listProcess.vbs获得目标设备上的活动进程的资源和性能信息返回结果，最后一个元素代 <br>
    *     表目标设备物理内存的大小，其余代表主机上当前活动进程的信息列表 <br>
    * (3) 处理步骤2中得到的信息列表，每个列表元素由诸多字段值组成 <br>
    * (4) WMI Agent返回数据的分析和整理 <br>
    * @return 成功返回进程信息表，否则返回null
    */
    protected Hashtable getProcessInfo()
    {
        Hashtable processInfo = new Hashtable();
        Hashtable allProcessInfo = null;
        
        //探测WMI会话连接是否存活
        if (!wmiDO.openSession())
        {
            //重试一次如果连接失败
            wmiDO.openSession();
        }
        
        //执行主机进程类别相关的WMI脚本
        String reply = wmiDO.getResultData("listProcess.vbs",
                "",
                null,
                10000L);
        // A null or empty reply goes to the else branch and returns null.
        if (reply != null && !reply.equals(""))
        {
    	    // The reply is split on CRLF. A reply that uses only LF comes back as one line, which
    	    // is read as the memory line, and then no process records are parsed.
    	    String wmitables[] = reply.split("\r\n");
    	   
    	    //返回空表，则表明无法收集到主机进程的资源和性能信息 
    	    if (wmitables == null || wmitables.length <= 0)
    	    {
    	    	return null;
    	    }
    	    
    	    // The last line holds the memory size, read as the text between the '=' after
    	    // "phsicalmemorySize" and the next ';'. For example, "phsicalmemorySize=1048576;"
    	    // gives 1048576. If the marker is absent memSize stays 0, and a non-numeric value
    	    // makes the whole method return null.
    	    String fields = wmitables[wmitables.length - 1];
    	    long memSize = 0;
    	    //获得设备访问的物理内存的结果字符串
    	    String encodeMemory = "phsicalmemorySize";
	        int index = 0;
	        if ((index = fields.indexOf(encodeMemory)) != -1)
	        {
	    	    int pos = 0;
	    	    if ((pos = fields.indexOf("=", index)) != -1)
	    	    {
	    	        String memSizeStr = fields.substring(pos + 1, fields.indexOf(";", pos));
	    	        if (memSizeStr != null && !memSizeStr.equals(""))
		    	    {
		    	        try
		    	        {
		    	            memSize = Long.parseLong(memSizeStr);
		    	        }
		    	        catch(NumberFormatException ex)
		    	        {
		    	           return null;
		    	        }
		    	      }
	    	    }
	        }

	        // The loop stops before the last line. Blank lines are skipped but still use an index
	        // i, so the keys start at "process_0" and can skip numbers.
	        for (int i = 0;i < wmitables.length - 1;i++){

    	    if (wmitables[i] != null && !wmitables[i].equals(""))
    	    {
		    	//去掉当前记录的起始和截止标志,获得资源和状态信息字段
	    				
		    	String record = wmitables[i];
    			// Only the text between the first '[' and the first ']' is kept, as in
    			// "[PID=4|;|Name=System|;|...]".
    			int recStart = record.indexOf("[") + 1;
    			int recEnd = record.indexOf("]");

    			String fieldLine = record.substring(recStart,recEnd);
    			//将上述资源行分割为相对于一条进程属性记录的信息数组
    			Scanner token = new Scanner(fieldLine).useDelimiter("\\|;\\|");
    		  		  
    		    Hashtable processHash = new Hashtable();
    	        Hashtable resource = new Hashtable();
    	        Hashtable performance = new Hashtable();
    	        Hashtable alarmInfo = new Hashtable();
    	        
    	        //PID ProcName Unknown  CommandLine Status Handle
    	        //HandleCount ThreadCount ReadOperationCount ReadTransferCount 
    	        //WriteOperationCount WriteTransferCount OtherOperationCount 
    	        //OtherTransferCount KernelModeTime UserModeTime PageFileUsed]
    	    
    			int count = 0;
    	    	// These three values reset for each record, so a field that is missing or
    	    	// unparsable counts as 0 for that process.
    	    	long kernalModeTime = 0;
    	    	long userModeTime = 0;
    	    	long pageFileUsed = 0;
    			while(token.hasNext()){
    	    		
    	    	    // Each value is the text after the first '='; an item with no '=' gives pos -1
    	    	    // and keeps the whole text. Fields are known only by position: 0 id, 1 name, 2
    	    	    // path, 3 arguments, 4 state, 5 handle, 6 and 7 handle and thread counts, 8 to
    	    	    // 13 IO counts and bytes, 14 kernel time, 15 user time and 16 page file use.
    	    	    String itemInfo = token.next();
    	    	    //指示数值信息位置的标志
    	    	    int pos = itemInfo.indexOf("=");    			    			
    	    		    
    	    	    //PID PProcName RawData CommandLine Status Handle
	    	        //HandleCount ThreadCount ReadOperationCount ReadTransferCount 
	    	        //WriteOperationCount WriteTransferCount OtherOperationCount 
	    	        //OtherTransferCount KernelModeTime UserModeTime PageFileUsed
	    	     
    	    	    if (count == 0)
    	    	    {
    	    	        //Process的ID
    	    	    	performance.put("P_ProcessId",itemInfo.substring(pos + 1) + "");
    	    	    }
    	    	    else if(count == 1)
    	    	    {
    	    	        //Process的名称
    	    	    	resource.put("R_ProcessName",itemInfo.substring(pos + 1) + "");
    	    	    }
    	    	    else if(count == 2)
    	    	    {
    	    	        //Process的路径和文件名称
    	    	    	resource.put("R_ExecutablePath",itemInfo.substring(pos + 1) + "");
    	    	    }
    	    	    else if(count == 3)
    	    	    {
    	    	        //Process的运行参数
    	    	    	performance.put("P_CmdLine",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 4){
    	    	        //Process的运行状态
    	    	    	performance.put("P_ExecutionState",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 5)
    	    	    {
    	    	        //Process的运行句柄
    	    	    	performance.put("P_Handle",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 6)
    	    	    {
    	    	        //Process句柄的数量
    	    	        performance.put("P_HandleCount",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 7)
    	    	    {
    	    	        //Process线程的数量
    	    	    	performance.put("P_ThreadCount",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 8)
    	    	    {
    	    	        //Process中IO读操作的数量
    	    	    	performance.put("P_IOReadCount",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 9)
    	    	    {
    	    	        //Process中IO读操作的总字节数
    	    	    	performance.put("P_IOReadBytes",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 10)
    	    	    {
    	    	        //Process中IO写操作的数量
    	    	    	performance.put("P_IOWriteCount",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 11)
    	    	    {
    	    	        //Process中IO写操作的总字节数
    	    	    	performance.put("P_IOWriteBytes",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 12)
    	    	    {
    	    	        //Process中其他操作IO读写的数量
    	    	    	performance.put("P_IOOtherCount",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 13)
    	    	    {
    	    	        //Process中其他操作IO读写的总字节数
    	    	    	performance.put("P_IOOtherBytes",itemInfo.substring(pos+1) + "");
    	    	    }
    	    	    else if(count == 14)
    	    	    {
    	    	        // An unparsable time is ignored, and the value stays at its previous
    	    	        // setting, 0 at first.
    	    	        String info = itemInfo.substring(pos + 1);
    	    	        if (info != null && !info.equals(""))
    	    	        {
	    	    	        try
	    	    	        {
	    	    	            //该进程在内核模式下的占用CPU时间
	    	    	    		kernalModeTime = Long.parseLong(info);
	    	    	        }
	    	    	        catch(NumberFormatException ex)
	    	    	        {
	    	    	    		
	    	    	        }
    	    	        }
    	    	    }
    	    	    else if(count == 15){
    	    	        String info = itemInfo.substring(pos + 1);
    	    	        if(info != null && !info.equals(""))
    	    	        {
	    	    	        try
	    		    	    {
	    		    	        //该进程在用户模式下的占用CPU时间
	    		    	    	userModeTime = Long.parseLong(info);
	    		    	    }
	    		    	    catch(NumberFormatException ex)
	    		    	    {
	    		    	    		
	    		    	    }
    	    	        }
    	    	    }
    	    	    else if(count == 16)
    	    	    {
    	    	        String info = itemInfo.substring(pos + 1);
    	    	    	if(info != null && !info.equals(""))
    	    	    	{
	    	    	        try
	    		    	    {
	    		    	        //该进程占用的内存大小
	    		    	    	pageFileUsed = Integer.parseInt(info);
	    		    	    }
	    		    	    catch(NumberFormatException ex)
	    		    	    {
	    		    	    		
	    		    	    }
    	    	    	}
    	    	    }
    	    	    
    	    	    //内存信息
    	    	    performance.put("P_UseMemorySize",
                                   NmaCollectorCommonFun.toStringFromDouble((pageFileUsed/1024),
                                                                            "0") + "");
    	    		// Memory size is pageFileUsed / 1024 in long division, so 204800 gives 200 and
    	    		// any remainder is dropped. The percentage is 100 * pageFileUsed / 1024 /
    	    		// memSize: with memSize 1024 that is about 19.5. When the memory size is
    	    		// unknown (0), it is "0.0".
    	    		if (memSize != 0){
    	        	    performance.put("P_UseMemoryUtilization",
                                       NmaCollectorCommonFun.toStringFromDouble((100.0 * pageFileUsed/1024/memSize),
                                                                                "0.0") + "");
    	    		}else{
    	    			performance.put("P_UseMemoryUtilization", "0.0");

	    		    }
	    	        
    	    	    //CPU信息
    	    	    performance.put("P_UseCPUUtilization",
				        		    NmaCollectorCommonFun.toStringFromDouble(
				    			    (10000.0 * (kernalModeTime+userModeTime)/(1000000000)),
				    			    "0.0") + "");	    		     

	    		    // CPU utilization is 10000 * (kernel + user) / 1e9, so a sum of 2e8 gives
	    		    // 2000.0. P_UseCPUDuration is the user-mode share of the total: user 75 and
	    		    // kernel 25 give 75.0, and a total of 0 gives "0".
	    		    if ((kernalModeTime+userModeTime) == 0){
	                    performance.put("P_UseCPUDuration", "0");
	    		    }else{
                        performance.put("P_UseCPUDuration", 
                                        NmaCollectorCommonFun.toStringFromDouble(
                                        100.0 * userModeTime/(kernalModeTime+userModeTime),
                                        "0.0") +"");
                
                    }
	                
	    	        // count moves the position-based mapping on to the next field.
	    	        count++;
	    	    }
	        	//告警信息放置一空白的Hashtable
	    	    processHash.put("resource", resource);
	    	    processHash.put("performance", performance);
	    	    processHash.put("alarm", alarmInfo);
	    	    // The key uses the line index i, not the PID, so the entries follow the order of
	    	    // the script's output.
	    	    processInfo.put("process" + "_" + i, processHash);    		
    	    }
    	   }
    	   // The count is the number of lines before the memory line, blank lines included, even
    	   // though blank lines produce no entry.
    	   processInfo.put("P_ProcessCount", wmitables.length - 1 + "");	    
           allProcessInfo = processInfo;
        }
        else
        {
          logger.debug("Collect the host's active processes failed by WMI protocol!!");
          return null;
        }
        return allProcessInfo;
    }

    /**
     * 关闭WMI代理的访问连接
     * @return  0
     */
    public int closeSession()
    {
        if(wmiDO != null)
        {    
            // Closing only when the access object exists lets this run before initParameters has
            // succeeded.
            wmiDO.closeSession();
        }
        return 0;
    }
    
    /**
     * 打开WMI代理的访问连接
     * @return - 0 - 打开成功  -1 - 打开失败
     */
    public int openSession()
    {
        // Returns 0 when the access object reports an open session and -1 otherwise, the same
        // success code initParameters uses here.
        boolean isOpen = wmiDO.openSession();       
        if(isOpen)
        {
            logger.debug("[NmaCollectorSoftwareAdapterWmiSO] Open Session success!");
            return 0;
        }
        else
        {
        	return -1;
        }
    }
    
}
