/*
 * Answers on-demand queries about one monitored resource by turning a command string into an
 * adapter run and returning that adapter's result table. doOperation first resets a shared result
 * table to a failure default, then chkResConfig unpacks the resource table into monitorCfg, its
 * attrib and PARAM tables and an input task, which every later step reads. Each command either
 * hands off to a helper (a collect BO loaded by reflection, multi-threaded service discovery, host
 * route lookup) or writes MON_TYPE_ID, MON_SUBTYPE_ID and a MONITOR_ID chosen from device subtype
 * and login mode into attrib before asking NmaCollectorFactory for an adapter. The caller gets the
 * adapter's VALUE table, or the default table with a DESCRIBE reason.
 */
package com.lanrolin.nma.collector.core.query;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterInf;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterResultObject;
import com.lanrolin.nma.collector.adapter.imon.INmaCollectorAdapterInf;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorFactory;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.thread.NmaCollectorThreadPool;

import java.util.Hashtable;

/**
 * 处理应用查询。
 */

public class NmaCollectorQueryImonVersion
{

    private NmaLog4jProxy           logger           = new NmaLog4jProxy(this.getClass().getName());

    /**
     * Rebuilt by chkResConfig on every doOperation call, so it only ever describes the resource of
     * the most recent query; the dispatch branches read its device subtype, login mode and monitor
     * id.
     */
    private NmaCollectorMonitorCfg  monitorCfg;
    /**
     * The inner table stored under the resource id in the caller's parameter table; it also feeds
     * the task built in chkResConfig.
     */
    private Hashtable               monitorInfo;
    /**
     * Taken from monitorCfg.getAttrib(); the MON_TYPE_ID, MON_SUBTYPE_ID and MONITOR_ID written
     * here are what select the adapter the factory builds.
     */
    private Hashtable               attrib;
    /**
     * The PARAM entry of the monitor table; discoverServices overwrites its PARAM key with the
     * port of each service in turn.
     */
    private Hashtable               param;
    /**
     * The result field is shared across calls. After an adapter runs, it refers to the adapter's
     * VALUE table, and the next doOperation starts a new table before writing its STATE and
     * DESCRIBE defaults.
     */
    private Hashtable               result           = new Hashtable();

    /**
     * Only discoverServices uses the pool, and it refuses to run when this is null.
     */
    private NmaCollectorThreadPool  threadPool;
    /**
     * Handed to the task in chkResConfig; stays empty when the one-argument constructor is used.
     */
    private String                  configPath       = "";

    /**
     * Built from the resource table in chkResConfig and only kept when it reports itself valid;
     * runCollectBO passes it to the loaded collect BO.
     */
    private NmaCollectorAdapterInputParameter task   = null;

    /**
     * Leaves configPath as the empty string, so tasks created by this instance get an empty config
     * path.
     */
    public NmaCollectorQueryImonVersion(NmaCollectorThreadPool thPool)
    {
        threadPool = thPool;
    }

    public NmaCollectorQueryImonVersion(NmaCollectorThreadPool thPool, String path)
    {
        threadPool = thPool;
        configPath = path;
    }

