/*
 * Fills the host resource records for a Linux host from values read by a Telnet helper, with one
 * method each for CPU, memory and disk. doWatch creates the helper and then runs the base watch,
 * which reaches the get*States methods. Each method writes its summary into rec1, per-partition
 * detail into msg, and a DESCRIBE text into value when a query comes back empty. The text and
 * number fields are scratch state shared by the three methods, so a value one method leaves behind
 * can be seen by the next.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorLinuxHostResourceTelnetAdapter extends
        NmaCollectorHostResourceAdapterBase {

    /**
     * Replaced on every doWatch, and null until the first one runs.
     */
    private NmaLinuxHostResourceTelnetAdapter telnetAdapter;
    private String utilizationText;
    private String totalSizeText;
    /**
     * Written only by getDiskStates, and only when the computed free size is not negative.
     * Otherwise it keeps its earlier value, which starts as "" from the constructor.
     */
    private String freeSizeText;
    private double utilization;
    private double totalSize;
    private double freeSize;

    public NmaCollectorLinuxHostResourceTelnetAdapter(
            NmaCollectorMonitorCfg cfgParam) {
        super(cfgParam);
        this.utilizationText = "";
        this.totalSizeText   = "";
        this.freeSizeText	 = "";
        this.utilization     = 0d;
        this.totalSize       = 0d;
        this.freeSize        = 0d;
    }

    /**
     * The Telnet adapter is built from the monitor's telnet port and prompts before the base watch
     * runs, because every get*States method goes through it.
     */
    protected void doWatch() {
        this.telnetAdapter = new NmaLinuxHostResourceTelnetAdapter(this.cfgParam.getIp_addr(), this.cfgParam.getTelnet_port(),
                this.cfgParam.getUser_name(), this.cfgParam.getPassword(), this.cfgParam.getTelnet_login_prmt(),
                this.cfgParam.getTelnet_passwd_prmt(), this.cfgParam.getTelnet_cmd_prmt());
        super.doWatch();
    }

    protected void getCpuStates() {
        // A null or empty reading writes DESCRIBE and leaves rec1 untouched; otherwise the text is
        // parsed and reformatted into VAL1.
        this.utilizationText = this.telnetAdapter.getCPUUtilitiation();
        if (this.utilizationText == null || this.utilizationText.equals("")) {
            String log_value = "Cann't get the usage of the [CPU] by TELNET protocol!" + 
                cfgParam.getIp_addr() + ")(" + this.cfgParam.getResId() + ")";
            this.log.debug(log_value);
            this.value.put("DESCRIBE", "Query fail by TELNET");
        } else {
            this.utilization = NmaCollectorCommonFun.toDoubleFromObject(this.utilizationText);
            String result_text = NmaCollectorCommonFun.toStringFromDouble(utilization);
            this.rec1.put("VAL1", result_text);
        }
    }

    protected void getMemoryStates() {
        // The total is asked for first, and the utilization query runs only when a total came
        // back.
        this.totalSizeText = this.telnetAdapter.getMemTotalSize(3);
        if (this.totalSizeText == null || this.totalSizeText.equals("")) {
            String log_value = "Cann't get the total size of the [Memory]:" + cfgParam.getIp_addr() + ")(" + this.cfgParam.getResId() + ")";
            this.log.debug(log_value);
            this.value.put("DESCRIBE", "Query fail by TELNET");
        } else {
            this.utilizationText = this.telnetAdapter.getMemUtilization();
            if (this.utilizationText == null || this.utilizationText.equals("")) {
                String log_value = "Cann't get the usage of the [Memory] by TELNET protocol!("
                        + cfgParam.getIp_addr() + ")(" + this.cfgParam.getResId() + ")";
                this.log.debug(log_value);
                this.value.put("DESCRIBE", "Query fail by TELNET");
            } else {
                this.totalSize		 = NmaCollectorCommonFun.toDoubleFromObject(this.totalSizeText);  
                this.utilization     = NmaCollectorCommonFun.toDoubleFromObject(this.utilizationText);  
                // Free memory is the total scaled by the unused share: total 8000 at 25 percent
                // used gives 8000 * 0.75 = 6000. This goes to VAL3, with utilization in VAL1 and
                // total in VAL2.
                double memfree 		 = this.totalSize * ((100 - this.utilization) / 100);
				if (memfree >= 0d) {                  
                   NmaCollectorCommonFun.toStringFromObject(memfree);
				}
				double utilization = 
					NmaCollectorCommonFun.toDoubleFromObject(this.utilizationText);
				double totalSize   = 
					NmaCollectorCommonFun.toDoubleFromObject(this.totalSizeText);
					
				this.rec1.put("VAL1", 
						NmaCollectorCommonFun.toStringFromDouble(utilization));                 
				this.rec1.put("VAL2", 
				        NmaCollectorCommonFun.toStringFromDouble(totalSize));
				this.rec1.put("VAL3", 
				        NmaCollectorCommonFun.toStringFromDouble(memfree));
            }
        }
    }

    protected void getDiskStates() {
        // As with memory, the total is read before the utilization, and either empty answer stops
        // with DESCRIBE.
        this.totalSizeText   = this.telnetAdapter.getDiskTotalSize(3);
        if (this.totalSizeText == null || this.totalSizeText.equals("")) {
            String log_value = "Cann't get the total size of the [DISK] by TELNET protocol!(" + cfgParam.getIp_addr() + ")(" + this.cfgParam.getResId() + ")";
            this.log.debug(log_value);
            this.value.put("DESCRIBE", "Query fail by TELNET");
        } else {
            this.utilizationText = this.telnetAdapter.getDiskUtilization();
            if (this.utilizationText == null || this.utilizationText.equals("")) {
                String log_value = "Cann't get the usage of the [DISK] by TELNET protocol!(" + cfgParam.getIp_addr();
                this.log.debug(log_value);
                this.value.put("DESCRIBE", "Query fail by TELNET");
            } else {
                // The labelled block lets a missing partition break out before rec1 is filled.
                No1:
                {
                    Hashtable hs_ht = this.telnetAdapter.getDiskDetailStat();
                    if (hs_ht != null && hs_ht.size() > 0) {

                        String cmd_param = this.cfgParam.getCmdParam();
                        // When PARAM_PARTITION in the monitor's command parameters is not empty,
                        // only the partition whose VAL1 equals it gets a record.
                        String  cmd_s = NmaCollectorCommonFun.getValueByKey(cmd_param, "PARAM_PARTITION", ';');
                        String hs_disk_str = "";
                        // The total text is divided by 1024, and free space follows from
                        // utilization: 204800 at 25 percent gives 200.0 total and 150.0 free.
                        this.totalSize  = NmaCollectorCommonFun.toDoubleFromObject(this.totalSizeText) / 1024d;

                        this.utilization = NmaCollectorCommonFun.toDoubleFromObject(this.utilizationText);
                        this.freeSize    = this.totalSize * (100 - this.utilization) / 100;
                        if (this.freeSize >= 0d) {                 
                        	this.freeSizeText = String.valueOf(this.freeSize);      
                        }

                        // Hashtable key order is unspecified, so REC numbering follows no fixed
                        // partition order.
                        Iterator hs_ite = hs_ht.keySet().iterator();
                        // Detail records start at REC2, and rec_num grows only when a record is
                        // stored.
                        int rec_num = 2;
                        // The disk count is the size of the whole detail table, taken before any
                        // filtering.
                        hs_disk_str = String.valueOf(hs_ht.size());
                        while (hs_ite.hasNext()) 
                        {
                            Hashtable hs_element = (Hashtable) hs_ht.get((String) hs_ite.next());
                            String partion = (String) hs_element.get("VAL1");
                            if ((cmd_s != null) && (!cmd_s.equals("")) && (!cmd_s.equals(partion))) 
                            {
                                continue;
                            }
                            // Each record maps the detail's VAL5 to VAL1, VAL3 plus VAL4 to VAL2,
                            // VAL4 to VAL3 and the VAL1 partition to VAL4.
                            Hashtable ht_rec = new Hashtable();
                            //名称
                            ht_rec.put("VAL1", (String) hs_element.get("VAL5"));

                            //总量
                            double val = NmaCollectorCommonFun.toDoubleFromObject(hs_element.get("VAL3"));
                            
                            val += NmaCollectorCommonFun.toDoubleFromObject(hs_element.get("VAL4"));                            
                            // The record's total is (VAL3 + VAL4) / 1024, and its available
                            // value is VAL4 / 1024. For example, 1024 and 1024 give a total of
                            // 2.0 and an available value of 1.0.
                            ht_rec.put("VAL2", String.valueOf((val) / 1024.0));
                            //可用
                            val = NmaCollectorCommonFun.toDoubleFromObject(hs_element.get("VAL4"));
                            ht_rec.put("VAL3", String.valueOf((val) / 1024.0));
                            //分区
                            ht_rec.put("VAL4", partion);
                            // Records reach msg only for monitor ids starting with CMD_ or
                            // RES_DISK_PARTITION; for any other id the loop builds them and drops
                            // them.
                            if (cfgParam.getMonitor_id().startsWith("CMD_") 
                                    || cfgParam.getMonitor_id().startsWith("RES_DISK_PARTITION")) {
                                msg.put("REC" + rec_num, ht_rec);
                                rec_num++;
                            }
                        }
                        // A filter with no stored record gives "partion not found". Because
                        // rec_num counts stored records, this also happens when the monitor id
                        // keeps records out of msg.
                        if (cmd_s != null && !cmd_s.equals("") && rec_num <= 2) {
                            this.value.put("DESCRIBE", "partion not found");
                            break No1;
                        }
                        // Monitors other than RES_DISK_PARTITION get the whole-disk summary in
                        // rec1. A RES_DISK_PARTITION monitor gets a copy of the last stored record
                        // instead, which with a filter is the chosen partition.
                        if (!cfgParam.getMonitor_id().startsWith("RES_DISK_PARTITION")) {
                            //利用率
                            this.rec1.put("VAL1", this.utilizationText);
                            //总量                               
                            this.rec1.put("VAL2", this.totalSize + "");
                            //可用量  
                            this.rec1.put("VAL3", this.freeSizeText);
                            //磁盘数
                            this.rec1.put("VAL4", hs_disk_str + "");
                        } else {
                            if (this.msg.get("REC" + (rec_num - 1)) != null
                                && this.msg.get("REC" + (rec_num - 1)) instanceof Hashtable) {
                                this.rec1.putAll((Hashtable) this.msg.get("REC" + (rec_num - 1)));
                            }
                        }
                    } else {
                        // A null or empty detail table is reported like a failed query.
                        String log_value = "Cann't get the details of the [partions] in this [disk]("
                                + cfgParam.getIp_addr() + ")(" + this.cfgParam.getResId() + ")";
                        this.log.debug(log_value);
                        this.value.put("DESCRIBE", "Query fail by TELNET");
                    }
                }
            }
        }
    }
}
