/*
 * Runs SNMP reads through an NmaCollectorSnmpDO held in snmpDO. initParameters must run first: in
 * SNMP login mode, with a positive port and version "1" or "2", it builds the driver object.
 * openSession and closeSession then open and close it. executeCmd picks get, getNext or getTable
 * from the configured cmd, fills oid and maxColumn from cmdParams after variable replacement, and
 * stores the table, with an empty row added at index 0, under "old_cmd_response". cmdResulttoTable
 * then publishes that table with its counts.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorCmdResponseParser;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaElementParser;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/**
 * SNMP采集器业务对象类
 * 
 */
public class NmaCollectorSnmpSO extends NmaCollectorSOBase {
    private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());

    /**
     * Stays null until initParameters succeeds. openSession, closeSession and getDO check for
     * null; executeCmd calls it without a check.
     */
    private NmaCollectorSnmpDO snmpDO = null;

    /**
     * 构造函数.
     */
    public NmaCollectorSnmpSO() {
        super();
    }

    /**
     * Returns 0 whether or not a driver object exists.
     */
    @Override
    public int closeSession() {
        if (snmpDO != null) {
            snmpDO.closeSession();
        }
        return 0;
    }

    /**
     * 按命令配置执行SNMP操作.
     * 
     * @param cmdConf
     * @param rec
     * @param cmdParam
     * 
     * @return int; 1: 成功 -3: cmdConf、rec或cmdParam为空 -10:cmd参数为空 -13:不支持的cmd
     */
    @Override
    protected int executeCmd(NmaElementParser cmdConf, Hashtable rec, Hashtable cmdParam) {
        if (cmdConf == null || rec == null || cmdParam == null) {
            logger.error("params of method executeCmd is null! ");
            return -3;
        }
        // 获取参数
        String cmd = cmdConf.getSubElementValueByPath("cmd");

        // 支持CMD参数变量替换
        NmaElementParser params = cmdConf.getSubElementByPath("cmdParams");
        // Both values stay empty strings when the configuration has no cmdParams element.
        String oid = "";
        String col = "";
        if (params != null) {
            oid = params.getSubElementValueByPath("oid");
            oid = this.replaceVarInCmd(oid, cmdParam);
            col = params.getSubElementValueByPath("maxColumn");
            col = this.replaceVarInCmd(col, cmdParam);
        }
        int maxColumnCount = NmaCollectorCommonFun.toIntFromObject(col);

        String[][] table = null;
        if (cmd != null) {
            if (cmd.equalsIgnoreCase("getTable")) {
                table = snmpDO.getTable(oid, maxColumnCount);
                
				// Only the getTable result passes through delColForTable with index 0, before the
				// empty-row step shared by all three commands.
				table = NmaCollectorCmdResponseParser.delColForTable(0,
						table);
                
            } else if (cmd.equalsIgnoreCase("get")) {
                String value = snmpDO.get(oid);
                // get gives a 1x1 table holding the single value.
                table = new String[1][1];
                table[0][0] = value;
            } else if (cmd.equalsIgnoreCase("getNext")) {
                String[] value = snmpDO.getNext(oid);
                table = new String[1][2];
                // Row 0 is replaced by the array getNext returns, so its width is that array's
                // length, not the 2 allocated above.
                table[0] = value;
            } else {
                logger.error("cmd[" + cmd + "] is not supported! ");
                rec.put("errorCode", -13);
                errorDescription.append("cmd[" + cmd + "] is not supported! ");
                return -13;
            }

			// 对采集到的表结构，行首添加空行
			String[][] nTable = NmaCollectorCmdResponseParser
					.addEmptyRowForTable(0, table);
			// When addEmptyRowForTable returns null, nothing is stored and the method still
			// returns 1; cmdResulttoTable then records -11.
			if (nTable != null) {
				rec.put("old_cmd_response", nTable);
			}
			return 1;
        }

        // Reached only when the configuration has no cmd value.
        rec.put("errorCode", -10);
        errorDescription.append("cmd is null! ");
        return -10;
    }

    /**
     * 将采集到的表格放入rec的结果域中.
     * 
     * @param cmdConf
     * @param rec
     * 
     *            void
     */
    @Override
    protected void cmdResulttoTable(NmaElementParser cmdConf, Hashtable rec) {
        String[][] table = (String[][]) rec.get("old_cmd_response");

        if (table != null) {
            rec.put("cmdResultTable", table);
            rec.put("errorCode", "0");
            rec.put("rowCount", table.length + "");
            // maxColCount uses only the width of row 0, which is the row added by
            // addEmptyRowForTable.
            rec.put("maxColCount", table[0].length + "");
        } else {
            rec.put("errorCode", -11);
            errorDescription.append("table is null! ");
        }
    }

    @Override
    public int initParameters(NmaCollectorAdapterInputParameter inputPara) {
        super.initParameters(inputPara);
        String ipAddress = inputPara.getIpAddress();

        // Any login mode other than SNMP (compared case-insensitively) returns -3, the same code
        // as an unsupported version.
        if (inputPara.getLoginMode().equalsIgnoreCase("SNMP")) {
            int snmpPort = inputPara.getSnmpPort();
            if (snmpPort <= 0) {
                logger.debug("snmpPort(" + snmpPort + ") is invalid. ");
                return -2;
            }
            String snmpVersion = inputPara.getSnmpVersion();
            // The version must be exactly "1" or "2", which makes the Integer.parseInt below
            // always succeed.
            if (!snmpVersion.equals("1") && !snmpVersion.equals("2")) {
                logger.debug("snmpVersion(" + snmpVersion + ") is not supported. ");
                return -3;
            }
            String snmpCommunity = inputPara.getSnmpCommunity();
            snmpDO = new NmaCollectorSnmpDO(Integer.parseInt(snmpVersion), ipAddress, snmpPort, snmpCommunity);
            return 1;
        } else {
            logger.debug("login mode (" + inputPara.getLoginMode() + ") is not supported. ");
            return -3;
        }
    }

    @Override
    public int openSession() {
        // Returns -1 both when initParameters has not created the driver object and when opening
        // it fails.
        if (snmpDO != null && snmpDO.openSession()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    protected NmaCollectorBaseDO getDO() {
        // Null when initParameters has not built the driver object.
        return snmpDO;
    }

    public static void main(String[] args) {

    }

}
