/*
 * Turns a task-definition XML string into nested Hashtables for the collector, looking up each
 * task's driver settings in the adapter section of a configuration table. taskXmlStrToHashtable
 * first stores that section in a field, then hands each top-level task element to parseTaskElement
 * unless the action is delTask. parseTaskElement reads the config driver settings and parameters
 * and the destination me nodes, resolving KPI message types and SO names through the KPI_GROUPS
 * and COLLECT_SO_GROUPS sections. Problems inside a task are appended to a shared buffer rather
 * than thrown, and surface under the "error" key of the result. loadConfigForMonitor refreshes the
 * same field and passes the merge to the north adapter server.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorCmdResponseParser;
import com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon.NmaCollectorNorthAdapterServer;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;
import com.lanrolin.nma.collector.common.NmaElementParser;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds per-call state in its fields: each public entry point overwrites adapterConfig, and
 * taskXmlStrToHashtable clears errorMessages, so one instance serves one call at a time.
 */
public class NmaCollectorAdapterInputParse {

    private NmaLog4jProxy logger = null;
    /**
     * INTERFACE_ADAPTER_CONFIGMANAGE section of the configuration table, or null; getSubTable,
     * buildKpiMsgTypes and findSoNameForKpi read their DRIVERS, KPI_GROUPS and COLLECT_SO_GROUPS
     * tables from it, so it must be set before parseTaskElement runs.
     */
    private Hashtable adapterConfig = null;

    /**
     * parseTaskElement appends here and taskXmlStrToHashtable copies the text to the "error" key
     * at the end; messages are concatenated with no separator between them.
     */
    private StringBuffer errorMessages = null;

    public NmaCollectorAdapterInputParse() {

        NmaLog4jProxy logger_main = new NmaLog4jProxy("nma.msg.north.main." + this.getClass().getSimpleName());
        logger = new NmaLog4jProxy("nma.msg.north." + this.getClass().getSimpleName());

        adapterConfig = null;
        errorMessages = new StringBuffer();
    }

    /**
     * Returns a table keyed by task id whose values are per-task tables, plus an "error" entry
     * when anything went wrong. A null XML string, a null configuration, a missing adapter section
     * or XML that NmaElementParser cannot open yields a table holding only "error". Only direct
     * children of the root named task, in any case, are read, and a later task with the same id
     * replaces an earlier one.
     */
    public Hashtable taskXmlStrToHashtable(String taskXmlStr, Hashtable MNAconfigHashtable, String taskAction) {
        Hashtable ret = new Hashtable();

        logger.debug("taskXmlStrToHashtable: Begin to do taskXmlStr to Hashtable !!!");
        // Cleared before the input checks so messages from an earlier call never reach this
        // result.
        errorMessages.setLength(0);

        // null verification
        if (taskXmlStr == null) {
            ret.put("error", "taskXmlStrToHashtable taskXmlStrToHashtable taskXmlStr is null!!");
            return ret;
        }
        if (MNAconfigHashtable == null) {
            ret.put("error", "taskXmlStrToHashtable MNAconfigHashtable is null!!");
            return ret;
        }

        try {
            // Walks NMA_CFG, MODULE_INTERFACE_ADAPTER_CONFIGMANAGE,
            // INTERFACE_ADAPTER_CONFIGMANAGE; any exception, including a failed cast of the found
            // value, is handled like a missing section.
            adapterConfig = (Hashtable) NmaCollectorHashtablePath.getValueByPath(MNAconfigHashtable, "NMA_CFG", "MODULE_INTERFACE_ADAPTER_CONFIGMANAGE", "INTERFACE_ADAPTER_CONFIGMANAGE");
        } catch (Exception e) {
            adapterConfig = null;
        }
        if (adapterConfig == null) {
            ret.put("error", "taskXmlStrToHashtable configHashtable is null!!");
            return ret;
        }

        // 利用NmaElementParser解析XML 
        NmaElementParser operationElemt = new NmaElementParser();
        int openfrint = 0;
        openfrint = operationElemt.openFromString(taskXmlStr);
        // openFromString returns 0 on success; any other code stops the parse before a task is
        // read.
        if (openfrint != 0) {
            ret.put("error", "open  taskXmlStr to Element fail,perhaps MXLStr form error!!");
            return ret;
        }
        NmaElementParser controlElemt = null;

        String TaskId = null;

        int childTagNumber = operationElemt.getTotalChildElement();
        for (int childIndex = 0; childIndex < childTagNumber; childIndex++) {
            controlElemt = operationElemt.getChildElement(childIndex);
            TaskId = null;

            // <task> 
            if (controlElemt.getName().equalsIgnoreCase("task")) {
                TaskId = controlElemt.getAttribute("id");
                // Returns at once with the tasks parsed so far plus this error, leaving later
                // tasks unread; messages already in errorMessages are not copied in on this path.
                if (TaskId.equals("")) {
                    ret.put("error", "Task form error,taskId is null!!");
                    return ret;
                }

                // For deletion each task gets the same fixed header values whatever its XML holds,
                // and its config and destination children are not read, so no error can be
                // recorded for them.
                if (taskAction.equalsIgnoreCase("delTask")) {
                    Hashtable head = new Hashtable();

                    ret.put(TaskId, head);
                    head.put("taskId", TaskId);
                    head.put("pollInterval", "300");
                    head.put("loginMode", "JDBC");
                    head.put("collectBO", "BO");
                    head.put("sessionSO", "SO");
                    head.put("ipAddress", "199");
                    head.put("interval", "300");
                    continue;
                }

                // parseTaskElement returns null only for an empty id, already rejected above, so a
                // task that fails part-way is still stored with the fields read before the
                // failure.
                Hashtable task = parseTaskElement(controlElemt);
                if (task != null) {
                    ret.put(TaskId, task);
                }
            }
        }

        // Errors from parseTaskElement do not stop the loop; they are gathered here, after all
        // tasks, under the single "error" key.
        String err = errorMessages.toString();
        if (!err.equals("")) {
            ret.put("error", err);
        }

        logger.debug("taskXmlStrToHashtable: TaskXmlStrToHashtable return [" + ret + "]");
        return ret;
    }

