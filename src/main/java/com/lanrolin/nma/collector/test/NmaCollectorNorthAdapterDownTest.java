package com.lanrolin.nma.collector.test;

import com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon.NmaCollectorNorthAdapterDown;

import java.io.File;
import java.util.Hashtable;

import org.apache.log4j.xml.DOMConfigurator;

public class NmaCollectorNorthAdapterDownTest {

    public static void main(String[] args) {

		// Paths are resolved from the working directory, so this must be run from the project
		// root.
		String usrDir = System.getProperty("user.dir");
    	
		String deployXML = usrDir + "/deploy/xml/"; 
		String deployIMON = "deploy/imon/";
		String deployIMONResult = deployIMON + "result/";		
		String cmd = "CMD_MONITOR_QUERY";
        String log4jCfgFullName = deployXML + "log4j.xml";

        DOMConfigurator domConfigurator = null;        
        domConfigurator = new DOMConfigurator();
        domConfigurator.configure(log4jCfgFullName);
        
        File fsDeployIMONResult = new File(deployIMONResult);
        // The result directory is created up front; mkdirs does nothing if it already exists.
        fsDeployIMONResult.mkdirs();

		String deployIMONProcessingPath = deployIMON + "processing/";

		String deployIMONTaskNorthAdapterCfgFullName = deployIMON + "task/";
		// The "../../" steps back out of deploy/imon/task/ and then into imon/task, so the file is
		// looked up relative to the working directory.
		deployIMONTaskNorthAdapterCfgFullName += "../../imon/task/eagle-oap-task-zookeeper-query.xml";

        NmaCollectorNorthAdapterDown.test(cmd, new Hashtable(), deployIMONTaskNorthAdapterCfgFullName, "ZOOKEEPER_QUERY", deployXML, deployIMONResult, deployIMONProcessingPath, "kk=kkkk");
    

	}

}
