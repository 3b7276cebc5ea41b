/*
 * Forwards the collector's northbound down-direction calls and runs a standalone test harness with
 * report and follow-up processing. Task add, edit, delete and reload calls go through an MBean
 * proxy to the interface config-manage service. doOperation turns the first device entry of a
 * request into collector input, calls the query service's doQuery and unwraps the parsed message.
 * The static test methods start a config manager, read a device file and pass each device to
 * runMonitorAndExport, which writes Excel report rows and hands the result to resultsProcessing.
 * resultsProcessing evaluates spreadsheet rules that may re-run test on follow-up devices with the
 * same shared table, or queue emails through appendEmailQueue2.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon;

import com.lanrolin.emacd.agent.EMACDAgent;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorExpressionInterpretor;
import com.lanrolin.nma.collector.appinterfaceprotocoladapter.mbean.NmaCollectorAdapterNorthDownInf;
import com.lanrolin.nma.collector.common.ExcelUtil;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;
import com.lanrolin.nma.collector.core.query.NmaCollectorQuery;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorNorthAdapterDown extends NmaCollectorNorthAdapterServer implements
		NmaCollectorAdapterNorthDownInf {
	/**
	 * Passes the table unchanged to the config-manage MBean's reLoadTaskNotification and returns
	 * its answer as is; the string conversion only feeds the debug log.
	 */
	public Hashtable reLoadTaskNotification(Hashtable param) {
		logdetail.debug("reloadTaskNotification begin .....");
		NmaMBeanProxy m = new NmaMBeanProxy(
				"com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "",
				"", "");
		Hashtable result = (Hashtable) m.callOnlyHashtable(
				"reLoadTaskNotification", param);
		String result1 = NmaCollectorCommonFun.toStringFromHashTable(result);
		logdetail.debug("reLoadTaskNotification xmlResult=" + result1);
		return result;

	}

	public Hashtable addTask(Hashtable param) {
		logmain.info("addTask begin ......");
		// The table sent on is the one loadConfigForMonitorSet returns, not necessarily the
		// caller's object, so the service receives the enriched device configuration.
		param = this.loadConfigForMonitorSet(param);
		Hashtable result = callNmaCollectorInterfaceConfigManage("addTask",
				param);
		logdetail.debug("addTask return : " + result);
		return result;
	}

	public Hashtable editTask(Hashtable param) {
		logmain.info("editTask begin ......");
		param = this.loadConfigForMonitorSet(param);
		Hashtable result = callNmaCollectorInterfaceConfigManage("editTask",
				param);
		logdetail.debug("editTask return : " + result);
		return result;
	}

	/**
	 * Unlike addTask and editTask, the table is forwarded without passing through
	 * loadConfigForMonitorSet.
	 */
	public Hashtable delTask(Hashtable param) {
		logmain.info("delTask begin ......");
		Hashtable result = callNmaCollectorInterfaceConfigManage("delTask",
				param);
		logdetail.debug("delTask return : " + result);
		return result;
	}

  /**
   * 根据命令动作，向采集器发送采集命令并获取命令结果。
   * 
   * 根据param中第一个设备的采集属性生成采集参数，
   * 调用采集器的doQuery发出采集命令，返回解析后的采集结果；出错时返回null。
   */
  public Hashtable doOperation(String queryName, Hashtable param)
  {
	  try
	  {
	      logdetail.debug("doQuery(" + queryName + "," + param + ") begin....");
	      if((param == null) || (param.size() <= 0))
	      {
	          logdetail.debug("doQuery(" + queryName + ") return null.");
	          return null;
	      }
	
	      // Only the first key from the keySet iterator is used, and Hashtable order follows
	      // hashing rather than insertion; any other entries stay in param and reach doQuery
	      // untouched.
	      String _id = param.keySet().iterator().next().toString();
	      // The device entry must be a nested Hashtable of its attributes; any other value ends
	      // the call with null before anything is sent.
	      if((param.get(_id) == null) || !(param.get(_id) instanceof Hashtable))
	      {
	          logdetail.debug("doQuery(" + queryName + ") return null.");
	          return null;
	      }
	
	      Hashtable monitor = (Hashtable)param.get(_id);
	
	      // The attributes are first mapped to input parameters for this query name, then
	      // loadConfigForMonitor builds the collector configuration for the device id.
	      Hashtable config = loadConfigForMonitor(_id,
	          imonAtttribAndParamToInputParam(_id,monitor,queryName),
	          "");
	      NmaMBeanProxy m = new NmaMBeanProxy(
	          "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null);
	      // Replaces the caller's entry in place, so after this call the caller's param holds the
	      // built configuration instead of the raw attributes.
	      param.put(_id, config);
	
	      logdetail.debug("doQuery(" + queryName + "," + _id + ":[" +
	          NmaCollectorCommonFun.toXmlFromMap(param, null) + "] begin...");
	      Hashtable result = (Hashtable) m.call1String1Hashtable("doQuery",
	          queryName, param);
	      logdetail.debug("doQuery(" + queryName + "," + _id + ") return[" +
	          NmaCollectorCommonFun.toXmlFromMap(result, null) + "]");
	      Object[] master1;
	      // The parsed table sits in the third element of toIMonMessage's array; only when it is
	      // present and a Hashtable does it replace the raw doQuery answer, otherwise the raw
	      // answer is returned.
	      if(((master1 = toIMonMessage(result)) != null) &&
	          (master1.length > 2) && (master1[2] != null) &&
	          (master1[2] instanceof Hashtable))
	      {
	          result = (Hashtable)master1[2];
	          logdetail.debug("doQuery(" + queryName + "," + _id +
	              ") NmaCollectorAdapterResultParse return[" +
	              NmaCollectorCommonFun.toXmlFromMap(result, null) + "]");
	      }
	      else
	      {
	          logdetail.debug("doQuery(" + queryName + "," + _id +
	              ") NmaCollectorAdapterResultParse return[" +
	              NmaCollectorCommonFun.toXmlFromMap(result, null) + "]");
	      }
	      return result;
	      }catch(Exception e)
	      {
	          // Any exception, including a failed cast of the proxy's answer, is printed and the
	          // method falls through to return null.
	          e.printStackTrace();
	      }
	  return null;
    }

	public Hashtable doQuery( String queryName, Hashtable param ) {
		return doOperation(queryName, param);
	}

	/**
	 * These XML-string overloads do no work and return null; only the Hashtable overloads reach
	 * the MBeans.
	 */
	public String addTask(String xmlRequest) {
		return null;
	}

	public String delTask(String xmlRequest) {
		return null;
	}

	public String editTask(String xmlRequest) {
		return null;
	}

	public String reLoadTaskNotification(String request) {
		return null;
	}
	public String doQuery( String xmlRequest ) {
	    
	    return null;
	}
	 
	/**
	 * A new proxy is built on every call; the answer is cast to Hashtable, so a different return
	 * type throws ClassCastException to the caller.
	 */
	protected Hashtable callNmaCollectorInterfaceConfigManage(String methodName,
			Hashtable param) {
		String mbeanName = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage";
		NmaMBeanProxy m = new NmaMBeanProxy(mbeanName, "", "", "");
		Hashtable result = (Hashtable) m
				.callOnlyHashtable(methodName, param);
		return result;
	}
  
  /**
   * 测试运行采集命令：采集一个设备、将结果写入excel报告，再进行结果处理。
   * 
   * @param queryName
   * 采集命令
   * @param monitorFile
   * 采集任务集配置文件
   * @param outputDir
   * 报告输出目录
   * @return 结果处理的返回值
   */
  private static int runMonitorAndExport(String queryName, Hashtable param,
      String monitorFile, String cName, Hashtable monitor, String outputDir,
	  NmaCollectorNorthAdapterDown NmaCollectorNorthAdapterDown,
      NmaCollectorQuery NmaCollectorQuery, String testConfigRootPath,
      String configRootPath)
  {
    // The parameters named after the classes shadow them, so these calls run on the passed
    // instances, not statically.
    Hashtable monitor1 = NmaCollectorNorthAdapterDown.loadConfigForMonitor(
        cName,
        NmaCollectorNorthAdapterDown.imonAtttribAndParamToInputParam(
        cName, monitor, queryName), "");
    
    NmaCollectorNorthAdapterDown.logmain.info("monitor=" +monitor1);
    Hashtable hash = new Hashtable();
    hash.put(cName, monitor1);
    // The single-entry table goes straight to the query object's doOperation rather than through
    // an MBean proxy.
    Hashtable returnHashtable = NmaCollectorQuery.doOperation( queryName , hash );
    NmaCollectorNorthAdapterDown.logmain.info("returnHashtable="
        + returnHashtable);
    Object[] master1 = NmaCollectorNorthAdapterDown.toIMonMessage(returnHashtable);
    NmaCollectorNorthAdapterDown.logmain.info("toIMonMessage="+master1[0] + ",\r\n"
        + master1[1] + ",\r\n" + master1[2]);
    // The report and the processing below read STATE, DESCRIBE and VALUES from this third element
    // of the converted message.
    Hashtable result = (Hashtable)master1[2];
    
	//生成excel报表
	String spliter = "&&IMONCOLUMNSEPARATOR&&";
	String state = String.valueOf(result.get("STATE"));
	String describe = String.valueOf(result.get("DESCRIBE"));
	
	// Header cells and value cells are built in parallel, joined by the separator string and split
	// again when written, so a field or value that itself contains the separator spreads into
	// extra cells.
	StringBuffer fieldsb = new StringBuffer();
	fieldsb.delete( 0, fieldsb.length() );
	fieldsb.append("DATE");
	fieldsb.append(spliter);
	fieldsb.append("STATE");
	fieldsb.append(spliter);
	fieldsb.append("DESCRIBE");
	
	StringBuffer valuesb = new StringBuffer();
	valuesb.delete( 0, valuesb.length() );
	valuesb.append(NmaCollectorCommonFun.toStringFromDate(new Date()));
	valuesb.append(spliter);
	valuesb.append(result.get("STATE"));
	valuesb.append(spliter);
	valuesb.append(result.get("DESCRIBE"));
    
	// Record index written in the recIndex column; the first data row is REC1 with index 1.
	int i = 1;
	Hashtable values = null;
    
    // VALUES holds records keyed REC0, REC1 and so on. A Hashtable REC1 supplies both header names
    // (its keys) and values, while a String[] REC1 supplies values with the header taken from a
    // String[] REC0. For example REC0=[cpu,mem] and REC1=[10,20] give header
    // DATE,STATE,DESCRIBE,cpu,mem,recIndex and row date,state,describe,10,20,1.
    if( result.get("VALUES") != null && result.get("VALUES") instanceof Hashtable )
    {
		values = (Hashtable)result.get("VALUES");
		if( values.get("REC1") != null && values.get("REC1") instanceof Hashtable )
		{
			//fields
			Hashtable rec = (Hashtable)values.get("REC1");
			// Header and first row walk the same keySet, so their columns line up; later Hashtable
			// records are written in their own keySet order by writeExcelRecord.
			for( Object field : rec.keySet() )
			{
				fieldsb.append(spliter+field);
				valuesb.append(spliter+rec.get(field));
				
			}
		}
		else if( values.get("REC1") != null && values.get("REC1") instanceof String[] )
		{
			//values
			String[] content = (String[])values.get("REC1");
			for( int m=0; m<content.length; m++ )
				valuesb.append(spliter+content[m]);
			//fields
			if( values.get("REC0") != null && values.get("REC0") instanceof String[] )
			{
				String[] field = (String[])values.get("REC0");
				for( int m=0; m<field.length; m++ )
					fieldsb.append(spliter+field[m]);
			}
		}
    }
    
	// The report name uses the part after the last '/', e.g. cName "group/host1" gives
	// "host1.<week description>.xls".
	String fileTitle = null, filePath = null;
    String cName2 = cName;
    if(cName.lastIndexOf("/")<0)
    {
	    cName2 = cName;
    }
    else
    {
	    cName2 = cName.substring(cName.lastIndexOf("/")+1);
    }
	fileTitle = cName2+"."+NmaCollectorNorthAdapterExcelUtil.getWeekDescription()+".xls";
	// Adds a trailing separator, e.g. "/out" becomes "/out/", so the file name is not glued onto
	// the directory name.
	if( !outputDir.endsWith("/") && !outputDir.endsWith("\\") )
		outputDir = outputDir+"/";
	filePath = outputDir+fileTitle;
	
	fieldsb.append(spliter+"recIndex");
	valuesb.append(spliter+i);
	
	// write receives the header cells and append the first data row, both under cName in the same
	// file.
	NmaCollectorNorthAdapterExcelUtil.write( filePath, cName, fieldsb.toString().split(spliter) );
	NmaCollectorNorthAdapterExcelUtil.append( filePath, cName, valuesb.toString().split(spliter) );
	
	i++;
	// i starts at 2 here. With REC0 to REC3 the size is 4, so REC2 and REC3 are written and i ends
	// at 4. With only REC1 to REC3 the size is 3, so REC2 is written here and REC3 by the check
	// below.
	while( values != null && i<values.size() ) {
		writeExcelRecord( filePath, values, i++, cName, state, describe, spliter );
	}
	// Covers that last row, e.g. REC3 when no REC0 entry takes up a slot.
	if(
		values != null &&
		values.get("REC"+(i)) != null &&
	    
		(values.get("REC"+(i)) instanceof Hashtable || values.get("REC"+(i)) instanceof String[])
      ) {
	  
		writeExcelRecord(
			filePath, values, i++, cName, state, describe, spliter );
    }

    // IMON_RESULT is taken before the file name and serial number are added, so its text leaves
    // out those two keys.
    result.put("IMON_RESULT", "\r\n<br/><P>["+result.toString()+"]");
    result.put( "IMON_RESULTFILENAME", filePath );
    //进程号取自"pid@host"
    String serialNumber = ManagementFactory.getRuntimeMXBean().getName();
    serialNumber = serialNumber.substring( 0, serialNumber.indexOf('@') );
    
    // Serial number shaped collector-<address>-<pid>-<thread id>-<millis>; appendEmailQueue2 later
    // reads it back as the email's uuid.
    result.put( "IMON_SERIALNUMBER",
    		"collector-" + getLocalHostAddress() + "-" + serialNumber + "-" + Thread.currentThread().getId() + "-" + System.currentTimeMillis() );
    // param is the caller's table and is passed on, so results accumulate in it across follow-up
    // runs.
    return resultsProcessing(param, cName, result, testConfigRootPath, configRootPath, outputDir);
  }
  
  /**
   * Builds one row of date, state, describe, the record's values and its index. A missing REC
   * entry, or one of another type, yields a row with only the fixed columns and the index. It
   * returns whatever the Excel append returns.
   */
  public static int writeExcelRecord(String filePath, Hashtable values, int recIndex, String cName, String state, String describe, String spliter) {
	  
	  StringBuffer valuesb = new StringBuffer();
		valuesb.delete( 0, valuesb.length() );
		valuesb.append( NmaCollectorCommonFun.toStringFromDate( new Date() ) );
		valuesb.append(spliter);
		valuesb.append( state );
		valuesb.append(spliter);
		valuesb.append( describe );
	  
	  if(
		  values.get("REC"+recIndex) != null &&
		  
		  values.get("REC"+recIndex) instanceof Hashtable
		) {
			  
			//values
			Hashtable rec = (Hashtable)values.get("REC"+recIndex);
			for( Object field : rec.keySet() )
			{
				valuesb.append(spliter+rec.get(field));
			}
	  }
	  else if(
		  values.get("REC"+recIndex) != null &&
		  
		  values.get("REC"+recIndex) instanceof String[]
		) {
			  
			//values
			String[] content = (String[])values.get("REC"+recIndex);
			for( int i=0; i<content.length; i++ )
				valuesb.append(spliter+content[i]);
	  }
		
		valuesb.append(spliter+recIndex);
		
		return NmaCollectorNorthAdapterExcelUtil.append(filePath, cName, valuesb.toString().split(spliter));
  }
  
  
  /**
   * 测试运行采集命令：对采集任务集配置文件中的所有设备进行采集，生成excel测试报告。
   * 
   * @param queryName
   * 采集命令
   * @param fileArray
   * 采集任务集配置文件
   * @param configRootPath
   * 采集器配置文件夹路径
   * @param outputDir
   * 报告输出目录
   * @return 最后一个设备的结果处理返回值
   */
  public static int test(String queryName,
      String fileArray, String configRootPath,
      String outputDir, String testConfigRootPath)
  {
	  int ret = 0;
	  Hashtable param = new Hashtable();
	// Any exception from the whole run is printed and logged, and ret keeps its initial 0.
	try{
    ret = NmaCollectorNorthAdapterDown.test(
        queryName, param, fileArray , null, 
        configRootPath, outputDir, testConfigRootPath, null);
	}catch(Exception e) {
		e.printStackTrace();
		log.error( "test("+queryName+"("+fileArray+") Exception:"+e.toString() );
	}
	// The shared result table is emptied once the run and all its follow-up runs are done.
	param.clear();
	return ret;
  }

  /**
   * Same as the overload above but restricted to one device, and without catching exceptions.
   */
  public static int test(String queryName,
      String fileArray, String cName, String configRootPath,
      String outputDir, String testConfigRootPath)
  {
	  Hashtable param = new Hashtable();
	  int ret = NmaCollectorNorthAdapterDown.test( queryName, param, fileArray, cName, configRootPath, outputDir, testConfigRootPath, null);
	  param.clear();
	  return ret;
  }

  /**
   * resultsProcessing calls this entry point to chain devices, always with the CMD_MONITOR_QUERY
   * command and the shared result table.
   */
  public static int test(
      Hashtable param, String fileArray, String cName, String configRootPath,
      String outputDir, String testConfigRootPath, String imonCollectorImport)
  {
    return NmaCollectorNorthAdapterDown.test(
        "CMD_MONITOR_QUERY", param, fileArray, cName, 
        configRootPath, outputDir, testConfigRootPath, imonCollectorImport);
  }


/**
 * 
 * @param cName 只采集该设备；为空时采集文件中的所有设备
 * @param imonCollectorImport 追加到设备参数PARAM之后的内容
 * @return 结果处理的返回值；配置路径不存在时返回0，设备不存在时返回-1
 */
  public static int test(String queryName, Hashtable param,
      String fileArray, String cName, String configRootPath,
      String outputDir, String testConfigRootPath, String imonCollectorImport )
  {
	  // The local variable shadows the class name, so the logger and configHashtable references
	  // below belong to this new instance.
	  NmaCollectorNorthAdapterDown NmaCollectorNorthAdapterDown =
	      new NmaCollectorNorthAdapterDown();
    // A missing config root or device file returns 0, the same value resultsProcessing returns
    // after evaluating its rules.
    File file = new File(configRootPath);
    if(!file.exists())
    {
      NmaCollectorNorthAdapterDown.logmain.info(configRootPath +
          " not exist!");
      return 0;
    }

    File file2 = new File(fileArray);
    if(!file2.exists())
    {
      NmaCollectorNorthAdapterDown.logmain.info(fileArray + " not exist!");
      return 0;
    }

    File file1 = new File(outputDir);
    if(!file1.exists())
      file1.mkdirs();

    // A config manager is started on every call, including every follow-up run triggered from
    // resultsProcessing.
    NmaCollectorConfigManageServer c = new NmaCollectorConfigManageServer();
    c.setConfigRootPath(configRootPath);
    c.start();
    
    Hashtable configHashtable = c.getModuleConfig(
		        "INTERFACE_ADAPTER_CONFIGMANAGE");
    // Walks NMA_CFG, then MODULE_INTERFACE_ADAPTER_CONFIGMANAGE, then
    // INTERFACE_ADAPTER_CONFIGMANAGE; a missing level throws NullPointerException out of this
    // method.
    NmaCollectorNorthAdapterDown.configHashtable = (Hashtable)((Hashtable)((Hashtable)configHashtable.get("NMA_CFG")).get("MODULE_INTERFACE_ADAPTER_CONFIGMANAGE")).get("INTERFACE_ADAPTER_CONFIGMANAGE");

    NmaCollectorQuery NmaCollectorQuery = 
      new NmaCollectorQuery( null, configRootPath );
    
    //获取设备采集参数
    Hashtable monitors = NmaCollectorCommonFun.toHashTableFromXmlFile(fileArray, "");
    
    int ret = 0;
    Iterator cI = monitors.keySet().iterator();
    if(cName != null && !cName.equals("")) {
    	
    	if(monitors.get(cName) == null) {
    		log.error("monitors.get("+cName+") == null");
    		return -1;
    	}
    	Hashtable monitor = (Hashtable)monitors.get(cName);
    	
    	// The import text is concatenated directly after the device's parameter text with no
    	// separator, and is written back only when it is non-null.
    	String paramString = (String)((Hashtable)monitor.get("PARAM")).get("PARAM");
    	if( imonCollectorImport != null ) {
    		paramString += imonCollectorImport;
    		((Hashtable)monitor.get("PARAM")).put("PARAM", paramString);
    	}
    	
	    ret = runMonitorAndExport( queryName, param, fileArray, cName,
	    		monitor, outputDir, NmaCollectorNorthAdapterDown,
		    NmaCollectorQuery, testConfigRootPath, configRootPath );
    }
    else {
		
	    // With no device named, every device is run in hash order and ret ends as the last
	    // device's result.
	    while(cI.hasNext())
	    {
		    String cName1 = (String)cI.next();
		    Hashtable monitor = (Hashtable)monitors.get(cName1);
		    ret = runMonitorAndExport( queryName, param, fileArray,
		    	cName1, monitor, outputDir, NmaCollectorNorthAdapterDown,
			    NmaCollectorQuery, testConfigRootPath, configRootPath );
	    }
    }
    
    return ret;
	  
}

  
  
  
  /**
   * Return value is ret (0, or -100 when the result lacked a STRING STATE) only when the rule file
   * is absent; once rules are evaluated the method returns 0, even though recursive runs overwrite
   * ret.
   */
  public static int resultsProcessing(Hashtable allResults,
		  String cName, Hashtable result, String testConfigRootPath,
		  String configRootPath, String outputDir)
  {

	  	int ret = 0;
		int emailNumber = 0;
		if( result == null || result.get("STATE") == null || !(result.get("STATE") instanceof String ) ) {
			ret = -100;
			if( result == null ) result = new Hashtable();
			result.put("STATE", "" + ret);
			result.put("DESCRIBE", "采集失败,原因未明");
		}
	  	// Rules come from resultsProcessingConfFile.xls under testConfigRootPath; without it
	  	// nothing is processed.
	  	String processingConfFile = new File(testConfigRootPath, "resultsProcessingConfFile.xls").getPath();
		File file = new File(processingConfFile);
	    if(!file.exists())
	    {
	        return ret;
	    }
	    //只保留以BEFORECOLLECTOR_开头的历史结果
	    String context[] = new String[allResults.size()];
	    int j = 0;
	    // Keys are collected first and removed afterwards because removing while iterating a
	    // Hashtable keySet throws ConcurrentModificationException. Every key is cast to String.
	    for( Object context1 : allResults.keySet() ) {
	    	if(!((String)context1).startsWith("BEFORECOLLECTOR_")) {
	    		context[j++] = (String)context1;
	    	}
		}
	    while(--j>=0) {
	    	allResults.remove(context[j]);
	    }
	    if(result.get("IMON_COLLECTOR_STATE_CODE")!=null && result.get("IMON_COLLECTOR_STATE_CODE") instanceof String ) {
	    	Hashtable setMonitorStatus = ResultSummaryProcessing.setMonitorStatus(cName, (String)result.get("IMON_COLLECTOR_STATE_CODE"));
	    	allResults.putAll(setMonitorStatus);
	    }
	    // The result is kept under BEFORECOLLECTOR_<cName> and also flattened into the top level,
	    // so rule expressions see the current device's keys directly and earlier devices' results
	    // by prefix.
	    allResults.put( "BEFORECOLLECTOR_"+cName, result );
	    allResults.putAll(result);
	    Hashtable context1 = allResults;
	    String processingConf[][] = ExcelUtil.readExcelToTable(processingConfFile, "resultsProcessingConf");
		// Row 0 is a header. A row needs at least six columns, with column 0 set and column 2
		// equal to cName; column 4 holds the condition and column 5 the follow-up run.
		for( int i=1; processingConf!=null && i<processingConf.length; i++ ) {
			if(processingConf[i].length >= 6 && processingConf[i][0] != null &&
	    		processingConf[i][2] != null ){
				log.debug("processingConf["+i+"][2]="+processingConf[i][2]+",monitorId="+cName+"....");
				//对比规则，cName, 设备大类
				if(!processingConf[i][2].equals(cName))
		    		continue;
		    	NmaCollectorExpressionInterpretor interpretor = new NmaCollectorExpressionInterpretor( context1, processingConf[i][4] );
		    	Object result1 = null;
				try {
					result1 = interpretor.operation();
				} catch (Exception e) {
					e.printStackTrace();
					log.error("processingConf[i][4] = "+processingConf[i][4]); 
				}
				log.debug("NmaCollectorExpressionInterpretor operation("+processingConf[i][4]+") ="+result1);
			    
			    if( result1 == null ) continue;
			    // A condition counts only as Boolean true or the string "true" in any case; a null
			    // result, including one left null by a failed evaluation, skips the row.
			    if(result1.equals(true) || result1.toString().equalsIgnoreCase("true")) {
			    	//第7列为最小处理间隔(秒)，第9列为上次处理时间(毫秒)
			    	if( processingConf[i].length > 7 ) {
		    			String processingConf8 = processingConf[i][7];
		    			if( processingConf8 == null ) processingConf8 = "0";
		    	    	// Cut at the decimal point because spreadsheet numbers can read back as
		    	    	// "30.0", which Long.valueOf rejects; an unparseable value leaves 0.
		    	    	if( processingConf8.indexOf(".")>0 ) {
		    	    		processingConf8 = processingConf8.substring(0, processingConf8.indexOf("."));
		    	    	}
		    	    	long t1 = 0;
		    	    	try {
			    	    	t1 = Long.valueOf(processingConf8).longValue();
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
		    			long t2 = 0;
			    		if( processingConf[i].length >= 10 ) {
			    			processingConf8 = processingConf[i][9];
			    			if( processingConf8 == null ) processingConf8 = "0";
			    	    	if( processingConf8.indexOf(".")>0 ) {
			    	    		processingConf8 = processingConf8.substring(0, processingConf8.indexOf("."));
			    	    	}
			    			try {
				    	    	t2 = Long.valueOf(processingConf8).longValue();
				    		} catch (Exception e) {
				    			e.printStackTrace();
				    		}
			    		}
						// Example: limit t1=300 seconds and last run t2 sixty seconds ago gives
						// 60, which is below 300, so the row is skipped; t1=0 disables the limit.
						long afterLastProcess = (System.currentTimeMillis() - t2)/1000;
			    		if ( t1>0 && t1>afterLastProcess ) {//时间没有到
			    			log.info("afterLastProcess < limit :"+afterLastProcess+"<"+t1);
			    			continue;
			    		}
		    		}
		    	    
			    	if( processingConf[i][5] != null && !processingConf[i][5].trim().equals("") ) {
				    	log.info("resultsProcessing:test("+processingConf[i][5]+") begin...");
			    		String fileArray = null;
		    			String cName2 = null;
		    			String paramString = null;
		    			//格式: 文件:设备[:参数表达式[:参数]]
		    			String comparator[] = processingConf[i][5].split(":");
			    	    if((comparator != null) && (comparator.length > 1))
			    	    {
			    	    	fileArray = comparator[0];
			    	    	cName2 = comparator[1];
			    	    	if( comparator.length > 2 ) {
			    	    		paramString = comparator[2];
			    	    		if(comparator.length > 3 && comparator[3] != null && !comparator[3].equals(""))
		    					{
		    						paramString = comparator[3];
		    					}else {
			    	    		
					    	    	//NmaCollectorExpressionInterpretor传入Hashtable context;  String script
					    	    	NmaCollectorExpressionInterpretor interpretor1 = new NmaCollectorExpressionInterpretor( context1, paramString );
							    	Object result2 = null;
			    					try {
			    						result2 = interpretor1.operation();
			    						if( result2 != null ) paramString = result2.toString();
			    					} catch (Exception e) {
			    						e.printStackTrace();
			    					}
		    					}
			    	    		log.debug("NmaCollectorExpressionInterpretor operation("+processingConf[i][4]+") ="+result1); 
			    	    	}
			    	    }
			    	    else
			    	    {
			    	    	fileArray = processingConf[i][5];
			    	    }
		    	    
				    	// Relative names are resolved under testConfigRootPath; names starting
				    	// with '/' or containing ':' are used as given.
				    	if( fileArray != null && !fileArray.equals("") && !fileArray.startsWith("/") && fileArray.indexOf(":")<0 )
				    		fileArray = new File(testConfigRootPath, fileArray).getPath();
			    	    // Recursive run with the same context, so the follow-up device sees this
			    	    // device's BEFORECOLLECTOR_ entry. Its own rules may trigger further runs.
			    	    // ret becomes that run's return value.
			    	    // Column 9 is set before the follow-up run so the interval applies within it.
			    	    ExcelUtil.edit( processingConfFile, "resultsProcessingConf", System.currentTimeMillis()+"", i, 9, -1, -1, null, "");
			    	    ret = NmaCollectorNorthAdapterDown.test( context1, fileArray,
			    	    	cName2, configRootPath, outputDir, testConfigRootPath, paramString);
							
			    	    log.info("resultsProcessing:test("+processingConf[i][5]+") end.");
					}
			
			    	// Only "email" queues messages; "sms" is accepted but does nothing, and
			    	// emailNumber stays at its last value.
			    	if( processingConf[i].length>=7 && processingConf[i][6] != null ) {
				    	if( processingConf[i][6].trim().equals("email") ) {
							log.info("appendEmailQueue("+cName+") begin...");
							emailNumber = appendEmailQueue2(cName, context1, processingConfFile);
							log.info("appendEmailQueue("+cName+") end.ret="+ret);
				    	}
				    	else if( processingConf[i][6].trim().equals("sms") ) {
				    	}
				    }
			    	log.debug("ExcelUtil.edit() begin...");
			    	// After each fired rule, columns 8, 9 and 10 receive a time description, the
			    	// current millis and "ret-emailNumber", e.g. "0-2".
			    	int tt = ExcelUtil.edit( processingConfFile, "resultsProcessingConf", ExcelUtil.getTimeDescription(), i, 8, -1, -1, null, "");
			    	log.debug("ExcelUtil.edit(ExcelUtil.getTimeDescription) return "+tt);
			    	tt = ExcelUtil.edit( processingConfFile, "resultsProcessingConf", System.currentTimeMillis()+"", i, 9, -1, -1, null, "");
			    	log.debug("ExcelUtil.edit(System.currentTimeMillis) return "+tt);
			    	tt = ExcelUtil.edit( processingConfFile, "resultsProcessingConf", ret+"-"+emailNumber, i, 10, -1, -1, null, "");
			    	log.debug("ExcelUtil.edit(ret) return "+tt);
			    	log.debug("ExcelUtil.edit() end.");
		    	}
		    }
		}
		return 0;
	}
	
 
/**
 * Reads sheet email-send-conf from the rule file. Rows for cName whose column 5 condition is true
 * and whose column 9 marks real-time sending are queued: column 6 gives the subject suffix, 7 the
 * info text, 8 the body and 10 to 12 the subject parts. Returns how many emails were queued.
 */
private static int appendEmailQueue2(
		String cName, Hashtable context, String emailConfig ) {
	String[][] context1 = ExcelUtil.readExcelToTable(emailConfig, "email-send-conf");
	int l = 0;
	for( int i=1; i<context1.length; i++ ) {
		Object result = null;
		String testExpression = context1[i][5];
		if( testExpression == null ) testExpression = "";
		if(!(context1[i][0] != null && context1[i][2] != null &&
    		context1[i][2].equals(cName) ))
    			continue;
    	NmaCollectorExpressionInterpretor interpretor = new NmaCollectorExpressionInterpretor( context, testExpression );
		try {
			result = interpretor.operation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    if( result == null || (!result.equals(true) && !result.toString().equalsIgnoreCase("true")) ) {
	    	log.debug(testExpression+" not return true.");
	    	continue;
	    }
	    
	    //只处理实时发送的配置
	    if(!context1[i][9].equals("实时")) {
	    	continue;
	    }
	    
	    String context2[] = context1[i];
	    String filter = "";
		try {
			String colvalue = context1[i][6];
			if( colvalue == null ) colvalue = "";
			
			interpretor = new NmaCollectorExpressionInterpretor( context, colvalue );
			// A null evaluation result makes toString throw; the catch leaves the filter as "".
			filter = interpretor.operation().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String colvalue = "";
		try {
			String expression = context1[i][7];
			if( expression == null ) expression = "";
			
			interpretor = new NmaCollectorExpressionInterpretor( context, expression );
			colvalue = interpretor.operation().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String mailContent = "";
		try {
			String expression = context1[i][8];
			if( expression == null ) expression = "";
			
			interpretor = new NmaCollectorExpressionInterpretor( context, expression );
			Object interpretorResult = interpretor.operation();
			if( interpretorResult != null )
				mailContent = interpretorResult.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Column 2 equals cName here, so this yields e.g. "(host1)" followed by the filter text.
		String subject2 = "("+context2[2]+")"+filter;
		//邮件代理目录位于配置文件所在目录往上三级
		String dir1 = emailConfig;
		// Example: "/opt/a/cfg/test/rules.xls" gives dir2 "/opt/a/cfg/test", dir3 "/opt/a/cfg" and
		// agent folder "/opt/a/EMailACDAgent"; a path with no separator gives "/EMailACDAgent".
		int index1;
		if( (index1=emailConfig.lastIndexOf("/"))<0 )
			index1 = emailConfig.lastIndexOf("\\");
		if( index1 < 0 )
		{
			index1 = 0;
			dir1 = "";
		}
		
		String dir2 = dir1.substring(0,index1);
		if( (index1=dir2.lastIndexOf("/"))<0 )
			index1 = dir2.lastIndexOf("\\");
		if( index1 < 0 )
		{
			index1 = 0;
			dir2 = "";
		}
		
		String dir3 = dir2.substring(0,index1);
		if( (index1=dir3.lastIndexOf("/"))<0 )
			index1 = dir3.lastIndexOf("\\");
		if( index1 < 0 )
		{
			index1 = 0;
			dir3 = "";
		}
		
		String mAgentFolder = dir3.substring(0,index1)+"/EMailACDAgent";
		EMACDAgent mAgent = EMACDAgent.getInstance(mAgentFolder);
		mAgent.setEmailACDAgentFolder(mAgentFolder);
		String source = "IMON";
		String cName2 = cName;
		// Present because resultsProcessing flattened the result, including IMON_SERIALNUMBER,
		// into the context.
		String uuid = (String)context.get( "IMON_SERIALNUMBER" );
		String index = "";
		String subjectTop = context2[10];
		String subject = context2[11];
		String subjectInfo = context2[12];
		String subjectBottom = subject2;
		String info = colvalue;
		// The subject parts make the title; sender, recipients and attachment are left to the
		// send queue's own settings.
		mAgent.writeEmail(
				source,
				cName2,
				uuid,
				index,
				"",
				"",
				"",
				subjectTop + subject + subjectInfo + subjectBottom,
				mailContent,
				info,
				"",
				"");
		// Only rows that reached writeEmail are counted.
		l++;
	}
	return l;
}

/**
 * "" means not yet resolved; every path of getLocalHostAddress stores its answer here, so later
 * calls return it at once.
 */
private static String cachedLocalHostAddress = "";
public static String getLocalHostAddress() {
	if( !cachedLocalHostAddress.equals(""))
		return cachedLocalHostAddress;
	String localHostAddress = "";
	InetAddress address = null;
	try {
		address = InetAddress.getLocalHost();
	} catch (UnknownHostException e) {
		
	}
	// A failed getLocalHost is treated like a loopback answer and triggers the interface scan.
	String localHostAddress2 = address != null ? address.getHostAddress() : "127.0.0.1";
	// Interfaces are scanned only when getLocalHost resolves to the IPv4 loopback or fails.
	if( localHostAddress2.equals("127.0.0.1") && localHostAddress2.indexOf(":") < 0 )
	{
		Enumeration netInterfaces = null;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			
		}
		try {
			while (netInterfaces.hasMoreElements()) {  
				NetworkInterface ni = (NetworkInterface)netInterfaces.nextElement();  
				InetAddress iAddress = (InetAddress)ni.getInetAddresses().nextElement();  
				if (!iAddress.isSiteLocalAddress() && !iAddress.isLoopbackAddress() && iAddress.getHostAddress().indexOf(":")==-1) {
					localHostAddress2 = iAddress.getHostAddress(); 
					try {
						log.info("iAddress.getHostAddress()="+localHostAddress2+",getLocalHost()="+InetAddress.getLocalHost()); 
					} catch (UnknownHostException e) {
						log.info("iAddress.getHostAddress()="+localHostAddress2+",getLocalHost()="+e.toString()); 
						e.printStackTrace();
					}  
					break;
				}  else {
					localHostAddress2 = iAddress.getHostAddress(); 
					try {
						log.info("NetworkInterface.getNetworkInterfaces().nextElement().getInetAddresses().nextElement().getHostAddress()="+localHostAddress2+",getLocalHost()="+InetAddress.getLocalHost()); 
					} catch (UnknownHostException e) {
						log.info("NetworkInterface.getNetworkInterfaces().nextElement().getInetAddresses().nextElement().getHostAddress()="+localHostAddress2+",getLocalHost()="+e.toString()); 
						e.printStackTrace();
					}  
				}
				if( !localHostAddress2.equals("127.0.0.1") && localHostAddress2.split("\\.").length == 4 && localHostAddress2.indexOf(":")<0 )
					localHostAddress = localHostAddress2;
				
			}  
		}catch (Exception e) {
			e.printStackTrace();
		}
			
		if( !localHostAddress2.equals("127.0.0.1") && localHostAddress2.split("\\.").length == 4 && localHostAddress2.indexOf(":")<0 )
			return cachedLocalHostAddress = localHostAddress2;
		if( !localHostAddress.equals("127.0.0.1") && localHostAddress.split("\\.").length == 4 && localHostAddress.indexOf(":")<0 )
			return cachedLocalHostAddress = localHostAddress;
		
		try {
			Enumeration netInterfaces2 = NetworkInterface.getNetworkInterfaces();
			while(netInterfaces2.hasMoreElements()) {  
				NetworkInterface ni = (NetworkInterface)netInterfaces2.nextElement();
				
				// Fallback used only when the first scan found no usable IPv4: the first
				// non-loopback IPv4 on eth0 or bond0 is returned, and the search stops after the
				// first such interface.
				if( ni.getName().equals("eth0") || ni.getName().equals("bond0") )
				{
					Enumeration inets = ni.getInetAddresses();
					while(inets.hasMoreElements()) {  
						InetAddress iAddress = (InetAddress)inets.nextElement();
						
						if (iAddress instanceof Inet6Address) {
							continue;
						}
						localHostAddress2 = iAddress.getHostAddress(); 
						try {
							log.info("NetworkInterface.getNetworkInterfaces():"+ni.getName()+".getInetAddresses().nextElement().getHostAddress()="+localHostAddress2+",getLocalHost()="+InetAddress.getLocalHost()); 
						} catch (UnknownHostException e) {
							log.info("NetworkInterface.getNetworkInterfaces():"+ni.getName()+".getInetAddresses().nextElement().getHostAddress()="+localHostAddress2+",getLocalHost()="+e.toString()); 
							e.printStackTrace();
						}  
						if( !localHostAddress2.equals("127.0.0.1") && localHostAddress2.split("\\.").length == 4 && localHostAddress2.indexOf(":")<0 )
							return cachedLocalHostAddress = localHostAddress2;
					}
					break;
				}
				else {
					log.info("NetworkInterface.getNetworkInterfaces().nextElement().getName()="+ni.getName());
				}
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		}  
		
		if( !localHostAddress2.equals("127.0.0.1") && localHostAddress2.split("\\.").length == 4 && localHostAddress2.indexOf(":")<0 )
			return cachedLocalHostAddress = localHostAddress2;
		return cachedLocalHostAddress = localHostAddress2;
	}
	else {
		// A non-loopback getLocalHost answer is used as is, including an IPv6 form.
		cachedLocalHostAddress = localHostAddress2;
		log.info("java.net.InetAddress.getLocalHost().getHostAddress()="+localHostAddress2); 
		return localHostAddress2;
	}
}

/**
 * Static logger used by the static test and processing methods, separate from the instance loggers
 * logmain and logdetail.
 */
protected static NmaLog4jProxy log = new NmaLog4jProxy("nma.msg.north.main.NmaCollectorNorthAdapterDown");

}
