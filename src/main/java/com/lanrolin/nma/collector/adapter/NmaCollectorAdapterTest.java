/*
 * Runs one monitor query from the command line. It loads an XML input file into a Hashtable,
 * passes it to NmaCollectorQuery as CMD_MONITOR_QUERY, and prints the returned map converted back
 * to XML.
 */
package com.lanrolin.nma.collector.adapter;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.core.query.NmaCollectorQuery;

import java.util.Hashtable;

public class NmaCollectorAdapterTest {
	public static void main(String[] args) 
	{
		// Default relative path; the first command-line argument replaces it.
		String configFile = "deploy/example/cli/adapterInputCliPid.xml";
		
		if(args != null && args.length > 0)
		{
			configFile = args[0];
		}

		Hashtable inputMap = NmaCollectorCommonFun.toHashTableFromXmlFile(configFile,null);

		// Test begin;
		NmaCollectorQuery query = new NmaCollectorQuery(null, "deploy/xml");
		
		System.out.println("test begin. ");

		// The parsed map is passed on as is; an input file that yields an empty or null map is not
		// checked here.
		Hashtable out = query.doOperation("CMD_MONITOR_QUERY",inputMap);
		System.out.println("query return ["+NmaCollectorCommonFun.toXmlFromMap(out,null)+"]");	
		// Test end;
		System.out.println("test end.");
	}

}
