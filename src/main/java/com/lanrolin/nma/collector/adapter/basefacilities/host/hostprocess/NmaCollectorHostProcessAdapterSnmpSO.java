/*
 * Collects per-process inventory and load figures from a host over SNMP and merges them into one
 * result map. initParameters must succeed first: it checks the version (1 or 2), the address and
 * the port, builds the SNMP access object and keeps the parameter, whose task id the later log
 * messages read. getProcessInfo reads a process table into a map keyed by PID. It then takes two
 * samples of a per-process CPU-time and memory table one second apart, with a per-CPU load table
 * read between them, to derive each process's CPU share and memory percentage. Both maps are
 * joined by PID into "process_N" entries, each holding resource, performance and an empty alarm
 * map, plus a "P_ProcessCount" entry; a failed or empty table read makes the whole result null.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostprocess;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * @remark 数据收集平台SNMP方式ProcessAdapter的实现类
 */
public class NmaCollectorHostProcessAdapterSnmpSO extends NmaCollectorHostProcessAdapterBaseSO
{
    
    /**
     * SNMP协议访问对象
     */
    private NmaCollectorSnmpDO snmpDO = null;
    
    /**
     * 设备管理数据收集器对数据收集设备的信息描述
     */
    private NmaCollectorAdapterInputParameter inputParameter = null;

    /**
     * 日志对象
     */
    private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
    
    /**
     * 两次采样的间隔时间
     */
    private long waitInterval;
    
    /**
     * 构造函数 
     */
    public NmaCollectorHostProcessAdapterSnmpSO(){}

    /**
     * 关闭SNMP会话
     * @return 0
     */
    public int closeSession()
    {
        // The null guard lets this run before initParameters has built the access object, or after
        // it failed; the return value is 0 either way.
        if (snmpDO != null)
        {
            snmpDO.closeSession();
        }
        return 0 ;
    }

    /**
     * 打开SNMP会话
     * @return - 1	- 成功 <br> -1	- 失败 
     */
    public int openSession()
    {
        // Returns 1 only when the access object exists and its openSession reports true, so before
        // a successful initParameters this always gives -1.
        if (snmpDO != null)
        {
            if (snmpDO.openSession())
            {
                return 1;
            }
        }
        return -1;
    }

    /**
     * SNMP实现构建方法
     * 
     * @param para NmaCollectorAdapterInputParameter 输入的配置信息
     * @return 大于0	成功 <br> -1 - 输入para参数信息为空或错误 <br> -2 - SNMP端口号错误
     */
    public int initParameters(NmaCollectorAdapterInputParameter para)
    {

        //输入配置信息为空
        if (para == null)
        {
            // Returns before any field is touched, so an access object from an earlier successful
            // call stays in place.
            logger.debug("Create NmaCollectHostProcessAdapterSnmpSO failed" +
                               " Because the input parameter is empty!");
            return -1;
        }

        //获得SNMP版本
        int version = NmaCollectorCommonFun.toIntFromObject(
                                               para.getSnmpVersion());

        //判断SNMP版本是否正确
        if (version != 1 && version != 2)
        {
            // Any version other than 1 or 2, for example 3, is rejected with the generic -1 code.
            logger.debug("SNMP version("+version+") error. ");
            return -1;
        }

        //获得设备的目的IP地址
        String destIPAddress = para.getIpAddress();
        
        //判断目的IP地址是否为空
        if (destIPAddress == null || destIPAddress.equals(""))
        {
            logger.debug("Create NmaCollectHostProcessAdapterSnmpSO " +
                               "failed Because the dest IPAddress is empty!" +
                               " [" + para.getTaskId() + "]");
            return -1;
        }

        //获得SNMP端口号
        int port = NmaCollectorCommonFun.toIntFromObject(Integer.valueOf(
                                                         para.getSnmpPort()));
        
        //判断SNMP端口号是否正确
        if (port <= 0)
        {
            // A zero or negative port is the only failure reported as -2; every other failure in
            // this method is -1.
            logger.debug("SNMP port("+port+") is invalid. ");
            return -2;
        }
        
        // The community string is passed on as given, with no check for null or empty.
        String communityStr = para.getSnmpCommunity();
      
        //创建SNMP访问底层DO
        snmpDO = new NmaCollectorSnmpDO(version, destIPAddress, port, communityStr);

        //设置信息
        inputParameter = para;
        
        // inputParameter is set only on this success path. The collect methods call getTaskId and
        // getIpAddress on it, so they rely on this method having succeeded.
        return 1; 
    }

