/*
 * Collects CPU, memory and disk figures from a Windows host through an agent reached with
 * NmaCollectorWmiProxy. doWatch opens the proxy, sends a login command and then a console-opening
 * command, runs the base class's doWatch and closes the proxy. The overrides below send their
 * script commands through that same proxy, so they only work while doWatch holds it open. Replies
 * are parsed into key/value tables: getStates handles a single verdict record and getStates_Detail
 * handles a sequence of REC records, which getDiskStates copies into rec1 and msg. Failures are
 * reported by putting a message under DESCRIBE in value.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.common.NmaCollectorWmiProxy;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorHostResourceWmiAdapter extends
        NmaCollectorHostResourceAdapterBase {

    /**
     * Created anew on each doWatch call and closed at its end; it stays null until the first call.
     */
    private NmaCollectorWmiProxy wmiProxy;

    public NmaCollectorHostResourceWmiAdapter(NmaCollectorMonitorCfg cfgParam) {
        super(cfgParam);
    }

    protected void doWatch() {

        wmiProxy = new NmaCollectorWmiProxy(cfgParam.getIp_addr(), 6320);

        // Any connection() result other than 2 counts as failure: the proxy is closed and DESCRIBE
        // names the failed step. The two commands that follow use the same pattern.
        if (wmiProxy.connection() != 2) {
            log.debug("[ Connecting ]to Agent fail!" + cfgParam.getIp_addr());
            wmiProxy.close();
            value.put("DESCRIBE", "access imon_agent fail");
            return;
        }

        // A null or empty reply is treated as a failed login.
        String rslt = wmiProxy.doCmd("11", 30000L);
        if (rslt == null || rslt.equals("")) {
            log.debug("[ Login ]on Agent fail!" + cfgParam.getIp_addr());
            wmiProxy.close();
            value.put("DESCRIBE", "login imon_agent fail");
            return;
        }

        // The console command gets the same empty-reply check, and on failure it reuses the login
        // failure text in DESCRIBE.
        rslt = wmiProxy.doCmd("5cmd", 30000L);
        if (rslt == null || rslt.equals("")) {
            log.debug("[ Open Console ]fail!" + cfgParam.getIp_addr());
            wmiProxy.close();
            value.put("DESCRIBE", "login imon_agent fail");
            return;
        }

        // Runs while the proxy is still open; the proxy is closed afterwards whether or not the
        // base work set DESCRIBE.
        super.doWatch();
        wmiProxy.close();
    }

    /**
     * Sends one command and parses the verdict record of the reply into rec1, so a reply key
     * overwrites any earlier rec1 entry with the same name.
     */
    protected void getStates(String command, int timeout) {
        String rslt = wmiProxy.doCmd(command, timeout);

        if (rslt == null || rslt.equals("")) {
            log.debug("WMI query fail!");
            wmiProxy.close();
            value.put("DESCRIBE", "WMI query fail");
            return;
        }

        // Without a verdict=[ marker nothing is parsed, and unlike the empty-reply case the proxy
        // is left open here.
        int i = rslt.indexOf("verdict=[");
        if (i < 0) {
            log.debug("WMI query fail!no has "
                    + "\"verdict=[\""
                    + ":" + "[" + rslt + "]");
            value.put("DESCRIBE", "WMI query fail");
            return;
        }

        // Skips the 9 characters of verdict=[ so that i points at the first key. Each pass takes
        // the key up to the next '=' and the value up to the next ;VAL or, for the last pair, ;].
        // For example, verdict=[VAL1=12.5;VAL2=3;] yields VAL1=12.5 and VAL2=3. After the second
        // pair i lands on the closing bracket, no further '=' is found and the method returns.
        i = i + 9;
        while (i < rslt.length()) {
            int j = rslt.indexOf("=", i);
            if (j < 0) {
                return;
            }
            String key = rslt.substring(i, j);
            int k = rslt.indexOf(";VAL", j);
            if (k < 0 || k > rslt.length()) {
                k = rslt.indexOf(";]", j);
                if (k < 0 || k > rslt.length()) {
                    return;
                }
            }
            // Stepping past the ';' puts i on the next key, so a value that itself contains ;VAL
            // would be cut short there.
            i = k + 1;
            String val = rslt.substring(j + 1, k);
            rec1.put(key, val);
        }
        double val = NmaCollectorCommonFun.toDoubleFromObject(rec1.get("VAL1"));
    }

    /**
     * CPU and memory take the same getStates path and differ only in the script named in the
     * command.
     */
    protected void getCpuStates() {
        String command = "5cscript /nologo c:\\imon\\cpu.vbs 127.0.0.1";
        getStates(command, 20000);
    }

    protected void getMemoryStates() {

        String command = "5cscript /nologo c:\\imon\\memory.vbs 127.0.0.1";
        getStates(command, 20000);

    }

    /**
     * Chooses one of four paths from two tests: whether the monitor id starts with CMD, and
     * whether PARAM_PARTITION in the command parameters names a partition. Every path runs
     * disk.vbs through getStates_Detail, appending the quoted partition name when one is given,
     * and merges the REC1 record into rec1. Any exception ends the method after printing its stack
     * trace, with no DESCRIBE entry set.
     */
    protected void getDiskStates() {
        try {
            String monitor_id = cfgParam.getMonitor_id();
            String cmd_param = cfgParam.getCmdParam();
            // An empty or missing monitor id is rejected before any command is sent.
            if (monitor_id == null || monitor_id.equals("")) {
                log.debug("Monitor config error!");
                value.put("DESCRIBE", "Monitor Config is invalid");
                return;
            }

            String partion = NmaCollectorCommonFun.getValueByKey(cmd_param,
                    "PARAM_PARTITION", ';');
            Hashtable disk_info = new Hashtable();

            if (monitor_id.startsWith("CMD")) {//查询指令部分
                if (partion == null || partion.equals("")) {//分区名未指定
                    disk_info = getStates_Detail("5cscript /nologo c:\\imon\\disk.vbs 127.0.0.1", 20000);
                    // getStates_Detail may already have set DESCRIBE when it returns null; this
                    // check overwrites that with a shorter message.
                    if (disk_info == null || disk_info.size() <= 0 || (disk_info.get("REC1")) == null) {
                        log.debug("Query the total Disk's detailed Infomation failed by WMI Protocol!"
                                + cfgParam.getResId());
                        value.put("DESCRIBE", "Query fail by WMI");
                        return;
                    }
                    Hashtable rec = (Hashtable) (disk_info.get("REC1"));
                    // Only this path checks that VAL1 is a String before it is cast below.
                    if (rec == null || rec.size() <= 0 || rec.get("VAL1") == null || !(rec.get("VAL1") instanceof String)) {
                        log.debug("Query the total Disk's detailed Infomation failed by WMI Protocol!" + cfgParam.getResId());
                        value.put("DESCRIBE", "Query fail by WMI");
                        return;
                    }

                    NmaCollectorCommonFun.joinHashtable(rec1, rec);
                    double ratio = NmaCollectorCommonFun.toDoubleFromObject((String) rec.get("VAL1"));

                    // Only this path passes on records other than REC1: each one is put into msg
                    // under its own name, so REC2, REC3 and so on reach msg unchanged.
                    Iterator recs_ite = disk_info.keySet().iterator();
                    while (recs_ite.hasNext()) {
                        String rec_name = (String) recs_ite.next();
                        Hashtable each_rec = (Hashtable) disk_info.get(rec_name);

                        if (!rec_name.equals("REC1")) {
                            msg.put(rec_name, each_rec);
                        }
                    }
                } else {//分区名已指定，获取当前指定的分区的信息
                    // If quoteArgument refuses the partition name, disk_info stays null and the
                    // next check reports it as a partition that may not exist.
                    String partionArg = quoteArgument(partion);
                    disk_info = partionArg == null ? null
                            : getStates_Detail("5cscript /nologo c:\\imon\\disk.vbs 127.0.0.1 " + partionArg, 20000);

                    if (disk_info == null || disk_info.size() <= 0 || disk_info.get("REC1") == null) {
                        log.debug("Query the Disk-Partion=[" + partion + "]'s detailed Infomation failed by WMI Protocol becuse maybe it isn't exsit or it is time-out!" + cfgParam.getResId());
                        value.put("DESCRIBE", "The Disk-Partion " + partion + " which you queryed maybe isn't exsit or it is time-out");
                        return;
                    }
                    Hashtable rec = (Hashtable) disk_info.get("REC1");
                    if (rec == null || rec.size() <= 0 || rec.get("VAL1") == null) {
                        log.debug("Query this Disk-Partion:" + partion + "'s Infomation failed by WMI Protocol!");
                        value.put("DESCRIBE", "Query fail by WMI");
                        return;
                    }
                    double ratio = NmaCollectorCommonFun.toDoubleFromObject((String) rec.get("VAL1"));

                    NmaCollectorCommonFun.joinHashtable(rec1, rec);
                }
            } else {//监视部分

                // The monitoring paths mirror the command paths above, but they keep only REC1 and
                // drop the other records.
                if (partion == null || partion.equals("")) {
                    disk_info = getStates_Detail("5cscript /nologo c:\\imon\\disk.vbs 127.0.0.1", 20000);
                    if (disk_info == null || disk_info.size() <= 0 || disk_info.get("REC1") == null) {
                        log.debug("Monitor the total Disk  failed by WMI Protocol!("
                                + cfgParam.getResId() + ")");
                        value.put("DESCRIBE", "Query fail by WMI");
                        return;
                    }
                    Hashtable rec = (Hashtable) disk_info.get("REC1");
                    if (rec == null || rec.size() <= 0 || rec.get("VAL1") == null) {
                        log.debug("Monitor the total Disk  failed by WMI Protocol!" + cfgParam.getResId());
                        value.put("DESCRIBE", "Query fail by WMI");
                        return;
                    }

                    double ratio = NmaCollectorCommonFun.toDoubleFromObject((String) rec.get("VAL1"));
                    NmaCollectorCommonFun.joinHashtable(rec1, rec);

                } else {
                    String partionArg = quoteArgument(partion);
                    disk_info = partionArg == null ? null
                            : getStates_Detail("5cscript /nologo c:\\imon\\disk.vbs 127.0.0.1 " + partionArg, 20000);

                    if (disk_info == null || disk_info.size() <= 0 || disk_info.get("REC1") == null) {
                        log.debug("Monitor the Disk's partion [" + partion + "] failed by WMI Protocol!" + cfgParam.getResId());
                        value.put("DESCRIBE", "The Disk-Partion:" + partion + " which you monitored maybe isn't exsit or is time-out");
                        return;
                    }
                    Hashtable rec = (Hashtable) disk_info.get("REC1");

                    if (rec == null || rec.size() <= 0 || rec.get("VAL1") == null) {
                        log.debug("Monitor the Disk's one partion failed by WMI Protocol!" + cfgParam.getResId());
                        value.put("DESCRIBE", "Query fail by WMI");
                        return;
                    }
                    double ratio = NmaCollectorCommonFun.toDoubleFromObject((String) rec.get("VAL1"));
                    NmaCollectorCommonFun.joinHashtable(rec1, rec);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for any argument containing a double quote, percent sign, carriage return or
     * line feed. Otherwise it wraps the argument in double quotes, so C: becomes "C:". Callers
     * pass only non-empty partition names.
     */
    private static String quoteArgument(String arg) {
        if (arg.indexOf('"') >= 0 || arg.indexOf('%') >= 0
                || arg.indexOf('\r') >= 0 || arg.indexOf('\n') >= 0) {
            return null;
        }
        return "\"" + arg + "\"";
    }

    /**
     * Parses replies made of records such as REC1=[VAL1=40;VAL2=C:;]REC2=[VAL1=10;] into a table
     * keyed by record name, where each value is a table of that record's pairs; here REC1 maps to
     * {VAL1=40, VAL2=C:} and REC2 maps to {VAL1=10}. Returns null with DESCRIBE set when the reply
     * is empty or lacks REC, =[ or a closing ], and the proxy is closed only for an empty reply.
     */
    protected Hashtable getStates_Detail(String command, int timeout) {
        int start_point = 0, end_point = 0;
        String rslt = "";
        Hashtable rec_info;

        //执行规定的命令
        rslt = wmiProxy.doCmd(command, timeout);
        if (rslt == null || rslt.equals("")) {
            log.debug("Result is null!Query Disk's(or it's disk-partion) information by WMI Protocol  failed!");
            value.put("DESCRIBE", "The Disk-Partion which you queryed or monitored maybe isn't exsit or maybe it's time-out");
            wmiProxy.close();
            return null;
        }

        rec_info = new Hashtable();
        //由结果到记录集合
        start_point = rslt.indexOf("REC");
        if (start_point < 0) {
            log.debug("The String:<REC> isn't in the Result which you got after you queryed the DISK ");
            value.put("DESCRIBE", "The Disk-Partion which you queryed  or monitored maybe maybe isn't exsit or is time-out");
            return null;
        }

        String rec_string, rec_name;
        end_point = rslt.indexOf("=[", start_point);
        if (end_point < 0) {
            log.debug("The String: '=['(it should behind [REC] very closely) isn't in the Result which you got after you queryed the DISK ");
            value.put("DESCRIBE", "The Disk-Partion which you queryed or monitored maybe isn't exsit or maybe is time-out");
            return null;
        }

        // The record name runs from REC up to =[, and the body runs from just after =[ up to the
        // next ].
        rec_name = rslt.substring(start_point, end_point);
        start_point = end_point + 2;
        end_point = rslt.indexOf("]", start_point);
        if (end_point < 0) {
            log.debug("The char:']'(it cooperates with [REC],and it is defined the terminative symbol in the result) isn't in the Result which you got after you queryed the DISK ");
            value.put("DESCRIBE", "The Disk-Partion which you queryed or monitored maybe isn't exsit or maybe is time-out");
            return null;
        }

        rec_string = rslt.substring(start_point, end_point);
        int first_close = end_point;
        // next_point marks where the search for the following REC begins, at or just past the
        // current body's closing bracket.
        int next_point = end_point;

        //一条记录转换为Hashtable，然后一条记录进入rec_info集合
        while (!rec_string.equals("") && rec_string != null) {
            int key_start = 0;
            Hashtable member_rec = new Hashtable();

            // Each pair must end with ';', so a trailing pair with no ';' after it is not stored.
            // The inner loop stops once no further '=' or ';' follows.
            int eq_point = rec_string.indexOf("=", 0);
            int semi_point = rec_string.indexOf(";", eq_point);
            while (semi_point != -1 && semi_point < rec_string.length()) {
                member_rec.put(rec_string.substring(key_start, eq_point),
                        rec_string.substring(eq_point + 1, semi_point));
                key_start = semi_point + 1;
                eq_point = rec_string.indexOf("=", key_start);
                if (eq_point == -1) {
                    break;
                }
                semi_point = rec_string.indexOf(";", eq_point);
                if (semi_point == -1) {
                    break;
                }
            }

            // If a record name appears twice, only the later record is kept.
            rec_info.put(rec_name, member_rec);

            //下一条数据记录集合的获取过程
            start_point = rslt.indexOf("REC", next_point);
            if (next_point < 0) {
                return rec_info;
            }
            end_point = rslt.indexOf("=[", start_point);
            if (start_point < 0) {
                return rec_info;
            }
            rec_name = rslt.substring(start_point, end_point);
            int close_point = rslt.indexOf("]", end_point);
            if (first_close < 0) {
                return rec_info;
            }
            next_point = close_point + 1;
            rec_string = rslt.substring(end_point + 2, close_point);
        }

        return rec_info;
    }
}
