/*
 * Collects CPU, disk and memory figures from a host over SNMP and nests them into one hostresource
 * table. initParameters builds the SNMP client from the input parameters and must run before
 * openSession and getHostResInfo. getHostResInfo picks the CPU source from the mib setting, then
 * calls the disk and memory collectors in turn. Each collector returns its per-item tables and
 * also writes host-wide totals into the shared resourceInfo and performanceInfo fields, which
 * getHostResInfo attaches to its result. A failing collector returns the one shared errorResult
 * table, whose DESCRIBE entry holds the last message written.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

public class NmaCollectorHostResAdapterSnmpSO  extends NmaCollectorHostResAdapterBaseSO {
  private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
  
  private NmaCollectorSnmpDO snmpClient = null;
  private NmaCollectorAdapterInputParameter inputParameter = null;     

  /**
   * Each collector returns this same table on failure, so CPU, DISK and MEMORY can all point to
   * one object, and each new failure overwrites its DESCRIBE entry.
   */
  private Hashtable errorResult = new Hashtable();         
  /**
   * Host-wide totals are filled in here by the collectors as side effects; nothing clears them, so
   * they keep their values across calls on the same instance.
   */
  private Hashtable resourceInfo = new Hashtable(); 
  private Hashtable performanceInfo = new Hashtable();
  
  public NmaCollectorHostResAdapterSnmpSO()  
  {
    Hashtable errorResult = new Hashtable();
  }
  
  /**
   * Returns -1 for a null input or a version other than 1 or 2, -2 for a port of zero or below,
   * and 1 once the SNMP client is built; the IP address and community are passed on without
   * checks.
   */
  public int initParameters(NmaCollectorAdapterInputParameter inputPara) {
    int version;
    String ipAddress;
    int port;
    String communityStr;

    if (inputPara == null) {
        logger.debug("Create NmaCollectorHostResourceSnmpSO failed Because the input parameter is empty!");
        return -1;
    }

    version = NmaCollectorCommonFun.toIntFromObject(inputPara.getSnmpVersion());
    if (version != 1 &&
        version != 2) {
        logger.debug("SNMP version [" + version + "] error. ");
        return -1;
    }
    ipAddress = inputPara.getIpAddress();  
    port = NmaCollectorCommonFun.toIntFromObject(inputPara.getSnmpPort());
    if (port <= 0) {
        logger.debug("SNMP port [" + port + "] is invalid. ");
        return -2;
    }
    communityStr = inputPara.getSnmpCommunity();
    snmpClient = new NmaCollectorSnmpDO(version , ipAddress, port,communityStr);
    this.inputParameter = inputPara;  
    return 1;
  }  
  private Hashtable collectCpuInfo()
  {
    int CpuCount = 0;
    Hashtable hs = new Hashtable();  
                                     
  
    // Reads a three-column table; column index 1 is used as the CPU id and index 2 as its
    // utilization figure.
    String[][] result1 = snmpClient.getTable("1.3.6.1.2.1.25.3.3.1",3);
    
    // An empty reply or an empty first row ends CPU collection with the shared error table.
    if (result1 == null || result1.length <= 0 || result1[0] == null || result1[0].length <= 0){
      logger.debug("Cann't query the [CPU] by SNMP protocol!" + inputParameter.getIpAddress());
      errorResult.put("DESCRIBE","query fail by SNMP" );
      return this.errorResult;
    }
    
    int tmpCpuUtilization = 0;

    for (int i =0;i < result1.length;i++){
      if (result1[i][2] != null){
        Hashtable BaseInfo = new Hashtable();
        Hashtable performance = new Hashtable();
        Hashtable cpuinfo = new Hashtable();
        try{             
          // Values are summed as ints for the host average below; a conversion that throws
          // abandons the whole table, including CPUs already added.
          tmpCpuUtilization=tmpCpuUtilization+NmaCollectorCommonFun.toIntFromObject(result1[i][2]);
          String R_CpuId = result1[i][1];
          String CpuUtilization = result1[i][2];
          
          BaseInfo.put("R_CPU_ID",R_CpuId);
          performance.put("P_CPU_Utilization", CpuUtilization);
           
          cpuinfo.put("resource",BaseInfo);
          cpuinfo.put("performance",performance);
          cpuinfo.put("alarm","");

          // Keys come from the row position, so the first row is CPU_1.
          hs.put("CPU_"+(i+1),cpuinfo);
          
       } catch(Exception e){
         logger.debug("Cann't get the usage of the [CPU] by SNMP protocol!(" + inputParameter.getIpAddress() + ")()");
         errorResult.put("DESCRIBE","Query fail by SNMP" );
         return this.errorResult;
       }
     }
   }
    CpuCount = result1.length;
    this.resourceInfo.put("R_LogicCPUCount", CpuCount);
  
    // Integer division of the sum by the row count, which also counts rows skipped for a null
    // value: rows of 30 and 51 give 81 / 2 = 40.
    String CpuUtilization = Integer.toString(tmpCpuUtilization / CpuCount);
    performanceInfo.put("P_CPUUtilization", CpuUtilization);
    
    return hs;
  }
  
  private Hashtable collectDiskInfo()
  {
    // Reads a ten-column storage table; the columns used are index 2 for type, 3 for name, 4 for
    // unit size, 5 for size in units and 6 for used units.
    String[][] result1 = snmpClient.getTable("1.3.6.1.2.1.25.2.3.1",10);
    
    double UsedDiskSize = 0;
    double TotalDiskSize = 0;
    int DiskCount = 0;
    String DiskName = "";
    
    Hashtable hs1 = new Hashtable();
    
    if (result1==null || result1.length <=0){
      logger.debug("Can't get Disk's detailed information by snmp");
      errorResult.put("DESCRIBE","Query fail by SNMP" );
      return this.errorResult;
    }
    
    for (int i =0;i < result1.length;i++){
      // Only rows whose type column equals this OID become partitions; all other rows are ignored.
      if ("1.3.6.1.2.1.25.2.1.4".equals(result1[i][2])){
        Hashtable BaseInfo = new Hashtable();
        Hashtable performance = new Hashtable();
        Hashtable Diskinfo = new Hashtable();
        DiskName = result1[i][3];   
        // A missing or zero unit size skips the row, because every size below is a count of units
        // times this figure.
        if (result1[i][4] == null || result1[i][4].equals("") || result1[i][4].equals("0")){
          continue; 
        }
        
        double TdiskPartionSize = 0;
        if (result1[i][5]!=null && !result1[i][5].equals("")){
          // Example: a unit of 4096 and 1000 units give 4,096,000, later reported as 4096000 /
          // 1024 / 1024 ≈ 3.91.
          TdiskPartionSize = NmaCollectorCommonFun.toDoubleFromObject(result1[i][5]) * NmaCollectorCommonFun.toDoubleFromObject(result1[i][4]);
        }
        double TUsedDiskPartionSize = 0;
        if (result1[i][6]!=null && !result1[i][6].equals("")){
          TUsedDiskPartionSize = NmaCollectorCommonFun.toDoubleFromObject(result1[i][6]) * NmaCollectorCommonFun.toDoubleFromObject(result1[i][4]);
        }
        
        TotalDiskSize = TotalDiskSize + TdiskPartionSize;
        
        UsedDiskSize = UsedDiskSize + TUsedDiskPartionSize;
        
        String DiskPartionUtilization = "";
        // A zero-size partition keeps an empty utilization string instead of dividing by zero; 250
        // used of 1000 units gives 25.
        if (TdiskPartionSize != 0){
          DiskPartionUtilization = String.valueOf(NmaCollectorCommonFun.toStringFromDouble(TUsedDiskPartionSize * 100 / TdiskPartionSize));  //磁盘分区利用率
        }
          
        String DiskPartionTotalSize = String.valueOf(NmaCollectorCommonFun.toStringFromDouble(TdiskPartionSize / 1024 / 1024));
        String DiskPartionFreeSize = String.valueOf(NmaCollectorCommonFun.toStringFromDouble((TdiskPartionSize - TUsedDiskPartionSize) / 1024 / 1024));
          
        BaseInfo.put("R_Partion_TotalSize",DiskPartionTotalSize);
        BaseInfo.put("R_Partion_Name", DiskName);

        performance.put("P_Partio _FreeSize", DiskPartionFreeSize);

        performance.put("P_Partion_Utilization", DiskPartionUtilization);
          
        performance.put("P_Partion_UsedSize", TUsedDiskPartionSize / 1024 / 1024);
          
        Diskinfo.put("resource",BaseInfo);
        Diskinfo.put("performance",performance);
        Diskinfo.put("alarm","");

        // Keys come from the row position, so the numbers can skip values where rows were filtered
        // out.
        hs1.put("DISK_"+(i+1),Diskinfo);
          
        DiskCount ++;
    }
  }
   
    double DiskFreeSize = TotalDiskSize - UsedDiskSize;
    // If no partition added any size, the whole disk result becomes the error table, even when hs1
    // holds zero-size partitions.
    if (TotalDiskSize > 0){
      double DiskUtilization = UsedDiskSize * 100 / TotalDiskSize;
      
      this.resourceInfo.put("R_PhysicDiskSize",NmaCollectorCommonFun.toStringFromDouble(TotalDiskSize /1024 / 1024));
      this.resourceInfo.put("R_DiskPartionCount", DiskCount);
      
      performanceInfo.put("P_DiskUtilizatione", NmaCollectorCommonFun.toStringFromDouble(DiskUtilization));
      performanceInfo.put("P_DiskFreeSize",DiskFreeSize /1024 /1024);
    }
    else{
      errorResult.put("DESCRIBE","Query the disk-partion fail!Because the disk-partion doesn't match!" );
      return this.errorResult;
    }
    
    return hs1;
  }

  private Hashtable collectMemoryInfo()
  {
  
    // Reads the same storage table as the disk collector but asks for eight columns; indexes 4, 5
    // and 6 are unit size, size and used units.
    String[][] result1 = snmpClient.getTable("1.3.6.1.2.1.25.2.3.1",8);
    Hashtable ht = new Hashtable();
    if (result1==null || result1.length <= 0){
      logger.debug("getMemoryStates(" + "1.3.6.1.2.1.25.2.3.1" + ") fail.");
      errorResult.put("DESCRIBE", "The SNMP request might have timed out." );
      return this.errorResult;
    }
    
    double TotalMemorySize = 0;
    double UsedMemorySize = 0;
    double MemoryFreeSize = 0;
    double MemoryUtilization = 0;

    double tmp1 = 0;
    double tmp2 = 0;
    
    for (int i =0;i < result1.length;i++){
      Hashtable BaseInfo = new Hashtable();
      Hashtable performance = new Hashtable();
      Hashtable meminfo = new Hashtable();
 
      // Rows with no value at index 1, or with a type other than this OID, are skipped.
      if (result1[i][1]==null || result1[i][1].equals(""))  continue;
      if (!result1[i][2].equals("1.3.6.1.2.1.25.2.1.2")) continue;
      double MemoryUnitSize = NmaCollectorCommonFun.toDoubleFromObject(result1[i][4]); 
      tmp1 = MemoryUnitSize * NmaCollectorCommonFun.toDoubleFromObject(result1[i][5]);
      TotalMemorySize = tmp1 / 1024 / 1024;
      tmp2 =MemoryUnitSize * NmaCollectorCommonFun.toDoubleFromObject(result1[i][6]);
      UsedMemorySize = UsedMemorySize + tmp2 / 1024 / 1024;
 
      MemoryFreeSize = TotalMemorySize - UsedMemorySize;
      if (TotalMemorySize > 0){
        MemoryUtilization = UsedMemorySize * 100 / TotalMemorySize;
      }else{
        MemoryUtilization = 0 ;
      }

      BaseInfo.put("R_MEM_PhysicSize", TotalMemorySize);

      performance.put("P_MEM_Utilization", MemoryUtilization);
      performance.put("P_MEM_FreeSize", MemoryFreeSize);
       
      meminfo.put("resource",BaseInfo);
      meminfo.put("performance",performance);
      meminfo.put("alarm","");
      
      // Each matching row overwrites the single MEMORY entry, so only the last one is kept.
      ht.put("MEMORY",meminfo);
    }
    
    // These totals hold the values left by the last matching row, or zero when no row matched.
    this.resourceInfo.put("R_PhysicMemorySize",TotalMemorySize);

    this.performanceInfo.put("P_MemoryAvailableSize",MemoryFreeSize);
    this.performanceInfo.put("P_MemoryUtilization",MemoryUtilization);
    
    return ht;
  }
  