    /**
     * 收集host进程资源信息表，采用的是主机资源MIB库
     * @return 进程资源信息表，失败返回null
     */
    private Hashtable collectProcessTable(){
      
      // Any exception while reading rows is caught and reported as null, which getProcessInfo
      // treats as failure. One example is a row with fewer than eight entries.
      try
      {
          String[][] procData;
          
          //通过调用getTable方法导出整个主机进程资源信息表
          procData  = snmpDO.getTable("1.3.6.1.2.1.25.4.2.1",7);
          
          // A null or empty table is a failure, not an empty result, so getProcessInfo will also
          // return null.
          if(procData == null || procData.length <= 0 )
          {
              logger.debug("Get the  processes's resource information by snmp failed! [ "
                                 + inputParameter.getTaskId() + " ]!");
              return null;
          }
          // The result is keyed by the PID string, so a repeated PID keeps only the last row read.
          Hashtable processInfo = new Hashtable();
          String PID="",RunPath = "",CmdLine="",type = "", status="";
          
          for (int i = 0; i <procData.length;i++ )
          {
          	// The code reads index 1 as PID, 2 as name, 4 as path, 5 as arguments, 6 as type code
          	// and 7 as status code; index 3 is never read. A row whose PID, name, type or status
          	// is null or empty is skipped with continue, while path and arguments may be empty.
          	Hashtable processItem = new Hashtable();
              
              //进程ID
          	if(procData[i][1] != null && !procData[i][1].equals(""))
              {
                  PID = procData[i][1];
              }
              else
              {
                  continue;
              }

              String ProcName ="";
              //进程名称
                if(procData[i][2] != null && !procData[i][2].equals(""))
                {
                    ProcName = procData[i][2];
                }
                else
                {
                    continue;
                }

                //进程路径
                if(procData[i][4] != null)
                {
                    RunPath = procData[i][4];
                }
                
                //进程参数
                if(procData[i][5] != null)
                {
                    CmdLine = procData[i][5];
                }
                
                //进程类型
                String typeCode;
                if(procData[i][6] != null && !procData[i][6].equals(""))
                {
                    typeCode = procData[i][6];
                }
                else
                {
                    continue;
                }
                
                //获取当前进程的状态
                String statusCode;
                if(procData[i][7] != null && !procData[i][7].equals(""))
                {
                    statusCode = procData[i][7];
                }
                else
                {
                    continue;
                }
                
                // Both codes are non-null here because of the checks above. Type codes 1 to 4
                // become unknown, operatingSystem, deviceDriver and application, and status codes
                // 1 to 4 become running, runnable, notRunnable and invalid. For example, type "4"
                // with status "1" gives application and running.
                if (typeCode != null && statusCode != null)
                {
                    //进程类型
                    if (typeCode.equals("4"))
                    {
                        type = "application";
                    }
                    if (typeCode.equals("3"))
                    {
                        type = "deviceDriver";
                    }
                    if (typeCode.equals("2"))
                    {
                        type = "operatingSystem";
                    }
                    if (typeCode.equals("1"))
                    {
                        type = "unknown";
                    }
                    
                    //进程状态
                    if (statusCode.equals("4"))
                    {
                        status = "invalid";
                    }
                    if (statusCode.equals("3"))
                    {
                        status = "notRunnable";
                    }
                    if (statusCode.equals("2"))
                    {
                        status = "runnable";
                    }
                    if (statusCode.equals("1"))
                    {
                        status = "running";
                    }
                    
                    // getProcessInfo reads these key names back, so a renamed key must change in
                    // both places.
                    processItem.put("PID", PID +"");
                    processItem.put("processName", ProcName + "");
                    processItem.put("runPath", RunPath +"");
                    processItem.put("cmdLine",CmdLine +"");
                    processItem.put("Type", type  +"");
                    processItem.put("Status", status +"");
                    // Keying by PID lets getProcessInfo match this map against the performance
                    // map, which is keyed by the PID taken from the tail of the row index.
                    processInfo.put(PID, processItem);
                }
          }    
          //最后返回收集到的进程信息
          return processInfo;
      }
      catch(Exception e)
      {
          // The exception itself is not logged; the caller only sees null.
          logger.debug("Collect the active process's resource information failed!!!");
          return null;
      }
  }
    