    /**
     * Builds one task's table: taskId; from config, pollInterval, loginMode, collectBO, sessionSO,
     * optionParams and each parameter; from destination, the per-node SO table under collectSoSet,
     * the node count SUBOBJCOUNT and a description under originalTaskInfoMap. On a failed lookup
     * it appends a message to errorMessages and returns the table filled so far, so callers must
     * check errorMessages rather than the return value.
     */
    private Hashtable parseTaskElement(NmaElementParser taskElemt) {
        Hashtable ret = new Hashtable();

        // get taskId
        String taskId = taskElemt.getAttribute("id");
        if (taskId.equals("")) {
            return null;
        }
        ret.put("taskId", taskId);

        // Stays empty when the task has no config, and findSoNameForKpi then matches it against
        // driver entries whose NAME is an empty string.
        String driverNameInDriverList = "";

        // get config section			
        NmaElementParser configElemt = taskElemt.getSubElementByPath("config");
        if (configElemt != null) {

            ret.put("pollInterval", configElemt.getAttribute("interval"));

            String driverName = configElemt.getAttribute("driver");
            // Built before the empty check; a driver attribute of "x" is looked up as DRIVER_x in
            // DRIVERS, and the same string later selects the driver entry inside
            // COLLECT_SO_GROUPS.
            driverNameInDriverList = "DRIVER_" + driverName;
            if (driverName.equals("")) {
                errorMessages.append("Task [" + taskId + "] config node driver attribute config node !!");
                return ret;
            }

            Hashtable driverConfigInDRIVERS = null;
            // getSubTable passes null through, so a missing DRIVERS section and a missing DRIVER_
            // entry both end in the message below.
            Hashtable driverList = getSubTable(adapterConfig, "DRIVERS");
            driverConfigInDRIVERS = getSubTable(driverList, driverNameInDriverList);
            if (driverConfigInDRIVERS == null) {
                errorMessages.append("Task [" + taskId + "] can not find " + driverNameInDriverList + " config in DRIVERS Config !!");
                return ret;
            }
            // LOGINMODE, BO and SESSION_SO are checked in that order and each must be a non-empty
            // String; a value of another type fails the cast and counts as missing. The first
            // missing one stops the task, so the fields after it are absent from its table.
            String loginMode = "";
            try {
                loginMode = (String) driverConfigInDRIVERS.get("LOGINMODE");
            } catch (Exception e) {
                loginMode = "";
            }
            if (loginMode == null || loginMode.equals("")) {
                errorMessages.append("Task [" + taskId + "] can not find LOGINMODE config in " + driverNameInDriverList + " Config !!");
                return ret;
            }
            ret.put("loginMode", loginMode);
            String collectBO_Name = "";
            try {
                collectBO_Name = (String) driverConfigInDRIVERS.get("BO");
            } catch (Exception e) {
                collectBO_Name = "";
            }
            if (collectBO_Name == null || collectBO_Name.equals("")) {
                errorMessages.append("Task [" + taskId + "] can not find BO config in " + driverNameInDriverList + " Config !!");
                return ret;
            }
            ret.put("collectBO", collectBO_Name);

            String sessionSO_Name = "";
            try {
                sessionSO_Name = (String) driverConfigInDRIVERS.get("SESSION_SO");
            } catch (Exception e) {
                sessionSO_Name = "";
            }
            if (sessionSO_Name == null || sessionSO_Name.equals("")) {
                errorMessages.append("Task [" + taskId + "] can not find SESSION_SO config in " + driverNameInDriverList + " Config !!");
                return ret;
            }
            ret.put("sessionSO", sessionSO_Name);
            Hashtable optionParmsInDRIVERS = null;
            // PARAMS is optional; an empty table is stored instead of null because Hashtable
            // rejects null values.
            optionParmsInDRIVERS = (Hashtable) getSubTable(driverConfigInDRIVERS, "PARAMS");
            if (optionParmsInDRIVERS == null) {
                ret.put("optionParams", new Hashtable());
            } else {
                ret.put("optionParams", optionParmsInDRIVERS);
            }

            // get parameter nodes in <config> 
            NmaElementParser tempElmt = null;
            int childNum = configElemt.getTotalChildElement();
            for (int i = 0; i < childNum; i++) {
                tempElmt = configElemt.getChildElement(i);
                // <parameter> 
                if (tempElmt.getName().equalsIgnoreCase("parameter")) {
                    String name = tempElmt.getAttribute("name");
                    String value = tempElmt.getValue();
                    if ((name != null && !name.equals("")) && (value != null)) {
                        ret.put(name, decodeParamValue(value));
                    }
                }
            }
        }

        // get destination node 
        NmaElementParser desElemet = taskElemt.getSubElementByPath("destination");
        // A task without destination has no collectSoSet, SUBOBJCOUNT or originalTaskInfoMap
        // entries.
        if (desElemet == null) {
            return ret;
        }

        String destID = desElemet.getAttribute("id");
        String destName = desElemet.getAttribute("name");

        // ResourceGroups and infoGroups are both keyed NODE1, NODE2 and so on in the order of the
        // me nodes; TaskInfo is the description stored under originalTaskInfoMap.
        Hashtable ResourceGroups = new Hashtable();
        Hashtable infoGroups = new Hashtable();
        int groupCount = 0;
        Hashtable TaskInfo = new Hashtable();

        NmaElementParser tempElmt = null;
        int childNum = desElemet.getTotalChildElement();
        for (int i = 0; i < childNum; i++) {
            tempElmt = desElemet.getChildElement(i);
            // <me> 
            if (tempElmt.getName().equalsIgnoreCase("me")) {
                String id = tempElmt.getAttribute("id");
                String userLabel = tempElmt.getAttribute("name");

                // get me label node 
                Hashtable NE_prams = new Hashtable();

                if (!userLabel.equals("")) {
                    // Label parameters come from the piece getParmByIndex returns for index 3 with
                    // separator "||", split on ';' into name=value pairs. For example "a=1;b=2;c"
                    // gives a→1 and b→2, while "c", "a=" and "x=y=z" are skipped because they do
                    // not split into exactly two parts.
                    String temp = NmaCollectorCommonFun.getParmByIndex(userLabel, 3, "||");
                    if (temp != null) {
                        String[] params = temp.split(";");
                        for (int j = 0; j < params.length; j++) {
                            String[] param = params[j].split("=");
                            if (param.length == 2) {
                                NE_prams.put(param[0], param[1]);
                            }
                        }
                    }
                } else {
                    // A node without a label is still processed; only a message is recorded.
                    errorMessages.append("Task [" + taskId + "] UserLabel is null!!");
                }

                // get collectorParameters node in mnaInterface cfg file node
                NmaElementParser colletorParameters = tempElmt.getSubElementByPath("collectorParameters");
                // These entries use the key attribute and must be named exactly parameter; they
                // are added after the label pairs, so the same name here overrides the label's
                // value, and their values are decoded like config parameters.
                if (colletorParameters != null) {
                    int colletorParametersNum = colletorParameters.getTotalChildElement();
                    for (int j = 0; j < colletorParametersNum; j++) {
                        NmaElementParser tempEle = colletorParameters.getChildElement(j);
                        if (tempEle.getName().equals("parameter")) {
                            NE_prams.put(tempEle.getAttribute("key"), decodeParamValue(tempEle.getValue()));
                        }
                    }
                }

                // Rebuilt from KPI_GROUPS for each me node; maps each KPI NAME to its MSGTYPE.
                Hashtable KPI_Mark = buildKpiMsgTypes();

                Hashtable neTempTask = new Hashtable();
                ArrayList nodeCollectList = new ArrayList();
                // get parameters
                NmaElementParser PM_Elemet = tempElmt.getSubElementByPath("parameters");
                if (PM_Elemet != null) {
                    int pmNum = PM_Elemet.getTotalChildElement();
                    for (int j = 0; j < pmNum; j++) {
                        NmaElementParser pmTempElmt = PM_Elemet.getChildElement(j);
                        // Each parameter name is kept in order in nodeCollectList and mapped in
                        // neTempTask to its message type, or to "performance" when KPI_GROUPS has
                        // no entry for it. If KPI_GROUPS itself is missing, the first parameter
                        // ends the task with an error.
                        if (pmTempElmt.getName().equals("parameter")) {
                            String tempKpiName = pmTempElmt.getAttribute("name");
                            nodeCollectList.add(tempKpiName);
                            if (KPI_Mark == null) {
                                errorMessages.append("KPI_GROUPS config is null!!");
                                return ret;
                            }
                            if (KPI_Mark.get(tempKpiName) != null) {
                                neTempTask.put(tempKpiName, KPI_Mark.get(tempKpiName));
                            } else {
                                neTempTask.put(tempKpiName, "performance");
                            }
                        }
                    }
                }
                // Written once per me node under the same key, so after the loop kpiHash holds the
                // table of the last node.
                TaskInfo.put("kpiHash", neTempTask);

                // get driver info
                String driverInfo = tempElmt.getAttribute("driverName");

                Hashtable taskParams = new Hashtable();
                Hashtable taskInfo = new Hashtable();
                String[] soNames = null;
                // An explicit driverName attribute is split on commas, "s1,s2" giving two SO
                // names; otherwise the SO names are found per KPI through findSoNameForKpi,
                // dropping empties and duplicates, in Hashtable key order.
                if (!driverInfo.equals("")) {
                    soNames = driverInfo.split(",");
                } else {
                    Iterator iter = neTempTask.keySet().iterator();
                    ArrayList soArray = new ArrayList();
                    while (iter.hasNext()) {
                        Object iterkey = iter.next();
                        String tempSoName = findSoNameForKpi(iterkey, driverNameInDriverList);
                        if (tempSoName != null && (!tempSoName.equals(""))) {
                            if (!soArray.contains(tempSoName)) {
                                soArray.add(tempSoName);
                            }
                        }

                    }

                    if (soArray.size() > 0) {
                        soNames = (String[]) soArray.toArray(new String[0]);
                    } else {
                        errorMessages.append("Task [" + taskId + "] me node driverName Attribute is null!!");
                        return ret;
                    }
                }
                // Still reached for the explicit case, since "," splits into a zero-length array.
                if ((soNames == null) || (soNames.length == 0)) {
                    errorMessages.append("Task [" + taskId + "] me node driverName Attribute is null!!");
                    return ret;
                }
                tempElmt = null;

                // Every SO name maps to the same params table holding NE_prams, shared between the
                // collect table and the description, so a change made through one is seen through
                // the other.
                for (int j = 0; j < soNames.length; j++) {
                    Hashtable params = new Hashtable();
                    params.put("params", NE_prams);
                    taskParams.put(soNames[j], params);
                    taskInfo.put(soNames[j], params);
                }
                // Incremented before use, so keys start at NODE1 and SUBOBJCOUNT equals the number
                // of nodes stored.
                groupCount++;
                ResourceGroups.put("NODE" + groupCount, taskParams);

                taskInfo.put("id", id);
                taskInfo.put("name", userLabel);
                taskInfo.put("parameters", nodeCollectList);
                infoGroups.put("NODE" + groupCount, taskInfo);
            }
        }

        // Stored as a String, for example "2" after two me nodes.
        ret.put("SUBOBJCOUNT", groupCount + "");
        ret.put("collectSoSet", ResourceGroups);

        // The description carries the node info under the same collectSoSet key name as the task
        // table, with id, label and parameter list placed beside the SO entries of each node.
        TaskInfo.put("collectSoSet", infoGroups);
        TaskInfo.put("VERSION_KEY", "1.0");
        TaskInfo.put("TASK_ID_KEY", taskId);
        TaskInfo.put("DESTINATION_NAME_KEY", destName);
        ret.put("originalTaskInfoMap", TaskInfo);

        return ret;
    }

