/*
 * Converts IMON monitoring tasks into the collector's input tables and turns collector results
 * back into IMON poll messages. start loads this adapter's settings from the config-management
 * MBean into configHashtable. loadConfigForMonitorSet then flattens each task's ATTRIB and PARAM
 * tables into its root through imonAtttribAndParamToInputParam. Unless the action is delTask,
 * loadConfigForMonitor then merges in the matching DRIVER_ entry through applyDriverConfig.
 * toIMonMessage walks the three-level message table from the south side and builds an Object[3] of
 * "POLL", a copy of the original task info, and a status table with STATE, DESCRIBE, times and
 * REC-numbered values. The config must be loaded first; while configHashtable is null, tasks are
 * only flattened.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * IMON接口的北向(north)Adapter。
 */
public class NmaCollectorNorthAdapterServer {
    /**
     * PARAM属性的参数值中;和=分隔符的替换字串。
     */
    public static final String SYMBOL_ASIP_IMON_SEMICOLON="SYMBOLASIPIMONSEMICOLON";
    /**
     * Markers that stand in for ';' and '=' inside values of the raw PARAM string.
     * applyDriverConfig restores them after splitting, so "a=bSYMBOLASIPIMONEQUALc" yields key a
     * with value "b=c". They contain no regex metacharacters, so replaceAll treats them literally.
     */
    public static final String SYMBOL_ASIP_IMON_EQUAL="SYMBOLASIPIMONEQUAL";

    //NMA log
    protected Logger logmain=Logger.getLogger("nma.msg.north.main."+this.getClass().getSimpleName());
    /**
     * Both logger names end in the runtime class's simple name, so a subclass logs under its own
     * name. logmain is used for message building and logdetail for the config steps.
     */
    protected Logger logdetail=Logger.getLogger("nma.msg.north."+this.getClass().getSimpleName());

    //采集配置
    protected Hashtable configHashtable=null;

    /**
     * 启动服务
     */
    public void start(){
        logdetail.info("NmaCollectorSampleConfigManageNorthAdapterMBean startService  begin.");
        // start only loads config and stop only logs, so configHashtable keeps whatever was loaded
        // after stop.
        getConfig();
        logdetail.info("NmaCollectorSampleConfigManageNorthAdapterMBean startService finshed.");
    }
    /**
     * 停止服务
     */
    public void stop(){
        logdetail.info("NmaCollectorSampleConfigManageNorthAdapterMBean stopService  begin.");
        logdetail.info("NmaCollectorSampleConfigManageNorthAdapterMBean stopService  finshed.");
    }
    /**
     * 通过MBean获取配置
     */
    public void getConfig(){
        // A new proxy is built on every call, so calling getConfig again re-reads the config from
        // the MBean.
        NmaMBeanProxy mBeanProxy=new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage","","","");

        // The module config returns a nested table; the lookup path is NMA_CFG, then
        // MODULE_INTERFACE_ADAPTER_CONFIGMANAGE, then INTERFACE_ADAPTER_CONFIGMANAGE, and a
        // missing level (or no answer) leaves the config null.
        configHashtable=(Hashtable)mBeanProxy.callOnlyString("getModuleConfig","INTERFACE_ADAPTER_CONFIGMANAGE");
        // Reassigning the field replaces any earlier config, and every later loadConfigForMonitor
        // call reads the new value.
        configHashtable=(Hashtable)NmaCollectorHashtablePath.getValueByPath(configHashtable,"NMA_CFG","MODULE_INTERFACE_ADAPTER_CONFIGMANAGE","INTERFACE_ADAPTER_CONFIGMANAGE");
    }//getConfig