    /**
     * 收集Process的状态信息(内存利用率和CPU利用率)
     * @return Hashtable 进程信息状态表
     */
    private Hashtable collectProcessPerformance(){

        //Performance哈希表存储进程的各种相关状态信息(内存利用率和CPU利用率)
        Hashtable performance = new Hashtable();		
        //timeSpace代表本次采样进程的执行时间，totalTimeSpace代表所有进程执行时间总和
        int timeSpace,totalTimeSpace = 0;
        //单个cpu资源平均负载总和
        int totalcpuload = 0;
        
        //第一次采样
        String[][] procData;
        // Column 0 is used as the row index, column 1 as the cumulative CPU time and column 2 as
        // memory. This first sample is the baseline for the time deltas.
        procData  =
        	snmpDO.getTable("1.3.6.1.2.1.25.5.1.1",3);
        // The empty branch does nothing; only a null or empty first sample matters, and it aborts
        // with null.
        if(procData != null && procData.length > 0)
        {
        }
        else
        {
            logger.debug("Query the process's detailed performance information about cpu-Utilization" +
                               " and memory-Utilization at the first time failed! [ " +
                               inputParameter.getTaskId() + " ]");
            return null;
        }
        
        //两次采样之间的时间间隔
        waitInterval = 1000;
        
        // The wait is fixed at 1000 ms on every call, overwriting waitInterval each time. An
        // interrupt during the sleep returns null, so the whole collection reports failure.
        try
        {
            //根据设定的时间间隔进行第二次采样
            Thread.sleep(waitInterval);
        }
        catch(InterruptedException e)
        {
            return null;
        }
        
        //获得cpu的总占用率
        String[][] cpudata = null;
        // Per-CPU loads are read between the two samples. Column 2 holds each CPU's load, and a
        // missing or empty table aborts with null.
        cpudata= snmpDO.getTable("1.3.6.1.2.1.25.3.3.1", 3);
        if(cpudata == null || cpudata.length <= 0 )
        {
        	logger.debug("Cann't get the cpu's total usage by snmp protocol!");
            return null;
        }
        //加和单个cpu负载取平均
        for(int j = 0; j < cpudata.length;j++)
        {
          // Blank load cells add nothing to the sum; every other cell is converted and added.
          if(cpudata[j][2] != null && !cpudata[j][2].equals(""))
          {
            totalcpuload = (totalcpuload + 
                            NmaCollectorCommonFun.toIntFromObject(cpudata[j][2]));
          }
          else
          {
            continue;
          }
        }
        
        //第二次采样
        String[][] procData1;
         // The second sample reads the same table after the wait, so the deltas below span about
         // one second.
         procData1 =
             snmpDO.getTable("1.3.6.1.2.1.25.5.1.1",3);
         if(procData1 != null && procData1.length > 0)
         {
         	
         }
         else
         {
             this.logger.debug("Cann't get every process's detailed usage about " +
                                     "cpu and memory at the second time!");
             return null;
         }
         
         String PidKey="", usedMemroy ="";
         
         for (int j = 0; j <procData1.length;j++ )
         {
             Hashtable ProcessLoad = new Hashtable();
             //初始时每个进程的使用CPU时间为0
             timeSpace = 0;
             //采集每个进程的CPU和内存资源的占用率
             String rowIndex = procData1[j ][0];
             // The PID key is the text after the last '.' of the row index, so an index ending in
             // ".4120" gives "4120". That matches the PID keys of the process table.
             PidKey = procData1[j ][0].substring(procData1[j ][0].lastIndexOf('.')+1);
             
             boolean ifContaind = false;
             
             // This is a linear search of the first sample for the same row index. If the time was
             // 1500 then and is 1520 now, timeSpace is 20, and the loop stops at the first match.
             for (int k = 0; k < procData.length;k++ )
             {
                 if (rowIndex == procData[k][0] || rowIndex.equals(procData[k][0]))
                 {
                	 timeSpace = NmaCollectorCommonFun.toIntFromObject(procData1[j][1])  - 
                                    NmaCollectorCommonFun.toIntFromObject(procData[k][1]);
                     // totalTimeSpace collects every process's delta and becomes the denominator
                     // for the CPU shares below.
                     totalTimeSpace = (totalTimeSpace + timeSpace); 
                     ifContaind = true;
                 }
                 if (ifContaind == true)
                 {
                     break;
                 }
             }
             
             // A row that is not in the first sample uses its whole cumulative time as its delta.
             if (ifContaind == false)
             {
                 timeSpace = NmaCollectorCommonFun.toIntFromObject(procData1[j][1]);
                 totalTimeSpace = totalTimeSpace + timeSpace;
             }
             
             ProcessLoad.put("keyPID", PidKey);
             ProcessLoad.put("timeSpace",timeSpace +"");
             
             // usedMemory is stored only when column 2 is non-null; without it the entry has no
             // such key, and its memory is later counted as 0.
             if(procData1[j]!= null  && procData1[j][2]!= null  )
             {
            	 usedMemroy = procData1[j][2] ;
                 ProcessLoad.put("usedMemory", usedMemroy + "");
             }
             performance.put(PidKey, ProcessLoad);
         }
         // This second pass needs the final totalTimeSpace, which is known only after every delta
         // has been summed.
         Iterator iterator = performance.keySet().iterator();
         while(iterator.hasNext())
         {
          String key = (String)iterator.next();
          Hashtable every = (Hashtable)performance.get(key);
          
          double usedCpuUtilization;
          //进程占用的CPU资源比率
          if(totalTimeSpace!= 0 )
          {
              // Each process gets the average CPU load scaled by its share of all CPU time: two
              // CPUs at 30 and 50 give 40, and a process with 25 of 100 total ticks gets 40
              // * 25 / 100 = 10.
              usedCpuUtilization  = 
                  (NmaCollectorCommonFun.toDoubleFromObject(totalcpuload) 
                          / NmaCollectorCommonFun.toDoubleFromObject(cpudata.length))
                         * NmaCollectorCommonFun.toDoubleFromObject(every.get("timeSpace"))
                        / totalTimeSpace;
          }
          else
          {
              // A zero total gives every process 0.0 and avoids dividing by zero.
              usedCpuUtilization = 0.0;
          }
          
          every.put("usedCpuUtilization",String.valueOf(usedCpuUtilization));

          //进程占用的内存资源比率
          long phisicalMemorySize;
          long processMemory = 0;
          
          // The physical memory size comes from a separate SNMP get that runs once for each
          // process in this loop.
          phisicalMemorySize = this.getPhysicalMemorySize();
          
          //如果得到的进程内存信息为null，则进程内存按0计算
          if(every.get("usedMemory") != null)
          {
        	 // Nothing here catches parsing errors, so a non-numeric memory value throws out of
        	 // this method and out of getProcessInfo.
        	 processMemory = Long.parseLong((String)every.get("usedMemory")) ;
          }

          if (phisicalMemorySize != 0)
          {
              // For example, 51200 out of 1024000 gives 100 * 51200 / 1024000 = 5, formatted as
              // "5.0". Both values come from the agent in its own units.
              every.put("usedMemUtilization",
                        NmaCollectorCommonFun.toStringFromDouble((100.0 * processMemory / phisicalMemorySize),
                                                                 "0.0")+"");
          }
          else
          {
          	// A size of 0 means the size query failed, and the utilization is then recorded as
          	// "0".
          	every.put("usedMemUtilization","0");
          }
          performance.put(key, every);
         }
        return performance;
    }