    // find driver name from KPI_GROUPS and DRIVER_XXXX 
    private String findSoNameForKpi(Object kpi, String driverForKpi) {
        // Finds the SO name for one KPI by chaining lookups: the KPI_GROUPS group listing an entry
        // whose NAME equals kpi, the COLLECT_SO_GROUPS group with the same NAME, and in it the
        // entry whose NAME equals driverForKpi. That entry's non-empty SO_NAME is returned;
        // otherwise its sub-tables are searched for a key equal to kpi. Example: KPI_GROUPS
        // {G1:{NAME:grpA, K1:{NAME:cpu}}} with COLLECT_SO_GROUPS {S1:{NAME:grpA,
        // D1:{NAME:DRIVER_x, SO_NAME:soX}}} gives soX for cpu and DRIVER_x.
        Hashtable group = getSubTable(adapterConfig, "KPI_GROUPS");
        if (group == null) {
            return (null);
        }
        Hashtable retVals = new Hashtable();
        Object key = null;
        Object curKey = null;
        Hashtable grpAttstemp = null;

        // Hashtable iteration order is unspecified, so when several groups match the same KPI,
        // which one supplies the result is not fixed.
        for (Iterator it = group.keySet().iterator(); it.hasNext();) {
            key = it.next();
            if (group.get(key) instanceof Hashtable) {
                grpAttstemp = (Hashtable) group.get(key);
                Object grpName = grpAttstemp.get("NAME");
                if (grpName != null) {
                    for (Iterator Kpiit = grpAttstemp.keySet().iterator(); Kpiit.hasNext();) {
                        curKey = Kpiit.next();
                        Object obj = grpAttstemp.get(curKey);
                        Object kpiname = null;
                        if (obj instanceof Hashtable) {
                            Hashtable tempattri = (Hashtable) obj;
                            kpiname = tempattri.get("NAME");
                        }

                        if ((kpiname != null) && kpiname.equals(kpi)) {
                            Hashtable driverGroup = getSubTable(adapterConfig, "COLLECT_SO_GROUPS");
                            for (Iterator itdriver = driverGroup.keySet().iterator(); itdriver.hasNext();) {
                                // key is reused by the inner loops; each loop has its own
                                // iterator, so the outer iteration is unaffected.
                                key = itdriver.next();

                                if (driverGroup.get(key) instanceof Hashtable) {
                                    Hashtable grpAtts = (Hashtable) driverGroup.get(key);
                                    Object grpdriverName = grpAtts.get("NAME");
                                    if (grpdriverName == null) {
                                        continue;
                                    }
                                    if (grpdriverName.equals(grpName)) {

                                        for (Iterator driverit = grpAtts.keySet().iterator(); driverit.hasNext();) {
                                            key = driverit.next();

                                            Object obj2 = grpAtts.get(key);
                                            if (obj2 instanceof Hashtable) {
                                                Hashtable atts = (Hashtable) obj2;
                                                Object selectedKey = atts.get("NAME");

                                                // driverForKpi is the DRIVER_-prefixed name from the
                                                // task's config, so the SO is chosen per driver
                                                // within the matching group.
                                                if (selectedKey.equals(driverForKpi)) {
                                                    Object drivername = atts.get("SO_NAME");
                                                    if ((drivername != null) && (!drivername.equals(""))) {
                                                        return drivername.toString();
                                                    } else {
                                                        // Fallback: the first sub-table of the driver entry
                                                        // that has kpi as a key supplies its own NAME as the
                                                        // SO name.
                                                        Iterator kpiNames = atts.keySet().iterator();
                                                        while (kpiNames.hasNext()) {
                                                            key = kpiNames.next();
                                                            obj = atts.get(key);
                                                            if (obj instanceof Hashtable) {
                                                                Hashtable temp = (Hashtable) obj;
                                                                Set set = temp.keySet();
                                                                for (Iterator tempIt = set.iterator(); tempIt.hasNext();) {
                                                                    Object ObjKey = tempIt.next();
                                                                    if (ObjKey.equals(kpi)) {
                                                                        String tempKpiName = (String) temp.get("NAME");
                                                                        return tempKpiName.toString();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return (null);
    }

    /**
     * Flattens KPI_GROUPS: within each group table, every sub-table with a non-empty NAME and a
     * non-null MSGTYPE adds NAME→MSGTYPE. A NAME found in several groups keeps the one visited
     * last, which depends on Hashtable order. Returns null without KPI_GROUPS and an empty table
     * when nothing qualifies.
     */
    private Hashtable buildKpiMsgTypes() {
        final Hashtable group = getSubTable(adapterConfig, "KPI_GROUPS");
        if (group == null) {
            return null;
        }

        Object key = null;
        Hashtable kpiGroups = new Hashtable();

        for (Iterator it = group.keySet().iterator(); it.hasNext();) {
            key = it.next();
            if (group.get(key) instanceof Hashtable) {
                Hashtable attstemp = (Hashtable) group.get(key);

                for (Iterator Kpiit = attstemp.keySet().iterator(); Kpiit.hasNext();) {
                    key = Kpiit.next();
                    Object tmp = attstemp.get(key);
                    if (tmp instanceof Hashtable) {
                        Hashtable atts = (Hashtable) tmp;
                        String name = (String) atts.get("NAME");
                        String mess = (String) atts.get("MSGTYPE");

                        if ((name != null) && (!name.equals("")) && (mess != null)) {
                            kpiGroups.put(name, mess);
                        }
                    }
                }
            }
        }

        return kpiGroups;
    }

    /**
     * Returns the value stored under exactly keyPrefix if it is a Hashtable, otherwise null; the
     * key is matched by equals, not as a prefix. A null atts gives null, which lets callers chain
     * lookups such as DRIVERS then DRIVER_x without checks in between.
     */
    private static Hashtable getSubTable(Hashtable atts, String keyPrefix) {
        if (atts == null) {
            return null;
        }

        Object key = null;
        for (Iterator it = atts.keySet().iterator(); it.hasNext();) {
            key = it.next();
            if (atts.get(key) instanceof Hashtable) {
                if (key.equals(keyPrefix)) {
                    return (Hashtable) atts.get(key);
                }
            }
        }

        return null;
    }

    /**
     * Values of 10 characters or fewer are returned as they are, which also keeps the fixed
     * 5-character substrings below in range. A value that both starts and ends with $PWD$ has its
     * body decoded pairwise; one starting with $$HEX and ending with HEX## goes to
     * decodeHexSegments; anything else is returned unchanged.
     */
    private String decodeParamValue(String epPath) {
        if (epPath.length() <= 10) {
            return epPath;
        }
        String prefix = epPath.substring(0, 5);
        String subfix = epPath.substring(epPath.length() - 5, epPath.length());
        if (prefix.equals("$PWD$") && subfix.equals("$PWD$")) {
            String retStr = "";
            StringBuffer buffer = new StringBuffer();
            if ((epPath == null) || (epPath.equals(""))) {
                return "";
            }
            String topasStr = epPath.substring(5, epPath.length() - 5);
            // Each pair yields one char: both characters are offset from '0' and XORed with 0x11,
            // the first giving the high four bits and the second the low four. A trailing unpaired
            // character is dropped, since the loop runs length/2 times.
            for (int loop = 0; loop < topasStr.length() / 2; loop++) {
                int h_index = (topasStr.charAt(2 * loop) - '0') ^ 0x11;
                int l_index = (topasStr.charAt(2 * loop + 1) - '0') ^ 0x11;
                buffer.append((char) ((h_index << 4) + l_index));
            }
            retStr = buffer.toString();
            buffer = null;
            return retStr;
        } else if ((prefix.indexOf("$$HEX") != -1) && (subfix.indexOf("HEX##") != -1)) {
            return decodeHexSegments(epPath);
        } else {
            return epPath;
        }
    }

    /**
     * Copies source, replacing each $$HEX…HEX## segment with
     * NmaCollectorCmdResponseParser.decodeHex of its content. Each begin marker pairs with the
     * next end marker after it; text outside segments and a begin marker with no end are copied
     * literally. Example: "ab$$HEX<h>HEX##cd" becomes "ab" + decodeHex("<h>") + "cd".
     */
    private static String decodeHexSegments(String source) {
        String RESOLVE_HEX_B = "$$HEX";  //                 Hex == 数据以16进制表示             
        String RESOLVE_HEX_E = "HEX##";

        int segBeg, secEnd, index = 0;
        StringBuffer output = new StringBuffer();
        while (((segBeg = source.indexOf(RESOLVE_HEX_B, index)) != -1) && ((secEnd = source.indexOf(RESOLVE_HEX_E, segBeg)) != -1)) {
            output.append(source.substring(index, segBeg));
            output.append(NmaCollectorCmdResponseParser.decodeHex(source.substring(segBeg + RESOLVE_HEX_B.length(), secEnd)));
            // Resuming after the end marker lets several segments in one string be decoded in
            // order.
            index = secEnd + RESOLVE_HEX_E.length();
        }
        // Whatever follows the last segment, or the whole string when none was found, is appended
        // unchanged.
        output.append(source.substring(index));
        return output.toString();
    }

    /**
     * Refreshes the adapter configuration from the given table and returns taskInfo with its
     * driver's settings merged in. When the configuration is missing, it returns early without
     * changing the stored configuration.
     */
    public Hashtable loadConfigForMonitor(String taskXmlStr, Hashtable taskInfo, Hashtable MNAconfigHashtable, String taskAction) {
        logger.debug("loadConfigForMonitor(" + taskInfo + ") begin....");
        if (MNAconfigHashtable == null) {
            logger.debug("loadConfigForMonitor return(MNAconfigHashtable is null).");
            return taskInfo;
        }
        try {
            // Same three-level path as in taskXmlStrToHashtable, with a failed walk or cast
            // handled the same way.
            adapterConfig = (Hashtable) NmaCollectorHashtablePath.getValueByPath(MNAconfigHashtable, "NMA_CFG", "MODULE_INTERFACE_ADAPTER_CONFIGMANAGE", "INTERFACE_ADAPTER_CONFIGMANAGE");
        } catch (Exception e) {
            adapterConfig = null;
        }
        if (adapterConfig == null) {
            logger.debug("loadConfigForMonitor return(config is null).");
            return taskInfo;
        }

        NmaCollectorAdapterInputParameter agentConfig = new NmaCollectorAdapterInputParameter(taskXmlStr, taskInfo);
        final String taskId = agentConfig.getTaskId();
        boolean del = taskAction.equalsIgnoreCase("delTask");
        // the driver's BO/SO settings are merged as the IMON north adapter merges them
        taskInfo = new NmaCollectorNorthAdapterServer().loadConfigForMonitor(taskXmlStr, taskInfo, adapterConfig);

        logger.debug("loadConfigForMonitor() return [" + taskInfo + "]");
        return taskInfo;
    }

    /**
     * Runs decodeHexSegments on a fixed sample mixing segments with surrounding text and prints
     * the result to standard output.
     */
    public static void main(String[] args) {
        NmaCollectorAdapterInputParse p = new NmaCollectorAdapterInputParse();

        String temp = "$$HEX6161HEX##HEX##61$$HEX6161HEX##fdfd$$HEX6161HEX##dfdfd";
        String p2 = NmaCollectorAdapterInputParse.decodeHexSegments(temp);
        System.out.println(p2);
    }
}
