/*
 * Relays XML-RPC requests to a sample collector adapter MBean. call picks an MBean operation by a
 * case-insensitive match on type and forwards the parameter document to it. It returns the MBean's
 * string reply, or null if the call failed. main is a small client that sends a "query" with a
 * task file to a running server.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.soap.NmaXMLRPCClient;

/** 
 * This class is an example of xmlrpc Server Method.
 */ 
public class NmaXMLRPCServerMethod
{
	/**
	 * Two loggers split the output: the main log gets begin and result lines, and the north log
	 * gets raw requests and full query replies.
	 */
	private NmaLog4jProxy mainLog					= new NmaLog4jProxy("nma.msg.north.main." + getClass().getSimpleName() );
	private NmaLog4jProxy northLog					= new NmaLog4jProxy("nma.msg.north." + getClass().getSimpleName() );
	private NmaMBeanProxy mbeanProxy				= null;
		
	/** 
	 * Creates the proxy to the NmaCollectorAdapterNorthSample MBean.
	 */ 
	public NmaXMLRPCServerMethod()
	{
		// Built once per instance, so every call on this object reuses the same proxy to the named
		// MBean.
		mbeanProxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorAdapterNorthSample", null, "", "");
	}

	/** 
	 * Processes the NMS requests by forwarding them to the MBean.
	 */ 
	public String call(String type, String parameters, String azeAddress) 
	{
		String taskName										= null;
		try {
			// taskName is used only in log text. It is the slice from the first "task" up to the
			// first "name", so for <task name="a"> indexes 1 and 6 give "task ". If either marker
			// is missing, "name" comes before "task", or parameters is null, the call throws and
			// the catch leaves taskName null.
			taskName										= parameters.substring(parameters.indexOf("task"), parameters.indexOf("name"));
		} catch (Exception e) {
			taskName										= null;
		}
		northLog.debug("call: " + type + "," + parameters + "," + azeAddress);
		
		// type must not be null, because equalsIgnoreCase runs on it outside any try.
		if( type.equalsIgnoreCase("addTask") ) {
			mainLog.debug("addTask:" + taskName + " begin.....");
			String iParameters								= null;
			try {
				// If the MBean call throws, the exception is only logged and null is returned to
				// the XML-RPC caller.
				iParameters									= (String) mbeanProxy.callOnlyString("addTask", parameters);
			} catch (Exception e) {
				mainLog.debug("addTask: Mbean NmaCollectorAdapterNorthSample call addTask Exception [" + e.toString() + "]");
			}
			mainLog.debug("addTask:" + taskName + " return[" + iParameters + "]");
			return iParameters;
		}
		else if ( type.equalsIgnoreCase("delTask") ) {
			mainLog.debug("delTask:" + taskName + " begin.....");
			String iParameters								= null;
			try {
				iParameters									= (String) mbeanProxy.callOnlyString("delTask", parameters);
			} catch (Exception e) {
				mainLog.debug("delTask: Mbean NmaCollectorAdapterNorthSample call delTask Exception [" + e.toString() + "]");
			}
			mainLog.debug("delTask:" + taskName + " return[" + iParameters + "]");
			return iParameters;
		}
		else if ( type.equalsIgnoreCase("editTask") ) {
			mainLog.debug("editTask:" + taskName + " begin.....");
			String iParameters								= null;
			try {
				iParameters									= (String) mbeanProxy.callOnlyString("editTask", parameters);
			} catch (Exception e) {
				mainLog.debug("editTask: Mbean NmaCollectorAdapterNorthSample call editTask Exception [" + e.toString() + "]");
			}
			mainLog.debug("editTask:" + taskName + " return[" + iParameters + "]");
			return iParameters;
		}
		else if ( type.equalsIgnoreCase("query") ) {
			mainLog.debug("query:" + taskName + " begin.....");
			String iParameters								= null;
			try {
				// The "query" type maps to the MBean operation doQuery. Its full reply goes only
				// to the north log.
				iParameters									= (String) mbeanProxy.callOnlyString("doQuery", parameters);
			} catch (Exception e) {
				mainLog.debug("query: Mbean NmaCollectorAdapterNorthSample call doQuery Exception [" + e.toString() + "]");
			}
			mainLog.debug("query:" + taskName + " returned !!");
			northLog.debug("query:" + taskName + " return[" + iParameters + "]");
			return iParameters;
		}
		else {
			mainLog.debug("Call xmlRPC filed!!!");
			// An unrecognized type gets this fixed string rather than null.
			return "xmlRPC filed!!!";
		}
	}
	
	/**
	 * Sends a "query" request with the sample task file to the local XML-RPC server.
	 * Arguments: [server URL] [task file]; by default the sample adapter's XMLRPC_PORT on loopback
	 * and deploy/xml/sampleTask.xml.
	 */
	public static void main(String[] args) {
		// The first argument overrides the server URL and the second overrides the task file. The
		// third call argument is sent empty.
		NmaXMLRPCClient xmlRpc							= new NmaXMLRPCClient(args.length > 0 ? args[0] : "http://127.0.0.1:6070/RPC2");
		String param1									= "query";
		String param2									= NmaCollectorCommonFun.readFile(args.length > 1 ? args[1] : "deploy/xml/sampleTask.xml");		
		Object[] params									= {param1, param2, ""};
		xmlRpc.SetMethodName("NmaXMLRPCServerMethod.call");
		System.out.println(xmlRpc.Execute(params));
	}
}