    /**
     * 1)将monitorInfo中属性ATTRIB/PARAM参数，放到monitorInfo根数据(属性名保持不变)，便于后续操作。
     * 2)保留原始monitorInfo到属性originalTaskInfoMap中
     * @param monitorKey IMON的任务id
     * @param monitorInfo IMON的任务信息
     * @param defaultMonitorId ATTRIB中属性MONITOR_ID为空时使用的缺省值。
     * @return 新的monitorInfo
     */
    protected Hashtable imonAtttribAndParamToInputParam(String monitorKey,Hashtable monitorInfo,String defaultMonitorId){
        Hashtable originalTaskInfoMap=new Hashtable();
        Hashtable originalTaskInfo=new Hashtable();
        // The snapshot is taken before originalTaskInfoMap is added, so it does not contain
        // itself. It keeps the raw ATTRIB and PARAM tables that the later steps read after they
        // are removed from the root.
        originalTaskInfo.putAll(NmaCollectorCommonFun.copyHashtable(monitorInfo));
        originalTaskInfoMap.put(monitorKey,originalTaskInfo);
        // The map is keyed by the task id, and applyDriverConfig later looks up this snapshot by
        // the wrapper's task id.
        monitorInfo.put("originalTaskInfoMap",originalTaskInfoMap);
        // A task without ATTRIB comes back with only originalTaskInfoMap added and is not
        // flattened at all.
        if(monitorInfo.get("ATTRIB")==null) return monitorInfo;
        // The default is written to both the live ATTRIB and the snapshot's ATTRIB, so both carry
        // a MONITOR_ID. loadConfigForMonitorSet passes "", which applyDriverConfig treats as
        // having no driver.
        if(((Hashtable)monitorInfo.get("ATTRIB")).get("MONITOR_ID")==null) ((Hashtable)monitorInfo.get("ATTRIB")).put("MONITOR_ID",defaultMonitorId);
        if(((Hashtable)originalTaskInfo.get("ATTRIB")).get("MONITOR_ID")==null) ((Hashtable)originalTaskInfo.get("ATTRIB")).put("MONITOR_ID",defaultMonitorId);
        // ATTRIB is copied to the root before PARAM, so on a key clash the PARAM value wins. A
        // task that has ATTRIB must also have a PARAM table here.
        monitorInfo.putAll((Hashtable)monitorInfo.get("ATTRIB"));
		for(Object key1:((Hashtable)monitorInfo.get("PARAM")).keySet()){
		    Object key=key1;
			// The entry named PARAM holds the raw "key=value;..." string. It is kept out of the
			// root and is later read from the snapshot instead.
			if(!key.equals("PARAM")) 
			  monitorInfo.put(key,((Hashtable)monitorInfo.get("PARAM")).get(key));
        }
		
		// After this only the flattened keys remain at the root; the raw tables survive only in
		// the snapshot.
		monitorInfo.remove("ATTRIB");
        monitorInfo.remove("PARAM");
        
        //补充和监控无关的参数
        if(monitorInfo.get("pollInterval")==null&&monitorInfo.get("POLLING_INVL")!=null){
            // The camelCase keys are filled from the IMON keys only when absent, so a value
            // already given in camelCase takes precedence.
            monitorInfo.put("pollInterval",monitorInfo.get("POLLING_INVL"));}
        if(monitorInfo.get("loginMode")==null&&monitorInfo.get("LOGIN_MODE")!=null){
                monitorInfo.put("loginMode",monitorInfo.get("LOGIN_MODE"));
        }

        // The address is taken from the snapshot's IP_ADDR only when a login mode is set and is
        // not "NO" in any case. For example, loginMode=no leaves ipAddress unset.
        if(monitorInfo.get("ipAddress")==null&&monitorInfo.get("loginMode")!=null&&!monitorInfo.get("loginMode").toString().equalsIgnoreCase("NO")&&((Hashtable)originalTaskInfo.get("PARAM")).get("IP_ADDR")!=null){
                monitorInfo.put("ipAddress",((Hashtable)originalTaskInfo.get("PARAM")).get("IP_ADDR"));
        }
        
        // Unlike the "NO" test above, these mode checks are case-sensitive, so "ssh" matches none
        // of the branches.
        if("SSH".equals(monitorInfo.get("loginMode"))){
            if(monitorInfo.get("sshUsername")==null){
                // Each SSH setting missing at the root is read from the snapshot's PARAM table
                // under its IMON key name.
                monitorInfo.put("sshUsername",((Hashtable)originalTaskInfo.get("PARAM")).get("USER_NAME"));}
            if(monitorInfo.get("sshPassword")==null){
                monitorInfo.put("sshPassword",((Hashtable)originalTaskInfo.get("PARAM")).get("PASSWORD"));}
            if(monitorInfo.get("sshPort")==null){
                monitorInfo.put("sshPort",((Hashtable)originalTaskInfo.get("PARAM")).get("SSH_PORT"));}
            if(monitorInfo.get("sshLoginPrompt")==null){
                monitorInfo.put("sshLoginPrompt",((Hashtable)originalTaskInfo.get("PARAM")).get("SSH_LOGIN_PRMT"));}
            if(monitorInfo.get("sshPassPrompt")==null){
                monitorInfo.put("sshPassPrompt",((Hashtable)originalTaskInfo.get("PARAM")).get("SSH_PASSWD_PRMT"));}
            if(monitorInfo.get("sshCmdPrompt")==null){
                monitorInfo.put("sshCmdPrompt",((Hashtable)originalTaskInfo.get("PARAM")).get("SSH_CMD_PRMT"));}
        } else if("SNMP".equals(monitorInfo.get("loginMode"))){
            if(monitorInfo.get("snmpVersion")==null){
                // For SNMP, the IMON key (SNMP_VER, SNMP_COMM, SNMP_PORT) is preferred. If it is
                // missing, the camelCase key inside PARAM is used.
                if(((Hashtable)originalTaskInfo.get("PARAM")).get("SNMP_VER")!=null)  monitorInfo.put("snmpVersion",((Hashtable)originalTaskInfo.get("PARAM")).get("SNMP_VER"));
                else monitorInfo.put("snmpVersion",((Hashtable)originalTaskInfo.get("PARAM")).get("snmpVersion"));
            }
            if(monitorInfo.get("snmpCommunity")==null){
                if(((Hashtable)originalTaskInfo.get("PARAM")).get("SNMP_COMM")!=null) monitorInfo.put("snmpCommunity",((Hashtable)originalTaskInfo.get("PARAM")).get("SNMP_COMM"));
                else monitorInfo.put("snmpCommunity",((Hashtable)originalTaskInfo.get("PARAM")).get("snmpCommunity"));
            }
            if(monitorInfo.get("snmpPort")==null){
                if(((Hashtable)originalTaskInfo.get("PARAM")).get("SNMP_PORT")!=null) monitorInfo.put("snmpPort",((Hashtable)originalTaskInfo.get("PARAM")).get("SNMP_PORT"));
                else monitorInfo.put("snmpPort",((Hashtable)originalTaskInfo.get("PARAM")).get("snmpPort"));
            }
        }else if("WMI".equals(monitorInfo.get("loginMode"))){
            if(monitorInfo.get("wmiProxyIP")==null){ //默认用imon的wmi代理服务
                // With no proxy given, the WMI proxy is the task's own ipAddress, using a fixed
                // port and fixed credentials.
                monitorInfo.put("wmiProxyIP",monitorInfo.get("ipAddress"));
                monitorInfo.put("wmiPort","6320");
                monitorInfo.put("wmiUsername","imon");
                monitorInfo.put("wmiPassword","imon");
            }
        }
        return monitorInfo;
    }//imonAtttribAndParamToInputParam
    /**
     * 加载配置中监控设备任务配置的相关信息到NmaCollectorAdapterInputParameter
     * @param monitorKey IMON的任务id
     * @param monitorInfo IMON的任务信息
     * @param action IMON任务维护到的动作：addTask,updateTask,delTask
     * @return 新的monitorInfo
     */
    protected Hashtable loadConfigForMonitor(String monitorKey,Hashtable monitorInfo,String action){
    
        if(configHashtable==null){
            logdetail.debug("loadConfigForMonitor return(config is null).");
            // Without config, the table is returned as is, without the
            // NmaCollectorAdapterInputParameter wrapper.
            return monitorInfo;
        }
            
        NmaCollectorAdapterInputParameter inputParam=new NmaCollectorAdapterInputParameter(monitorKey,monitorInfo);
        // action must not be null. For delTask the task is only wrapped and unwrapped, with no
        // driver settings merged.
        if(!action.equalsIgnoreCase("delTask")) applyDriverConfig(inputParam);
        return inputParam.getInputParameter();
    }//loadConfigForMonitor
    /**
     * 配置中的驱动设置和任务设置的参数应用到inputParam
     * 涉及到的属性：drivers/loginMode,optionParams,dbType,collectSoSet,collectBO,sessionSO
     * @param inputParam 任务信息
     * @return 任务信息
     */
    private Hashtable applyDriverConfig(NmaCollectorAdapterInputParameter inputParam) {
        
        // Tasks without a MONITOR_ID are returned untouched.
        if (inputParam.getInputParameter().get("MONITOR_ID") == null) {
            return inputParam.getInputParameter();
        }
        
        String deviceId = (String) inputParam.getInputParameter().get("DEVICE_ID");
        String soId = (String) inputParam.getInputParameter().get("MONITOR_ID");
        // soId and oid start out equal. oid stays the MONITOR_ID for the driver lookup and as a
        // fallback, while soId may be replaced by a SOID from the task or the driver.
        String oid = (String) inputParam.getInputParameter().get("MONITOR_ID");
        
        if (oid.equals("")) {
            logdetail.debug("loadConfigForMonitor:inputParam.getMonitorAttrib().get(MONITOR_ID).equals(\"\")");
            return inputParam.getInputParameter();
        }
        
        // For example, MONITOR_ID 101 is looked up as DRIVER_101 under DRIVERS.
        String driver = "DRIVER_" + oid;
        logdetail.debug("driver=" + driver);
        
        Hashtable drivers = getNestedHashtable(configHashtable, "DRIVERS");
        if (drivers == null) {
            logdetail.debug("loadConfigForMonitor:no config DRIVERS");
            return inputParam.getInputParameter();
        }
        
        // The size is only used in the log line when no driver is found.
        int size = drivers.size();
        Hashtable driverHashtable = getNestedHashtable(drivers, driver);
        
        // 没有该任务的驱动配置时，改用driverParentId指定的驱动
        if (driverHashtable == null) {
            // Fallback: the key driverParentId inside the raw PARAM string names the driver. For
            // example, "a=1;driverParentId=77" leads to DRIVER_77. If the key is absent, the
            // lookup key is "DRIVER_" alone.
            driver = "driverParentId";
            String driverParentId = "";
            
            // 从originalTaskInfoMap获取设备父类型
            Hashtable originalTaskInfoMap = (Hashtable) inputParam.getInputParameter().get("originalTaskInfoMap");
            // This relies on originalTaskInfoMap as added by imonAtttribAndParamToInputParam,
            // holding an entry under the wrapper's task id.
            Hashtable originalTaskInfo = (Hashtable) originalTaskInfoMap.get(inputParam.getTaskId());
            Hashtable param = (Hashtable) originalTaskInfo.get("PARAM");
            String paramValue = (String) param.get("PARAM");
            
            if (paramValue != null) {
                String[] array = paramValue.split(";");
                
                for (String value:array) {
                    String[] tmpArray=value.split("=");
                    
                    // The first matching pair wins, and only the text up to a second '=' is taken.
                    // For example, "driverParentId=a=b" gives "a".
                    if (tmpArray != null && tmpArray.length >= 2 && tmpArray[0].equals(driver)) {
                        driverParentId = tmpArray[1];
                        break;
                    }
                }//value
            }
            
            driver = "DRIVER_" + driverParentId;
            logdetail.debug("driver=" + driver);
            driverHashtable = getNestedHashtable(drivers, driver);
        }
        
        // With no driver entry, defaults are applied and the driver-specific steps below are
        // skipped.
        if (driverHashtable == null) {
            logdetail.debug("loadConfigForMonitor:no config " + driver + ",drivers.size()=" + size);
            
            if (inputParam.getInputParameter().get("collectBO") == null) {
                // The BO and SO defaults are set as a pair, and only when the task did not bring
                // its own collectBO.
                inputParam.getInputParameter().put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
                inputParam.getInputParameter().put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorVersionImonSO");
            } else {
                // 任务自带BO时，使用任务提供的SO属性名称
                soId = (String) inputParam.getInputParameter().get("SOID");
                
                // 从originalTaskInfoMap获取任务配置的其它参数
                Hashtable originalTaskInfoMap = (Hashtable) inputParam.getInputParameter().get("originalTaskInfoMap");
                Hashtable originalTaskInfo = (Hashtable) originalTaskInfoMap.get(inputParam.getTaskId());
                Hashtable param = (Hashtable) originalTaskInfo.get("PARAM");
                // When the task brings its own BO, every key=value pair from the raw PARAM string
                // is copied to the root. Keys already present keep their value, and the marker
                // strings are not restored on this path.
                String paramValue = (String) param.get("PARAM");
                
                if (paramValue != null) {
                    String[] array = paramValue.split(";");
                    
                    for (String value:array) {
                        String[] tmpArray=value.split("=");
                        
                        if (tmpArray != null && tmpArray.length >= 2 && inputParam.getInputParameter().get(tmpArray[0]) == null) {
                            inputParam.getInputParameter().put(tmpArray[0], tmpArray[1]);
                        }
                    }//value
                }
            }
            
            // A minimal collectSoSet is built: deviceId maps to soId, which maps to {params: {}}.
            // soId falls back to the MONITOR_ID when SOID is missing or empty.
            if (inputParam.getInputParameter().get("collectSoSet") == null) {
                Hashtable collectSoSet = new Hashtable();
                Hashtable soMap = new Hashtable();
                Hashtable tmpSo = new Hashtable();
                tmpSo.put("params", new Hashtable());
                
                if (soId == null || soId.equals("")) {
                    soId = oid;
                }
                
                soMap.put(soId, tmpSo);
                collectSoSet.put(deviceId, soMap);
                inputParam.getInputParameter().put("collectSoSet", collectSoSet);
            }
            
            return inputParam.getInputParameter();
        }
        
        try {
            // A SOID in the driver entry overrides the MONITOR_ID as the SO key.
            if (driverHashtable.get("SOID") != null) {
                soId = (String) driverHashtable.get("SOID");
            }
        } catch (Exception e) {
            e.printStackTrace();
            soId = oid;
        }
        
        String loginMode = "";
        try {
            loginMode = (String) driverHashtable.get("LOGINMODE");
        } catch (Exception e) {
            loginMode = "";
        }
        
        // A task whose loginMode is rpc in any case keeps it, and the driver's LOGINMODE is
        // ignored.
        if (inputParam.getInputParameter().get("loginMode") != null && inputParam.getInputParameter().get("loginMode").toString().equalsIgnoreCase("rpc")) {
            loginMode = "";
        }
        
        if (loginMode != null && !loginMode.equals("")) {
            inputParam.getInputParameter().put("loginMode", loginMode);
        }
        
        String collectBO = "";
        try {
            collectBO = (String) driverHashtable.get("BO");
        } catch (Exception e) {
            collectBO = "";
        }
        
        // BO, SESSION_SO and dbType from the driver each override the task value only when
        // non-empty.
        if (collectBO != null && !collectBO.equals("")) {
            inputParam.getInputParameter().put("collectBO", collectBO);
        }
        
        String sessionSO = "";
        try {
            sessionSO = (String) driverHashtable.get("SESSION_SO");
        } catch (Exception e) {
            sessionSO = "";
        }
        
        if (sessionSO != null && !sessionSO.equals("")) {
            inputParam.getInputParameter().put("sessionSO", sessionSO);
        }
        
        // optionParams is created when absent. The driver's PARAMS are then merged over it, so on
        // the same key the driver value wins.
        if (inputParam.getInputParameter().get("optionParams") == null) {
            inputParam.getInputParameter().put("optionParams", new Hashtable());
        }
        
        Hashtable optionParams = getNestedHashtable(driverHashtable, "PARAMS");
        
        if (optionParams != null) {
            // 将configHashtable中的采集参数放入采集参数的默认值中
            ((Hashtable) inputParam.getInputParameter().get("optionParams")).putAll((Hashtable) optionParams);
        }
        
        String dbType = "";
        
        if (driverHashtable.get("dbType") != null) {
            dbType = (String) driverHashtable.get("dbType");
        }
        
        if (dbType != null && !dbType.equals("")) {
            inputParam.getInputParameter().put("dbType", dbType);
        }
        
        Hashtable tmpOptionParams = getNestedHashtable(driverHashtable, "PARAMS");
        if (tmpOptionParams != null) {
            // 将configHashtable中的采集参数放入采集参数的默认值中
            ((Hashtable) inputParam.getInputParameter().get("optionParams")).putAll((Hashtable) tmpOptionParams);
        }
        
        // Only when the task did not bring its own collectSoSet is one built here. The raw PARAM
        // string is then split and each pair is routed either to the task root or to the SO's
        // params.
        if (inputParam.getInputParameter().get("collectSoSet") == null) {
            Hashtable collectSoSet = new Hashtable();
            Hashtable soHashtable = new Hashtable();
            Hashtable soParam = new Hashtable();
            Hashtable monitorObjectParam = new Hashtable();
            soParam.put("params", monitorObjectParam);
            soHashtable.put(soId, soParam);
            collectSoSet.put(deviceId, soHashtable);
            inputParam.getInputParameter().put("collectSoSet", collectSoSet);
            
            // The raw PARAM string is read from a copy of the snapshot, which still holds it after
            // flattening.
            Hashtable originalTaskInfoMap2 = NmaCollectorCommonFun.copyHashtable((Hashtable) inputParam.getInputParameter().get("originalTaskInfoMap"));
            Hashtable originalTaskInfo2 = (Hashtable) originalTaskInfoMap2.get(inputParam.getTaskId());
            Hashtable param = (Hashtable) originalTaskInfo2.get("PARAM");
            String paramValue = (String) param.get("PARAM");
            
            String[] valuearray = null;
            
            if (paramValue != null) {
                valuearray = paramValue.split(";");
            }
            
            if (valuearray != null) {
                for (String value:valuearray) {
                    // split drops trailing empty parts, so a pair like "k=" yields one element and
                    // is skipped.
                    String[] keyparam = (value).split("=");
                    
                    if (keyparam != null && keyparam.length >= 2) {
                        // 为了处理参数值中带有“=”的问题。
                        if (keyparam.length > 2) {
                            // For "url=a=b" the split gives three parts, so the value is rebuilt
                            // as "a=b" from the text after the first '='.
                            keyparam[1] = value.substring(value.indexOf("=") + 1);
                        }
                        
                        // 还原SYMBOL_ASIP_IMON_SEMICOLON，SYMBOL_ASIP_IMON_EQUAL代替的分隔符
                        keyparam[1] = keyparam[1].replaceAll(SYMBOL_ASIP_IMON_SEMICOLON, ";");
                        // Markers are restored only after splitting, so an encoded ';' or '='
                        // survives parsing as part of the value.
                        keyparam[1] = keyparam[1].replaceAll(SYMBOL_ASIP_IMON_EQUAL, "=");
                        
                        // These keys are session-level settings and go to the task root. A jdbc_
                        // prefix is stripped, so jdbc_url becomes url at the root.
                        if (keyparam[0].equals("extSessionParam") || keyparam[0].equals("CRONTAB") || keyparam[0].equals("sshLoginKeyFileName")) {
                            inputParam.getInputParameter().put(keyparam[0], keyparam[1]);
                        } else if (keyparam[0].startsWith("jdbc_")) {
                            // 去掉jdbc_前缀后放入任务的顶层
                            inputParam.getInputParameter().put(keyparam[0].substring(5), keyparam[1]);
                        } else {
                            // This test is separate from the chain below, so a sock key is stored
                            // at the root and also, through the final else, in the SO's params.
                            if (keyparam[0].equals("sockPort") || keyparam[0].equals("sockRegisterStringl") || keyparam[0].equals("sockRegisterOkStringl") || keyparam[0].equals("sockOnMsgJavaBean")) {
                                inputParam.getInputParameter().put(keyparam[0], keyparam[1]);
                            }
                            
                            if (keyparam[0].equals("soapUrl") || keyparam[0].equals("soapServiceName") || keyparam[0].equals("soapPortName")) {
                                // 保持在任务的顶层，忽略复合型任务的设备对象层存在不同
                                inputParam.getInputParameter().put(keyparam[0], keyparam[1]);
                            } else if (keyparam[0].equals("jmxServiceUrl") || keyparam[0].equals("jmxConnProtocol") || keyparam[0].equals("jmxPort") || keyparam[0].equals("jmxUrlPath") ||
                                    keyparam[0].equals("jmxDOClassName") || keyparam[0].equals("jmxUsername") || keyparam[0].equals("jmxPassword")
                                    || keyparam[0].equals("jmxTimeout")) {
                                inputParam.getInputParameter().put(keyparam[0], keyparam[1]);
                            } else {
                                // Every other key becomes a parameter of the single SO, under
                                // collectSoSet[deviceId][soId].params.
                                monitorObjectParam.put(keyparam[0], keyparam[1]);
                            }
                        }
                    }
                }//value
            }
        }
        
        // Reads the raw key LOGIN_MODE copied up from ATTRIB or PARAM, not the derived loginMode,
        // so a driver LOGINMODE override does not affect this check; if LOGIN_MODE is absent the
        // check is false.
        if (inputParam.getInputParameter().get("extSessionParam") == null && "SSH".equals(inputParam.getInputParameter().get("LOGIN_MODE"))) {
            inputParam.getInputParameter().put("extSessionParam", "extraCmd:true");
        }
        
        return inputParam.getInputParameter();
    }//applyDriverConfig
    /**
     * 从一个HashTable中，取出其中以key命名的HASHTABLE
     * @param sourceHashtable 原始数据
     * @param key 关键字
     * @return 关键字key对应的值：Hashtable
     */
    private static Hashtable getNestedHashtable(Hashtable sourceHashtable, String key){
        // The scan returns a value only if it is a Hashtable, so a key holding a non-table gives
        // null. Keys whose values are tables must be Strings because of the cast.
        if(sourceHashtable==null) return null;
        for(Object value:sourceHashtable.keySet()){
               if(sourceHashtable.get(value) instanceof Hashtable){
                    if(((String)value).equals(key)){
                        return (Hashtable) sourceHashtable.get(value);
                    }
                }
        }
        return null;
    }//getNestedHashtable
    /**
     * 加载监控设备任务配置的相关信息
     * @param monitorListInfo IMON的任务信息
     * @return 新的monitorListInfo
     */
    protected Hashtable loadConfigForMonitorSet(Hashtable monitorListInfo){
        // Each task is flattened with an empty default MONITOR_ID. Replacing values of existing
        // keys leaves the key set unchanged, so the iteration can continue.
        for(Object key1:monitorListInfo.keySet()){
            Object key=key1;
            Hashtable monitorInfo = imonAtttribAndParamToInputParam((String)key,(Hashtable)monitorListInfo.get(key),"");
            try{
                monitorInfo=loadConfigForMonitor((String)key,monitorInfo,"");
            }catch(Exception ex){
                // If merging driver settings fails, the error is printed and the flattened task is
                // still stored.
                ex.printStackTrace();
            }
            monitorListInfo.put(key,monitorInfo);
        }
        return monitorListInfo;
    }
    /**
     * 生成IMON消息格式<br>
     * @param statusMessageInfo 南向服务的输出
     * @return  Object[]={"POLL",imonMonitorInfo,imonStatusMessage};
     */
    @SuppressWarnings("unchecked")
    protected Object[] toIMonMessage(Hashtable statusMessageInfo){
        // Slot 0 is the fixed status "POLL", slot 1 the copied original task info, and slot 2 the
        // status message.
        Object[] iMonMessage=new Object[3];
        iMonMessage[0]="POLL";//消息状态
        iMonMessage[1]=null;//可以按规范获得动态任务的属性和参数。
        iMonMessage[2]=null;
        Hashtable response=getNestedHashtable(statusMessageInfo,"response");
        if(response==null){
            logmain.debug("toIMonMessage failed!because responseHashtable is null.");
            // With no response table, slot 2 is the whole input and slot 1 stays null.
            iMonMessage[2]=statusMessageInfo;
            return iMonMessage;
        }
        Hashtable messageList=getNestedHashtable(statusMessageInfo,"message");
        if(messageList==null){
            // With no message table, STATE and VALUES are written into the input table, not the
            // status message. The loop below then runs over an empty table, so the status is built
            // from the response alone.
            statusMessageInfo.put("STATE","NA");
            statusMessageInfo.put("VALUES",new Hashtable());
            messageList=new Hashtable();
        }
        // Slot 1 is a copy of the originalTaskInfoMap that travelled with the task through the
        // south side.
        Hashtable originalTaskInfo=NmaCollectorCommonFun.copyHashtable(getNestedHashtable(response,"originalTaskInfoMap"));
        Hashtable statusMessage=new Hashtable();
        iMonMessage[2]=statusMessage;
        iMonMessage[1]=originalTaskInfo;

        Hashtable monitorData=new Hashtable();
        statusMessage.put("VALUES",monitorData);
        
        //默认采集时间为当前时间
        if(response.get("collectTime")==null) statusMessage.put("COLLECT_TIME",NmaCollectorCommonFun.toStringFromDate(new Date()));
        else statusMessage.put("COLLECT_TIME", response.get("collectTime"));
        
        //默认响应时间为0
        if(response.get("responseTime")==null) statusMessage.put("RESPONSE_TIME","0");
        else statusMessage.put("RESPONSE_TIME", response.get("responseTime"));
        
        //默认下次采集时间为当前时间
        if(response.get("collectNextTime")==null) statusMessage.put("NEXT_COLLECT_TIME",NmaCollectorCommonFun.toStringFromDate(new Date()));
        else statusMessage.put("NEXT_COLLECT_TIME",response.get("collectNextTime"));
        
        //默认没有异常
        if(response.get("errorDescription")==null) statusMessage.put("DESCRIBE","");
        else if(response.get("errorDescription").toString().length()>120) statusMessage.put("DESCRIBE",response.get("errorDescription").toString().substring(0, 120));
        else statusMessage.put("DESCRIBE",response.get("errorDescription").toString());
        
        //如果没有错误，缺省为IS
        if(response.get("errorCode")!=null&&!response.get("errorCode").toString().equals("")&&!response.get("errorCode").toString().equals("0")){
            //将原始错误代码，直接返回
            if(response.get("IMON_COLLECTOR_STATE_CODE")!=null) statusMessage.put("STATE",response.get("IMON_COLLECTOR_STATE_CODE"));
            else statusMessage.put("STATE","NA");
        }else statusMessage.put("STATE","IS");
        // Numbering starts at 1 because REC0 is reserved for the first row of a String[][] value.
        int recordCount=1;
        
        for(Object key1:messageList.keySet()){
            Object key=key1;
            
            // A non-table at any of the three levels ends the walk with STATE NA and a fresh empty
            // VALUES, discarding the records gathered so far.
            if(!(messageList.get(key) instanceof Hashtable)) {
                statusMessage.put("STATE","NA");
                statusMessage.put("VALUES",new Hashtable());
                return iMonMessage;
            }
            Hashtable tmpMessageList=(Hashtable)messageList.get(key);
            for(Object key2:tmpMessageList.keySet()){
                
                if(!(tmpMessageList.get(key2) instanceof Hashtable)) {
                    statusMessage.put("STATE","NA");
                    statusMessage.put("VALUES",new Hashtable());
                    return iMonMessage;
                }
                Hashtable tmpTmpMessageList=(Hashtable)tmpMessageList.get(key2);
                for(Object key3:tmpTmpMessageList.keySet()){
                    if(!(tmpTmpMessageList.get(key3) instanceof Hashtable)) {
                        statusMessage.put("STATE","NA");
                        statusMessage.put("VALUES",new Hashtable());
                        return iMonMessage;
                    }
                    Hashtable dataItem=(Hashtable)tmpTmpMessageList.get(key3);
                    // A state item overrides the STATE and DESCRIBE derived from the response, and
                    // this DESCRIBE is not cut to 120 characters.
                    if(key3.equals("IMON_COLLECTOR_STATE")){
                        statusMessage.put("DESCRIBE",dataItem.get("IMON_COLLECTOR_STATE_DESCRIBE"));
                        statusMessage.put("STATE",dataItem.get("IMON_COLLECTOR_STATE_CODE"));
                    }else{//采集的数据值
                        Hashtable monitorValues=new Hashtable();//单条记录
                        // Each data item first claims the next REC slot as a map, into which its
                        // String and Hashtable fields are merged.
                        monitorData.put("REC"+recordCount,monitorValues);
                        recordCount++;
                        for(Object key5:dataItem.keySet()){
                            if(dataItem.get(key5) instanceof String) {
                                monitorValues.put(key5, dataItem.get(key5));
                            }//String
                            if(dataItem.get(key5) instanceof String[]) {
                                String[] tmpMonitorValues = (String[]) dataItem.get(key5);
                                // A String[] field takes over the item's slot. For example, after
                                // the item claims REC2 (count 3), REC2 becomes the array and the
                                // count returns to 3.
                                recordCount--;//如果是一维数组要作为一条记录
                                monitorData.put("REC" + recordCount, tmpMonitorValues);
                                recordCount++;
                            }//String[]
                            if(dataItem.get(key5) instanceof Hashtable){
                                monitorValues.putAll((Hashtable)dataItem.get(key5));
                            }//Hashtable
                            if(dataItem.get(key5) instanceof String[][]){
                                
                                int firsRec=0;
                                
                                String[][] twoValues=(String[][])dataItem.get(key5);
                                // The count steps back to the item's own slot. For example, an
                                // item at REC1 with a three-row table gives REC0=row0, REC1=row1
                                // and REC2=row2, ending with the count at 3.
                                recordCount--;//第一条记录，覆盖上一条
                                
                                //table中第一行记录作为REC0
                                if(twoValues.length>0){
                                    monitorData.put("REC0",twoValues[0]);
                                    firsRec=1;
                                }
                                
                                //当table只有1条数据的时候，尽量使用常规的数据格式，而不是Table
                                if(twoValues.length==1){
                                    // With exactly one row, only REC0 holds it, so the empty map
                                    // just registered for this data item is dropped.
                                    monitorData.remove("REC"+recordCount);
                                }
                                // With a single row the count stays on the item's slot, so the
                                // next data item reuses that REC number.
                                for(int i=firsRec;i<twoValues.length;i++){//table的记录
                                    monitorData.put("REC"+recordCount,twoValues[i]);
                                    recordCount++;
                                }//for
                            }//String[][]
                        }//key5
                    }//else
                }//key3
            }//key2
        }//key1
        return iMonMessage;
    }//toIMonMessage
    /**
     * use replaced by loadConfigForMonitor(String monitorKey, Hashtable monitorInfo, String action)
     * @param monitorKey 任务id
     * @param monitorInfo 任务属性+任务参数
     * @param fileConfig 配置
     * @return 任务
     * @deprecated 使用loadConfigForMonitor(String monitorKey, Hashtable monitorInfo, String action)
     */
    @Deprecated
    public Hashtable loadConfigForMonitor(String monitorKey, Hashtable monitorInfo, Hashtable fileConfig){
        // This overwrites the shared configHashtable for every later call. The empty action is not
        // delTask, so driver settings are applied.
        configHashtable=fileConfig;
        monitorInfo=imonAtttribAndParamToInputParam(monitorKey,monitorInfo,"");
        return loadConfigForMonitor(monitorKey, monitorInfo, "");
    }//loadConfigForMonitor
}//NmaCollectorNorthAdapterServer
