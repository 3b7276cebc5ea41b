/*
 * Loads the IMON configuration with NmaCollectorConfigManageServer and feeds its interface-adapter
 * part to NmaCollectorNorthAdapterUp.loadConfigForMonitor. It then asks the same adapter for the
 * task of the demo collector, using the north-interface business settings.
 */
package com.lanrolin.nma.collector.test;

import com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon.NmaCollectorNorthAdapterUp;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;

import java.util.Hashtable;

public class NmaCollectorNorthAdapterUpTest {

    public static void main(String[] args) {

    	NmaCollectorNorthAdapterUp northAdapterUp = new NmaCollectorNorthAdapterUp();
        // args: the config folder (default deploy/imon, the IMON flavour, under the working directory).
        String configRootPath = args.length > 0 ? args[0] : System.getProperty("user.dir")+"/deploy/imon";

        NmaCollectorConfigManageServer cfgMgr = new NmaCollectorConfigManageServer();
        cfgMgr.setConfigRootPath(configRootPath);
        // The config server gets its root path and is started before any module config is read
        // from it.
        cfgMgr.start();

//Adapter Config
        String configType = "INTERFACE_ADAPTER_CONFIGMANAGE";
        Hashtable cfgHt = cfgMgr.getModuleConfig(configType);
        // Each nesting level must be present: a missing key returns null and the next get fails.
        Hashtable nmaCfgHt = (Hashtable)cfgHt.get("NMA_CFG");
        Hashtable modulecfgHt = (Hashtable)nmaCfgHt.get("MODULE_INTERFACE_ADAPTER_CONFIGMANAGE");
        Hashtable productCfgHt = (Hashtable)modulecfgHt.get("INTERFACE_ADAPTER_CONFIGMANAGE");
 	    String tiId = "";
 	    Hashtable actionParamHt = new Hashtable();

        northAdapterUp.loadConfigForMonitor(tiId, actionParamHt, productCfgHt);


//Imon Config
        configType = "CONFIGMANAGEINTERFACE";
        cfgHt = cfgMgr.getModuleConfig(configType);
        // Walks the same kind of nesting in one call, taking the BUSINESS table under
        // NORTH_INTERFACE_PARAMETERS.
        Hashtable northHt = (Hashtable)NmaCollectorHashtablePath.getValueByPath(cfgHt, "NMA_CFG","MODULE_CONFIGMANAGEINTERFACE","NORTH_INTERFACE_PARAMETERS","BUSINESS");
 	    Hashtable tiHt = new Hashtable();
       
 	    tiId = "imoncollector_demo";       
 	    tiHt.put("collector_Id", tiId);
 	    
        northAdapterUp.getTask(tiHt, northHt);
        
	}

}