/**
 * Builds {hostresource: {resource, performance, alarm, subObjects: {CPU, DISK, MEMORY}}}, relying
 * on initParameters having set inputParameter and snmpClient.
 */
protected Hashtable getHostResInfo() {
    
    Hashtable Cpuinfos = null;
    Hashtable re = new Hashtable();
    Hashtable outerRe = new Hashtable();

    System.out.println("begin getCPUInfo.....");

    String mib = (String)inputParameter.getValueByPath("mib");
    
    // The mib value picks the CPU source: HOST-RESOURCES-MIB uses the per-CPU table and UCD-MIB
    // three single values; any other value leaves Cpuinfos null.
    if (mib.equalsIgnoreCase("HOST-RESOURCES-MIB"))
    {
      Cpuinfos = collectCpuInfo();
    }
    
    if (mib.equalsIgnoreCase("UCD-MIB"))
    {
      Hashtable upBaseInfo = new Hashtable();
      Hashtable upPerformance = new Hashtable();
      
      String R_CPUPercentSysTime = ""; 
      String R_CPUPercentIdleTime = ""; 
      String R_CpuUtilization = ""; 

      {
        String resourceName2 = "1.3.6.1.4.1.2021.11.9.0";
        String result2 = snmpClient.doSingleGetRequest(resourceName2);
        // A failed read becomes the literal empty string and records the error text, but
        // collection goes on.
        if (result2 == null || result2.equals("")){
          logger.debug("[LINUX_SNMP_UCD_CPU]" + " monitor working at:(" + inputParameter.getIpAddress() + ") failed!"  );
          errorResult.put("DESCRIBE", "Query failed in Linux-UCD-CPU");
          result2 = "";
        }
        R_CpuUtilization = result2;
        
        String resourceName3 = "1.3.6.1.4.1.2021.11.10.0";
        String result3 = snmpClient.doSingleGetRequest(resourceName3);
        if (result3 == null || result3.equals("")){
          logger.debug("[LINUX_SNMP_UCD_CPU]" + " monitor working at:(" + inputParameter.getIpAddress() + ") failed!"  );
          errorResult.put("DESCRIBE", "Query failed in Linux-UCD-CPU");
          result3 = "";
        }
        R_CPUPercentSysTime = result3;

        String resourceName4 = "1.3.6.1.4.1.2021.11.11.0";
        String result4 = snmpClient.doSingleGetRequest(resourceName4);
        if (result4 == null || result4.equals("")){
          logger.debug("[LINUX_SNMP_UCD_CPU]" + " monitor working at:(" + inputParameter.getIpAddress() + ") failed!"  );
          errorResult.put("DESCRIBE", "Query failed in Linux-UCD-CPU");
          result4 = "";
        }
        R_CPUPercentIdleTime = result4;

       
        // The == tests work because each empty or null reply was replaced by the literal "" above;
        // the error table is used only when all three reads failed.
        if (R_CpuUtilization == "" && R_CPUPercentSysTime == "" && R_CPUPercentIdleTime == ""){
          Cpuinfos = this.errorResult;
        }
        else {
          upPerformance.put("P_CPU_Utilization ",R_CpuUtilization );
          upPerformance.put("P_CPUPercentSysTime",R_CPUPercentSysTime );
          upPerformance.put("P_CPUPercentIdleTime",R_CPUPercentIdleTime);
        
          upBaseInfo.put("performance", upPerformance );
        
          // The same performance table is stored under CPU_ as well, so both keys share one
          // object.
          upBaseInfo.put("CPU_", upPerformance );
        
          Cpuinfos = upBaseInfo;
        }
      } 
    }
    
    // A null or empty CPU table falls back to the error table, which has no DESCRIBE entry if
    // nothing has failed yet.
    re.put("CPU",(Cpuinfos == null || Cpuinfos.size() == 0) ? errorResult : Cpuinfos);
    // Disk and memory are collected after CPU for every mib value.
    re.put("DISK",collectDiskInfo());
    re.put("MEMORY",collectMemoryInfo());
    
    
    Hashtable tResultInfo = new Hashtable();
    tResultInfo.put("resource",resourceInfo);
    tResultInfo.put("performance",performanceInfo);
    tResultInfo.put("alarm","");
    tResultInfo.put("subObjects",re);
    
    outerRe.put("hostresource",tResultInfo);
    return outerRe;
    
  }
 
  public int closeSession() {
    if (snmpClient != null) snmpClient.closeSession();
    return 0;
  }
  /**
   * Returns -1 if initParameters has not built a client or the client fails to open, and 1
   * otherwise.
   */
  public int openSession() {
    if (snmpClient == null || !snmpClient.openSession())
           return -1;
    return 1;
  }
  
}
