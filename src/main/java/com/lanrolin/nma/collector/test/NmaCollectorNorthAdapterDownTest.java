/*
 * Runs one IMON north-adapter download pass from the command line. It configures log4j from the
 * IMON folder, makes sure the result folder exists, then calls NmaCollectorNorthAdapterDown.test
 * with the monitor-query command, an empty parameter table, the task file, the device and the
 * folder paths.
 */
package com.lanrolin.nma.collector.test;

import com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon.NmaCollectorNorthAdapterDown;

import java.io.File;
import java.util.Hashtable;

import org.apache.log4j.xml.DOMConfigurator;

public class NmaCollectorNorthAdapterDownTest {

    public static void main(String[] args) {

		// args: the config folder, the IMON folder (task/, processing/, result/, log4j.xml), the
		// task file name and the device to run; by default deploy/xml and src/main/resources/imon under the
		// working directory.
		String usrDir = System.getProperty("user.dir");
    	
		// A trailing slash is added to both roots so the sub-paths below can be joined by plain
		// concatenation.
		String deployXML = (args.length > 0 ? args[0] : usrDir + "/deploy/xml") + "/"; 
		String deployIMON = (args.length > 1 ? args[1] : usrDir + "/src/main/resources/imon") + "/";
		String deployIMONResult = deployIMON + "result/";		
		String cmd = "CMD_MONITOR_QUERY";
        String log4jCfgFullName = deployIMON + "log4j.xml";

        DOMConfigurator domConfigurator = null;        
        domConfigurator = new DOMConfigurator();
        // Logging is configured first so output from the adapter call goes through this log4j.xml.
        domConfigurator.configure(log4jCfgFullName);
        
        File fsDeployIMONResult = new File(deployIMONResult);
        // Creates the result folder and any missing parents; an existing folder is left as is.
        fsDeployIMONResult.mkdirs();

		String deployIMONProcessingPath = deployIMON + "processing/";

		String deployIMONTaskNorthAdapterCfgFullName = deployIMON + "task/";
		deployIMONTaskNorthAdapterCfgFullName += args.length > 2 ? args[2] : "imon-task.xml";

        NmaCollectorNorthAdapterDown.test(cmd, new Hashtable(), deployIMONTaskNorthAdapterCfgFullName, args.length > 3 ? args[3] : "PORT_CHECK", deployXML, deployIMONResult, deployIMONProcessingPath, args.length > 4 ? args[4] : "kk=kkkk");
    

	}

}
