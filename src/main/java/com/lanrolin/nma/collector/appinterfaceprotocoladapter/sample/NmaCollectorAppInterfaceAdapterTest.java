/*
 * Command-line driver that runs one monitor query end to end and prints each stage. It loads
 * configuration from deploy/xml and turns a task XML file (the first argument or a default path)
 * into a task map. It then runs the task through NmaCollectorQuery as CMD_MONITOR_QUERY and
 * renders the result with NmaCollectorAdapterResultParse. A task map with a non-empty "error"
 * entry ends the run with an error document and exit status 1.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;
import com.lanrolin.nma.collector.core.query.NmaCollectorQuery;

import java.util.Hashtable;

public class NmaCollectorAppInterfaceAdapterTest {

	
    public static void main(String args[])
	{
		String xml = "deploy/example/cli/adapterInputCliPidFromImon.xml";
		if(args != null && args.length > 0)
		{
			xml = args[0];
		}
		NmaCollectorConfigManageServer server = new NmaCollectorConfigManageServer();
		// The config root and the query below both use the relative "deploy/xml".
		server.setConfigRootPath("deploy/xml");
		server.start();
		Hashtable moduleConfigHashtable = server.getModuleConfig("INTERFACE_ADAPTER_CONFIGMANAGE");
		// step1：解析接口处理适配收到的XML文件解析成hashtable
		NmaCollectorAdapterInputParse inputTreeMaker =null;
		// If construction throws, the trace is printed and inputTreeMaker stays null, so the next
		// call throws NullPointerException.
		try
		{
			inputTreeMaker = new NmaCollectorAdapterInputParse();
		}catch(Exception ex)
		{
			System.out.println("---------------------------");
			ex.printStackTrace();
		}	
		
		Hashtable originalTaskInfoMap = null;	
		originalTaskInfoMap = inputTreeMaker.taskXmlStrToHashtable(NmaCollectorCommonFun.readFile(xml),moduleConfigHashtable,"query");
		
		if ( originalTaskInfoMap.get("error") != null &&
				originalTaskInfoMap.get("error") != "")
		{
			//查询出错，无查询结果
			System.out.println(new StringBuffer().append( "<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n<result version=\"1.0\" type=\"error\">\r\n" ).append( "<value>" ).append("0" ).append( "</value>" ).append( "<error>" )
					.append(originalTaskInfoMap.get("error")).append( "</error>\r\n" ).append( "</result>" ));
			System.exit(1);
		}
		
		System.out.println("------[" + NmaCollectorCommonFun.toXmlFromMap(originalTaskInfoMap, null) + "]------");
		
		NmaCollectorQuery query = new NmaCollectorQuery(null, "deploy/xml");
		Hashtable retHash = query.doOperation("CMD_MONITOR_QUERY", originalTaskInfoMap);
		System.out.println("query.doOperation return["	+ NmaCollectorCommonFun.toXmlFromMap(retHash, null) + "]");
		NmaCollectorAdapterResultParse test = new NmaCollectorAdapterResultParse(retHash);
		
		// An empty filter keeps every result type, so ObjectCount below is the total number of
		// objects.
		String result=test.ParseHashtableToXMLString(""); 
		System.out.println("result=" + result);
		System.out.print("ObjectCount="+test.getObjectCount()); 
	}
}