    /**
     * 收集进程的资源和性能信息
     * @remark SNMP 目前的处理流程
     * (1) 打开Session连接 <br>
     * (2) 调用collectProcessTable()方法获得进程的资源信息 <br>
     * (3) 调用collectProcessPerformance()方法获取进程的性能信息 <br>
     * (4) 整合信息，返回结果 <br>
     * @return 成功返回进程信息表，否则返回null
     */
    protected Hashtable getProcessInfo()
    {
        
        //检查SNMP连接
        if(!snmpDO.openSession())
        {
            //重试一次
            snmpDO.openSession();
        }
        
        //收集进程资源表
        Hashtable processTable = collectProcessTable();

        //收集性能资源表
        Hashtable performanceTable = collectProcessPerformance();
        
        //判断进程资源信息表和进程性能信息表是否为空
        if(processTable == null || performanceTable == null ||
              processTable.size() <=0 || performanceTable.size() <= 0)
        {
            // Both collectors have already run by this point, so the process table is fetched even
            // when the performance read then fails. Either map being null or empty gives null.
            logger.debug("Query the active PROCESS's resource and performance information by SNMP failed! [ " + 
                                  inputParameter.getTaskId() + "]");
            return null;
        }

        //资源和性能信息汇总列表(最终返回结果)
        Hashtable processInfo = new Hashtable();

        //整合进程的资源和性能信息
        Iterator processIterator = processTable.keySet().iterator();
        // processIterator is recreated for each performance key, so every key is searched
        // among all process keys.
        Iterator perfIterator = performanceTable.keySet().iterator();
        
        // count rises for every performance key, matched or not. Output entries are therefore
        // numbered "process_1", "process_2" and so on with gaps where no process row matched, and
        // P_ProcessCount equals the number of performance keys.
        int count  = 0;
        String key;
        String processKey;
        while(perfIterator.hasNext())
        {
            count++;
            key = (String)perfIterator.next();

            // Fresh maps are made for each key; when no process row matches, they are dropped
            // without being stored.
            Hashtable hardwareHash = new Hashtable();
            Hashtable resource = new Hashtable();
            Hashtable performance = new Hashtable();
            Hashtable alarmInfo = new Hashtable();
            
            processIterator = processTable.keySet().iterator();
            while(processIterator.hasNext())
      	    {
                processKey = (String)processIterator.next();
                if (key == processKey || key.equals(processKey))
                {
                    // The resource map gets name, type and path. The performance map gets id,
                    // state, command line, CPU delta and share, memory size and memory percentage.
                    performance.put("P_ProcessId", key + "");
                    //收集进程资源信息
                    if (processTable.get(processKey) != null &&
                            processTable.get(processKey) instanceof Hashtable)
                    {
                    	//进程名称
                    	if (((Hashtable)(processTable.get(processKey))).get("processName") != null)
                    	{
                    		String value = 
                    			(String)((Hashtable)(processTable.get(processKey))).get("processName");
                    		resource.put("R_ProcessName", value + "");
                    	}
                    	
                    	//进程运行状态
                    	if (((Hashtable)(processTable.get(processKey))).get("Status") != null)
                    	{
                    		String value = 
                    			(String)((Hashtable)(processTable.get(processKey))).get("Status");
                    		// Type and Status reach this point already turned into words by
                    		// collectProcessTable.
                    		performance.put("P_ExecutionState", value + "");
                    	}
                        
                        //进程类型
                        if (((Hashtable)(processTable.get(processKey))).get("Type") != null)
                        {
                            String value = 
                                (String)((Hashtable)(processTable.get(processKey))).get("Type");
                            resource.put("R_ProcessType", value + "");
                        }
                        
                        //进程可执行路径
                        if (((Hashtable)(processTable.get(processKey))).get("runPath") != null)
                        {
                            String value = 
                                (String)((Hashtable)(processTable.get(processKey))).get("runPath");
                            resource.put("R_ExecutablePath", value + "");
                        }
                        
                        //进程命令行参数
                        if (((Hashtable)(processTable.get(processKey))).get("cmdLine") != null)
                        {
                            String value = 
                                (String)((Hashtable)(processTable.get(processKey))).get("cmdLine");
                            performance.put("P_CmdLine", value + "");
                        }
                    }

                    //收集性能信息
                    if (performanceTable.get(key) != null &&
                           performanceTable.get(key) instanceof Hashtable)
                    {
                        //收集进程CPU占用时间
                        if (((Hashtable)(performanceTable.get(key))).get("timeSpace") !=null )
                        {
                            String value = (String)((Hashtable)(performanceTable.get(key))).get("timeSpace");
                            // P_UseCPUDuration holds the CPU-time delta between the two samples,
                            // not the process's cumulative time.
                            performance.put("P_UseCPUDuration", value + "");
                        }
                        
                        //收集进程CPU使用率
                        if (((Hashtable)(performanceTable.get(key))).get("usedCpuUtilization") !=null  )
                        {
                            String value = (String)((Hashtable)(performanceTable.get(key))).get("usedCpuUtilization");
                            performance.put("P_UseCPUUtilization",value + "");
                        }
                        
                        //收集进程内存大小
                        if (((Hashtable)(performanceTable.get(key))).get("usedMemory") !=null )
                        {
                            String value =(String)((Hashtable)(performanceTable.get(key))).get("usedMemory");
                            //进程实际分配的内存大小
                            performance.put("P_UseMemorySize",value + "");
                        }
                        
                        //收集进程内存利用率
                        if (((Hashtable)(performanceTable.get(key))).get("usedMemUtilization") !=null )
                        {
                            String value =(String)((Hashtable)(performanceTable.get(key))).get("usedMemUtilization");
                            //进程实际占用内存的百分比
                            performance.put("P_UseMemoryUtilization", value + "");
                        }
                    }
                    //告警信息放置一空白的Hashtable
                    hardwareHash.put("resource", resource);
                    hardwareHash.put("performance", performance);
                    hardwareHash.put("alarm", alarmInfo);
                    
                    // Hashtable iteration order is not defined, so N in "process_N" does not
                    // follow PID order.
                    processInfo.put("process" + "_"+ count, hardwareHash);

                    break;
                }
              }
        }
        // The count sits in the same map as the process_N entries but holds a String instead of a
        // Hashtable.
        processInfo.put("P_ProcessCount", count + "");
        return processInfo;
        
    }

    /**
     * 获取目标设备的物理内存大小
     * @return - 正数 - 物理内存大小 <br> 0 - 失败	
     */
    private long getPhysicalMemorySize()
    {
		String oid = "1.3.6.1.2.1.25.2.2.0";
		// A null, empty or non-numeric reply returns 0, which collectProcessPerformance treats as
		// an unknown size.
		String physicalMemorySize = snmpDO.doSingleGetRequest(oid);
		
		if (physicalMemorySize == null || physicalMemorySize.equals(""))
		{
			logger.debug("Query the host's phsical memory size failed!" +
                               " [ " + inputParameter.getIpAddress() + " ]");
			return 0;
		}
		long phsicalMemroySize = 0;
		try
		{
			// The parsed value is returned without any range check.
			phsicalMemroySize = Long.parseLong(physicalMemorySize); 
		}
		catch(NumberFormatException ex)
		{
			logger.debug("Query the host's phsical memory size failed!" +
                               " [ " + inputParameter.getIpAddress() + " ]");
			return 0;
		}
		return phsicalMemroySize;
    }
}