    /**
     * Takes a command name and a table holding one resource id mapped to its monitor table, and
     * returns a result table. Callers should expect null from CMD_NET_IF_QUERY when no adapter can
     * be built, from runCollectBO when the BO returns nothing, and from any branch whose adapter
     * output has no VALUE entry.
     */
    public Hashtable doOperation(String strType, Hashtable ohParam)
    {
        // A fresh table is needed because the field may still point at the VALUE table handed back
        // to the previous caller; writing defaults into that one would change data the caller
        // already holds.
        result = new Hashtable();
        // STATE stays NA on every path that returns this default table; only an adapter's own
        // table can carry another state.
        result.put("STATE", "NA");
        result.put("DESCRIBE", "query failed");

        try {
            logger.debug("doOperation(" + strType + ",[" + NmaCollectorCommonFun.toStringFromHashTable(ohParam) + "] begin...");
            // Both inputs are required: the command picks the branch and the parameter table
            // supplies the resource configuration.
            if (strType == null || ohParam == null) {
                result.put("DESCRIBE", "query failed!because no command");
                logger.debug("doOperation(" + strType + ",{...} return \"query failed!because no command\"");
                return result;
            }

            // Must run before any branch, since it creates monitorCfg, attrib, param and task; on
            // failure it has already put the reason into DESCRIBE, so the default table is
            // returned as is.
            if (!chkResConfig(ohParam)) {
                logger.debug("doOperation(" + strType + ",{...} return because chkResConfig(...) no pass");
                return result;
            }

            // 执行任务配置的采集BO
            if (strType.equals("CMD_MONITOR_QUERY")) {
                // Returned before the MONITOR_ID write below, so the collect BO path leaves attrib
                // untouched and relies only on the task.
                return runCollectBO();
            }

            // 设置监控ID
            attrib.put("MONITOR_ID", strType);

            // 执行PING
            if (strType.equals("CMD_PING")) {
                // Ping ignores device subtype and login mode; all three attrib keys are fixed,
                // replacing the command name written just above.
                attrib.put("MON_TYPE_ID", "DEVICE");
                attrib.put("MON_SUBTYPE_ID", "DEV_PING");
                attrib.put("MONITOR_ID", "DEV_PING");

                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    result.put("DESCRIBE", "query failed!because create adapter failed.");
                    return result;
                }
                // The adapter's output is unwrapped to its VALUE entry and the field is rebound to
                // it, so the caller receives the adapter's table rather than the default one.
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_SEVICES_DISCOVERY")) {
                // Service discovery builds one adapter per configured service and runs them on the
                // thread pool.
                return discoverServices();
            }
            else if (strType.equals("CMD_DISK_QUERY")) {
                attrib.put("MON_TYPE_ID", "RESOURCE");
                // Windows subtypes (eight SVR_/HOST_ names) accept SNMP or WMI; the two checks are
                // separate ifs but at most one can match one mode string.
                if (monitorCfg.getDev_subtype_id().equals("SVR_WIN_XP") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2000") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2003")
                        || monitorCfg.getDev_subtype_id().equals("SVR_WIN_VISTA") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_XP") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2000")
                        || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2003") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_VISTA")) {
                    // The disk query is keyed by family: Windows subtypes get RES_WIN, the
                    // Unix-like list below gets RES_LINUX, both under MON_TYPE_ID RESOURCE.
                    attrib.put("MON_SUBTYPE_ID", "RES_WIN");
                    if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_DISK_QUERY_SNMP");
                    }
                    if (monitorCfg.getLogin_mode().equals("WMI")) {
                        attrib.put("MONITOR_ID", "CMD_DISK_QUERY_WMI");
                    }

                }
                else if (monitorCfg.getDev_subtype_id().equals("SVR_LINUX") || monitorCfg.getDev_subtype_id().equals("SVR_HPUX") || monitorCfg.getDev_subtype_id().equals("SVR_SOLARIS")
                        || monitorCfg.getDev_subtype_id().equals("SRV_AIX")) {
                    attrib.put("MON_TYPE_ID", "RESOURCE");
                    attrib.put("MON_SUBTYPE_ID", "RES_LINUX");
                    if (monitorCfg.getLogin_mode().equals("TELNET")) {
                        attrib.put("MONITOR_ID", "CMD_DISK_QUERY_TELNET");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SSH")) {
                        attrib.put("MONITOR_ID", "CMD_DISK_QUERY_SSH");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_DISK_QUERY_SNMP");
                    }
                }
                // An empty monitor id from the configuration ends the query with the default
                // failure table and no adapter is created.
                if (monitorCfg.getMonitor_id().equals("")) {
                    return result;
                }

                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    result.put("DESCRIBE", "query failed!because create adapter failed.");
                    return result;
                }
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_NET_IF_QUERY")) {
                // Interface queries use fixed ids regardless of device subtype or login mode.
                attrib.put("MON_TYPE_ID", "INTERFACE");
                attrib.put("MON_SUBTYPE_ID", "IF_INTERFACE");
                attrib.put("MONITOR_ID", "IF_INTERFACE");

                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    // Unlike the other adapter branches, this one returns null instead of a table
                    // with a DESCRIBE reason when the factory yields no adapter.
                    return null;
                }
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_SOFTWARE_INS_QUERY")) {
                // The software query keeps one type and subtype for all devices; only MONITOR_ID
                // varies with device family and login mode.
                attrib.put("MON_TYPE_ID", "DEVICE");
                attrib.put("MON_SUBTYPE_ID", "DEV_SOFTWARE");

                if (monitorCfg.getDev_subtype_id().equals("SVR_WIN_XP") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2000") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2003")
                        || monitorCfg.getDev_subtype_id().equals("SVR_WIN_VISTA") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_XP") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2000")
                        || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2003") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_VISTA")) {
                    if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_SOFTWARE_INS_QUERY_SNMP");
                    }
                    if (monitorCfg.getLogin_mode().equals("WMI")) {
                        attrib.put("MONITOR_ID", "CMD_SOFTWARE_INS_QUERY_WMI");
                    }
                }
                else if (monitorCfg.getDev_subtype_id().equals("SVR_LINUX") || monitorCfg.getDev_subtype_id().equals("SVR_HPUX") || monitorCfg.getDev_subtype_id().equals("SVR_SOLARIS")
                        || monitorCfg.getDev_subtype_id().equals("SRV_AIX")) {
                    if (monitorCfg.getLogin_mode().equals("TELNET")) {
                        attrib.put("MONITOR_ID", "CMD_SOFTWARE_INS_QUERY_TELNET");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SSH")) {
                        attrib.put("MONITOR_ID", "CMD_SOFTWARE_INS_QUERY_SSH");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_SOFTWARE_INS_QUERY_SNMP");
                    }
                }
                if (monitorCfg.getMonitor_id().equals("")) {
                    return result;
                }

                // Same adapter run as the other branches; the choice of collector rests entirely
                // on the attrib values written above.
                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    result.put("DESCRIBE", "query failed!because create adapter failed.");
                    return result;
                }
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_POCESS_QUERY") || strType.equals("CMD_PROCESS_QUERY")) {
                attrib.put("MON_TYPE_ID", "SERVICES");
                attrib.put("MON_SUBTYPE_ID", "SRV_PROCESS");

                // For example a HOST_WIN_2003 device with login mode WMI gets MONITOR_ID
                // CMD_PROCESS_QUERY_WMI; a Windows device on TELNET keeps the command name as
                // monitor id.
                if (monitorCfg.getDev_subtype_id().equals("SVR_WIN_XP") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2000") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2003")
                        || monitorCfg.getDev_subtype_id().equals("SVR_WIN_VISTA") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_XP") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2000")
                        || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2003") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_VISTA")) {
                    if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_PROCESS_QUERY_SNMP");
                    }
                    if (monitorCfg.getLogin_mode().equals("WMI")) {
                        attrib.put("MONITOR_ID", "CMD_PROCESS_QUERY_WMI");
                    }
                }
                else if (monitorCfg.getDev_subtype_id().equals("SVR_LINUX") || monitorCfg.getDev_subtype_id().equals("SVR_HPUX") || monitorCfg.getDev_subtype_id().equals("SVR_SOLARIS")
                        || monitorCfg.getDev_subtype_id().equals("SRV_AIX")) {
                    if (monitorCfg.getLogin_mode().equals("TELNET")) {
                        attrib.put("MONITOR_ID", "CMD_PROCESS_QUERY_TELNET");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SSH")) {
                        attrib.put("MONITOR_ID", "CMD_PROCESS_QUERY_SSH");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_PROCESS_QUERY_SNMP");
                    }
                }
                if (monitorCfg.getMonitor_id().equals("")) {
                    return result;
                }

                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    result.put("DESCRIBE", "query failed!because create adapter failed.");
                    return result;
                }
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_HOST_ROUTE_QUERY")) {
                // The host route and route table commands share queryHostRoute.
                return queryHostRoute();
            }
            else if (strType.equals("CMD_WINSERVICES_SERVICE_QUERY")) {
                attrib.put("MON_TYPE_ID", "SERVICES");
                attrib.put("MON_SUBTYPE_ID", "SRV_WIN");

                // Windows services can only be queried over WMI; the SNMP case and every Unix-like
                // mode return early with a "not supported protocol" reason and no adapter is
                // built.
                if (monitorCfg.getDev_subtype_id().equals("SVR_WIN_XP") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2000") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2003")
                        || monitorCfg.getDev_subtype_id().equals("SVR_WIN_VISTA") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_XP") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2000")
                        || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2003") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_VISTA")) {
                    if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        result.put("DESCRIBE", "not supported protocol(SNMP)");
                        return result;
                    }
                    if (monitorCfg.getLogin_mode().equals("WMI")) {
                        attrib.put("MONITOR_ID", "CMD_WINSERVICES_SERVICE_QUERY_WMI");
                    }
                }
                else if (monitorCfg.getDev_subtype_id().equals("SVR_LINUX") || monitorCfg.getDev_subtype_id().equals("SVR_HPUX") || monitorCfg.getDev_subtype_id().equals("SVR_SOLARIS")
                        || monitorCfg.getDev_subtype_id().equals("SRV_AIX")) {
                    if (monitorCfg.getLogin_mode().equals("TELNET")) {
                        result.put("DESCRIBE", "not supported protocol(TELNET)");
                        return result;
                    }
                    else if (monitorCfg.getLogin_mode().equals("SSH")) {
                        result.put("DESCRIBE", "not supported protocol(SSH)");
                        return result;
                    }
                    else if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        result.put("DESCRIBE", "not supported protocol(SNMP)");
                        return result;
                    }
                }
                if (monitorCfg.getMonitor_id().equals("")) {
                    return result;
                }

                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    result.put("DESCRIBE", "query failed!because create adapter failed.");
                    return result;
                }
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_HARDWARE_QUERY")) {
                // Hardware queries follow the same family and login mode mapping as disk, software
                // and process queries, with CMD_HARDWARE_QUERY_ prefixes.
                attrib.put("MON_TYPE_ID", "DEVICE");
                attrib.put("MON_SUBTYPE_ID", "DEV_HARDWARE");

                if (monitorCfg.getDev_subtype_id().equals("SVR_WIN_XP") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2000") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2003")
                        || monitorCfg.getDev_subtype_id().equals("SVR_WIN_VISTA") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_XP") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2000")
                        || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2003") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_VISTA")) {
                    if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_HARDWARE_QUERY_SNMP");
                    }
                    if (monitorCfg.getLogin_mode().equals("WMI")) {
                        attrib.put("MONITOR_ID", "CMD_HARDWARE_QUERY_WMI");
                    }
                }
                else if (monitorCfg.getDev_subtype_id().equals("SVR_LINUX") || monitorCfg.getDev_subtype_id().equals("SVR_HPUX") || monitorCfg.getDev_subtype_id().equals("SVR_SOLARIS")
                        || monitorCfg.getDev_subtype_id().equals("SRV_AIX")) {
                    if (monitorCfg.getLogin_mode().equals("TELNET")) {
                        attrib.put("MONITOR_ID", "CMD_HARDWARE_QUERY_TELNET");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SSH")) {
                        attrib.put("MONITOR_ID", "CMD_HARDWARE_QUERY_SSH");
                    }
                    else if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_HARDWARE_QUERY_SNMP");
                    }
                }
                if (monitorCfg.getMonitor_id().equals("")) {
                    return result;
                }

                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    result.put("DESCRIBE", "query failed!because create adapter failed.");
                    return result;
                }
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_ROUTE_TABLE_QUERY")) {
                return queryHostRoute();
            }
            else if (strType.equals("CMD_IPADDR_TABLE_QUERY")) {
                // The IP address table is served only over SNMP, on both device families; WMI,
                // TELNET and SSH return early with a "not supported protocol" reason.
                attrib.put("MON_TYPE_ID", "DEVICE");
                attrib.put("MON_SUBTYPE_ID", "DEV_ROUTE");

                if (monitorCfg.getDev_subtype_id().equals("SVR_WIN_XP") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2000") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2003")
                        || monitorCfg.getDev_subtype_id().equals("SVR_WIN_VISTA") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_XP") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2000")
                        || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2003") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_VISTA")) {
                    if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_IPADDR_TABLE_QUERY_SNMP");
                    }
                    if (monitorCfg.getLogin_mode().equals("WMI")) {
                        result.put("DESCRIBE", "not supported protocol(WMI)");
                        return result;
                    }
                }
                else if (monitorCfg.getDev_subtype_id().equals("SVR_LINUX") || monitorCfg.getDev_subtype_id().equals("SVR_HPUX") || monitorCfg.getDev_subtype_id().equals("SVR_SOLARIS")
                        || monitorCfg.getDev_subtype_id().equals("SRV_AIX")) {
                    if (monitorCfg.getLogin_mode().equals("TELNET")) {
                        result.put("DESCRIBE", "not supported protocol(TELNET)");
                        return result;
                    }
                    else if (monitorCfg.getLogin_mode().equals("SSH")) {
                        result.put("DESCRIBE", "not supported protocol(SSH)");
                        return result;
                    }
                    else if (monitorCfg.getLogin_mode().equals("SNMP")) {
                        attrib.put("MONITOR_ID", "CMD_IPADDR_TABLE_QUERY_SNMP");
                    }
                }
                if (monitorCfg.getMonitor_id().equals("")) {
                    return result;
                }

                INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
                if (cmdAdapter == null) {
                    logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
                    result.put("DESCRIBE", "query failed!because create adapter failed.");
                    return result;
                }
                result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
                return result;
            }
            else if (strType.equals("CMD_STP_QUERY")) {
            }
            else if (strType.equals("CMD_PORT_MAP_QUERY")) {
            }

        }
        catch (Exception ex) {
            // Any exception thrown in a branch, including a failed cast of the adapter's VALUE
            // entry, lands here and its text is appended to DESCRIBE.
            Exception e = ex;
            ex.printStackTrace();
            result.put("DESCRIBE", "query failed,because occur Exception:" + e.toString());
            logger.error("doOperation Exception:" + e.toString());
        }

        // Reached after an exception and for CMD_STP_QUERY, CMD_PORT_MAP_QUERY or any unrecognised
        // command, all of which return the default NA table.
        return result;
    }

    /**
     * Runs the collect BO named by the task: the class is loaded by name, created through its
     * no-argument constructor and invoked with the task, and its result set becomes the returned
     * table.
     */
    private Hashtable runCollectBO()
    {
        if(task == null){
            result.put("DESCRIBE", "query failed!because task is null.");
            return result;
        }
        try {
            NmaCollectorAdapterResultObject adpResult = null;
            NmaCollectorAdapterInf bo = null;
            // The named class must be on the classpath, have a public no-argument constructor and
            // implement NmaCollectorAdapterInf; otherwise the exception is caught below and
            // reported in DESCRIBE.
            bo = (NmaCollectorAdapterInf) Class.forName(task.getCollectBO()).newInstance();
            if (bo != null) {
                adpResult = bo.call(task);
            }

            // A missing result object is logged and passed on to the caller as null rather than as
            // a table.
            if (adpResult == null) {
                logger.error("adapter(" + this.task.getTaskId() + "," + this.task.getCollectBO() + ") doOperation() return null!NmaCollectorPollingTask return null!");
                return null;
            }
            // Replacing a null result set with an empty table means a BO that runs but collects
            // nothing still yields a non-null, empty result.
            if (adpResult.getResultSet() == null) {
                adpResult.setResultSet(new Hashtable());
            }
            result = adpResult.getResultSet();
        }
        catch (Exception ex) {
            Exception e = ex;
            e.printStackTrace();
            // The exception text goes into whatever table result refers to at that moment, which
            // is the default table doOperation started.
            result.put("DESCRIBE", "query Exception:"+e.toString());
        }
        return result;
    }
    /**
     * 服务发现。
     * 
     * @return Hashtable
     */
    private Hashtable discoverServices()
    {
        // An empty command parameter means this device type has nothing configured to discover,
        // and the default failure table is returned with that reason.
        if (monitorCfg.getCmdParam().equals("")) {
            result.put("DESCRIBE", "device type " + monitorCfg.getDev_subtype_id() + " need not discovery service");
            return result;
        }

        if (threadPool == null) {
            logger.error("sevicesDiscovery failed,because thPool == null");
            result.put("DESCRIBE", "sevicesDiscovery failed,because thPool == null");
            return result;
        }

        String strTemp = monitorCfg.getCmdParam();
        // Services are separated by ']' and String.split drops trailing empty parts, so "A]B]"
        // gives two entries, while a value made only of ']' gives an empty array and the default
        // table is returned.
        String[] eachServices = strTemp.split("]");
        if (eachServices == null || eachServices.length <= 0) {
            return result;
        }

        attrib.put("MON_TYPE_ID", "SERVICES");
        attrib.put("MON_SUBTYPE_ID", "SRV_NET");
        NmaCollectorQueryMutiThread mutiThread = new NmaCollectorQueryMutiThread(threadPool);
        for (int i = 0; i < eachServices.length; i++) {
            // SERVICE and PORT are read from each segment with ';' as separator; a segment missing
            // either value, or with an empty one, is skipped without a result.
            String strService = NmaCollectorCommonFun.getValueByKey(eachServices[i], "SERVICE", ';');
            String service_port = NmaCollectorCommonFun.getValueByKey(eachServices[i], "PORT", ';');
            if (strService == null || service_port == null || strService.equals("") || service_port.equals("")) {
                continue;
            }
            // MONITOR_ID and PARAM are overwritten for every service before the adapter is
            // created, so each adapter is built from its own service's values rather than those of
            // the next iteration.
            attrib.put("MONITOR_ID", strService);
            param.put("PARAM", "PARAM_PORT=" + service_port + ";");
            INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
            if (cmdAdapter != null) {
                // Task keys join the service name and the current time in milliseconds.
                mutiThread.addTask(strService + "-" + System.currentTimeMillis(), cmdAdapter);
            }
        }
        // The combined result comes from fetchAllTask on the queued adapters; if no segment
        // yielded an adapter, the result is whatever fetchAllTask gives for an empty task set.
        return mutiThread.fetchAllTask();
    }

    /**
     * 检查资源配置并据此初始化监控配置和任务参数。
     * 
     * @param resConfig
     * @return boolean
     */
    private boolean chkResConfig(Hashtable resConfig)
    {
        // Never changed below, so every check that passes returns true; each failure returns false
        // directly.
        boolean flagShouldChange = true;

        if (resConfig == null || resConfig.size() <= 0) {
            result.put("DESCRIBE", "query failed!because no object");
            return false;
        }

        // Only the first key of the table is used; with more than one entry, which resource is
        // picked follows Hashtable iteration order, which is not defined.
        String resID = (String) ((resConfig.keySet().iterator()).next());

        // The value under the resource id must itself be a Hashtable, since it becomes the monitor
        // configuration.
        if (!(resConfig.get(resID) instanceof java.util.Hashtable)) {
            result.put("DESCRIBE", "query failed!because object(" + resID + ") not is Hashtable,resConfig.size() = " + resConfig.size());
            return false;
        }

        monitorCfg = new NmaCollectorMonitorCfg();
        monitorCfg.setResId(resID);
        monitorInfo = (Hashtable) resConfig.get(resID);
        Hashtable basicInfoMap = monitorInfo;
        monitorCfg.setMonitor(monitorInfo);
        // The branches write MON_TYPE_ID, MON_SUBTYPE_ID, MONITOR_ID and PARAM into the tables
        // monitorCfg holds (a copy of originalTaskInfoMap[resID] when that map is given), which
        // are the ones NmaCollectorFactory.createAdapter reads.
        // 采集参数
        param = (Hashtable) monitorCfg.getMonitor().get("PARAM");
        attrib = monitorCfg.getAttrib();

        // The task is built from the same monitor table; when it reports itself invalid, its error
        // text goes into both errorDescription and DESCRIBE and the query stops.
        task = new NmaCollectorAdapterInputParameter(resID, basicInfoMap);
        if (task.isValid()) {
            monitorCfg.setTask(task);
        }
        else {
            result.put("errorDescription", task.getErrorDescription());
            result.put("DESCRIBE", task.getErrorDescription());
            return false;
        }

        // The config path is set only on a valid task, after it has been attached to monitorCfg.
        task.setConfigPath(configPath);

        return flagShouldChange;
    }

    /**
     * Picks a host route monitor id under DEVICE/DEV_ROUTE from device family and login mode, then
     * runs the matching adapter; both CMD_HOST_ROUTE_QUERY and CMD_ROUTE_TABLE_QUERY call it.
     */
    private Hashtable queryHostRoute()
    {
        attrib.put("MON_TYPE_ID", "DEVICE");
        attrib.put("MON_SUBTYPE_ID", "DEV_ROUTE");

        // Windows subtypes map SNMP and WMI, and Unix-like subtypes map TELNET, SSH and SNMP, to
        // CMD_HOST_ROUTE_QUERY_ ids; for example SVR_SOLARIS over TELNET gives
        // CMD_HOST_ROUTE_QUERY_TELNET.
        if (monitorCfg.getDev_subtype_id().equals("SVR_WIN_XP") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2000") || monitorCfg.getDev_subtype_id().equals("SVR_WIN_2003")
                || monitorCfg.getDev_subtype_id().equals("SVR_WIN_VISTA") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_XP") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2000")
                || monitorCfg.getDev_subtype_id().equals("HOST_WIN_2003") || monitorCfg.getDev_subtype_id().equals("HOST_WIN_VISTA")) {
            if (monitorCfg.getLogin_mode().equals("SNMP")) {
                attrib.put("MONITOR_ID", "CMD_HOST_ROUTE_QUERY_SNMP");
            }
            if (monitorCfg.getLogin_mode().equals("WMI")) {
                attrib.put("MONITOR_ID", "CMD_HOST_ROUTE_QUERY_WMI");
            }
        }
        else if (monitorCfg.getDev_subtype_id().equals("SVR_LINUX") || monitorCfg.getDev_subtype_id().equals("SVR_HPUX") || monitorCfg.getDev_subtype_id().equals("SVR_SOLARIS")
                || monitorCfg.getDev_subtype_id().equals("SRV_AIX")) {
            if (monitorCfg.getLogin_mode().equals("TELNET")) {
                attrib.put("MONITOR_ID", "CMD_HOST_ROUTE_QUERY_TELNET");
            }
            else if (monitorCfg.getLogin_mode().equals("SSH")) {
                attrib.put("MONITOR_ID", "CMD_HOST_ROUTE_QUERY_SSH");
            }
            else if (monitorCfg.getLogin_mode().equals("SNMP")) {
                attrib.put("MONITOR_ID", "CMD_HOST_ROUTE_QUERY_SNMP");
            }
        }
        // An empty monitor id returns the default failure table without building an adapter.
        if (monitorCfg.getMonitor_id().equals("")) {
            return result;
        }

        INmaCollectorAdapterInf cmdAdapter = NmaCollectorFactory.createAdapter(monitorCfg);
        if (cmdAdapter == null) {
            logger.error("createAdapter(" + monitorCfg.getMonitor_id() + "," + monitorCfg.getDev_subtype_id() + ") failed!");
            result.put("DESCRIBE", "query failed!because create adapter failed.");
            return result;
        }
        // As in doOperation, the field is rebound to the adapter's VALUE table, which becomes this
        // method's result.
        result = (Hashtable) cmdAdapter.doOperator().get("VALUE");
        return result;

    }

}
