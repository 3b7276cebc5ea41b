/*
 * Creates, holds and drives the report adapters, one for each network management entry in the
 * config given to setConfig. startAllConfig reads NMA_CFG, then MODULE_REPORT, then NMS_PARAMETERS
 * from that config. For each entry it loads the adapter class by name, gives it the bo and the
 * entry's own table, stores it in adapterTab under its NMS_ID and starts it. stopAdapter and
 * stopAllConfig stop adapters but keep them in the table. After each successful start or stop, a
 * SELFMONITOR message is sent through the bo, but only when the bo is a NmaCollectorReportServer.
 */
package com.lanrolin.nma.collector.core.report;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 适配器管理器<br>
 *
 */
public class NmaCollectorReportAdapterMan {

    /**
     * log命令
     */
    private NmaLog4jProxy logger;

    /**
     * BO
     */
    private Object bo;

    /**
     * 配置信息
     */
    private Hashtable config;

    /**
     * 适配器Hash表
     */
    private Hashtable adapterTab;

    /**
     * 构造函数<br>
     */
    public NmaCollectorReportAdapterMan() {

        this.logger = new NmaLog4jProxy(this.getClass().getName());

        this.bo = null;

        this.config = null;

        // Starts empty; start and stop look adapter names up only in this table.
        this.adapterTab = new Hashtable();
    }

    /**
     * 启动上报模块下全部的网管配置<br>
     *
     * @return 启动成功后的适配器个数
     */
    public int startAllConfig() {

        Hashtable nmsTab;

        // Clearing drops the adapters of an earlier run from the table without stopping them here,
        // which is why the report server stops all adapters before calling this.
        this.adapterTab.clear();

        // 取全部的网管信息
        if ((nmsTab = this.getNmsParameters(this.config)) == null) {

            logger.error("report NMS config is null. ");

            // Returns -2 when the NMS table is missing or empty, so callers can tell this apart
            // from 0, which means entries existed but none started.
            return -2;
        }

        if (nmsTab.size() <= 0) {

            logger.error("the size of report NMS config is [" + nmsTab.size()
                    + "]. ");

            return -2;
        } else {

            logger.debug("the size of report NMS config is [" + nmsTab.size()
                    + "]. ");
        }

        // 启动单个网管
        int i = 0;
        String nmsInstance, adInstance;
        Hashtable adHash;
        INmaCollectorReportAdapter nmsAdapter;

        for (Enumeration e = nmsTab.keys(); e.hasMoreElements();) {

            nmsInstance = (String) e.nextElement();

            // Entries whose value is not a Hashtable are skipped without any log.
            if (nmsTab.get(nmsInstance) == null
                    || !(nmsTab.get(nmsInstance) instanceof Hashtable)) {

                continue;
            }

            // 网管配置表
            adHash = (Hashtable) nmsTab.get(nmsInstance);

            // JAVABEAN holds the fully qualified adapter class name and is trimmed before the
            // class lookup.
            adInstance = NmaCollectorCommonFun
                    .toStringFromObject(adHash.get("JAVABEAN")).trim();

            // The loop variable is replaced by the entry's NMS_ID, so the adapter is stored,
            // started and logged under NMS_ID rather than under its key in the NMS table.
            nmsInstance = NmaCollectorCommonFun.toStringFromObject(adHash
                    .get("NMS_ID"));

            if (adInstance.equals("")) {

                logger
                        .error("adInstance.get(\"JAVABEAN\") is \"\"! cannot create adapter["
                                + nmsInstance + "]! ");

                continue;
            }

            // When two entries share an NMS_ID, the one met first in the enumeration wins.
            // Hashtable order is unspecified, so which entry that is cannot be predicted.
            if (this.adapterTab.get(nmsInstance) != null) {

                logger.error("adapter[" + nmsInstance
                        + "] is already started! ");

                continue;
            }

            // create the adapter instance
            nmsAdapter = null;

            try {

                // Loads and initialises the class through the thread context class loader. A class
                // that is not found, has no usable no-arg constructor or is not an
                // INmaCollectorReportAdapter causes this entry to be skipped.
                nmsAdapter = (INmaCollectorReportAdapter) Class.forName(
                        adInstance, true,
                        Thread.currentThread().getContextClassLoader())
                        .newInstance();

            } catch (Exception ee) {

                ee.printStackTrace();

                logger
                        .error("fail to create adapter["
                                + nmsInstance
                                + ",true,Thread.currentThread().getContextClassLoader()] instance["
                                + adInstance + "]. ");

                continue;
            }

            // The bo and the entry table are set before the adapter enters the table and before
            // start, so the adapter has them when it starts.
            nmsAdapter.setBo(this.bo);

            nmsAdapter.setAdapterParam(adHash);

            this.adapterTab.put(nmsInstance, nmsAdapter);

            // Counts results of 0 (newly started) and 1 (already STARTED). An adapter that fails
            // to start stays in adapterTab and can be started later by name.
            if (this.startAdapter(nmsInstance) >= 0) {

                i++;
            }
        }

        // Example: with three entries, where one has an empty JAVABEAN and one fails to start, the
        // method returns 1.
        return i;
    }

    /**
     * get moduleParam from config<br>
     *
     * @param params
     * @return
     */
    private Hashtable getNmsParameters(Hashtable params) {

        Hashtable nmsHash;

        if (params == null) {

            logger.error("report config is null. ");

            return null;

        }

        if (params.size() <= 0) {

            logger.error("the size of report config is [" + params.size()
                    + "]. ");

            return null;
        }

        try {

            // A missing level throws NullPointerException and a level that is not a table throws
            // ClassCastException. Both end up as null, which makes startAllConfig return -2.
            nmsHash = (Hashtable) ((Hashtable) ((Hashtable) params
                    .get("NMA_CFG")).get("MODULE_REPORT")).get("NMS_PARAMETERS");

            return nmsHash;

        } catch (ClassCastException | NullPointerException e) {

            return null;

        }
    }

    /**
     * 启动指定的适配器<br>
     *
     * @param adapterName
     *            String
     * @return 0 success else fail
     */
    public int startAdapter(String adapterName) {

        // Result codes: -1 for an unknown name, -2 when start() returns a negative value, -3 when
        // it throws, 1 when already started and 0 for a new start.
        if (this.adapterTab.get(adapterName) == null) {

            logger.error("no such adapter[" + adapterName + "]");

            return -1;
        }

        try {

            INmaCollectorReportAdapter nmsAdapter = (INmaCollectorReportAdapter) this.adapterTab
                    .get(adapterName);

            if (nmsAdapter.getStatus() == INmaCollectorReportAdapter.ADAPTER_STATUS_STARTED) {

                return 1;
            }

            int startResult;

            if ((startResult = nmsAdapter.start()) < 0) {

                logger.error("fail to start adapter[" + adapterName
                        + "], return [" + startResult + "]. ");

                return -2;
            }

            logger.debug("start adapter[" + adapterName + "] sussessfully. ");

            // The self-monitor notice is sent only for a new start, not when the adapter was
            // already running.
            this.sendSelfMonitor("adapter[" + adapterName + "] start. ");

            return 0;

        } catch (Exception e) {

            logger.error("fail to start adapter[" + adapterName
                    + "], Exception: [" + e.toString() + "]");

            return -3;

        }
    }

    /**
     * 停止指定的适配器<br>
     * 只是停止适配器不销毁适配器
     */
    public int stopAdapter(String adapterName) {

        if (this.adapterTab.get(adapterName) == null) {

            logger.error("no such adapter[" + adapterName + "]");

            return -1;
        }

        INmaCollectorReportAdapter nmsAdapter = (INmaCollectorReportAdapter) this.adapterTab
                .get(adapterName);

        // Unlike startAdapter, exceptions from getStatus or stop are not caught here and reach the
        // caller.
        if (nmsAdapter.getStatus() == INmaCollectorReportAdapter.ADAPTER_STATUS_STOPPED) {

            return 1;
        }

        int stopResult;

        if ((stopResult = nmsAdapter.stop()) < 0) {

            logger.error("fail to stop adapter[" + adapterName + "], return ["
                    + stopResult + "]. ");

            return -2;
        }

        logger.debug("stop adapter[" + adapterName + "] sussessfully. ");

        this.sendSelfMonitor("adapter[" + adapterName + "] stop. ");

        return 0;
    }

    /**
     * 停止该模块管理的全部适配器<br>
     *
     * @return 停止的适配器个数, 0 if none
     */
    public int stopAllConfig() {

        int i = 0;

        // 如果没有适配器将返回0
        if (this.adapterTab == null || this.adapterTab.size() <= 0) {

            // Returns 0 both for an empty table and when no adapter stopped successfully.
            return 0;
        }

        logger.debug("begin to stop all report adapter. ");

        for (Enumeration e = this.adapterTab.keys(); e.hasMoreElements();) {

            // Already stopped adapters return 1 and are counted, and stopped adapters stay in
            // adapterTab.
            if (this.stopAdapter((String) e.nextElement()) >= 0) {

                i++;
            }
        }

        logger.debug("finish stopping all report adapter. ");

        return i;
    }

    /**
     * 给BO发自监控信息<br>
     *
     * @param monMessage
     *            String
     */
    private void sendSelfMonitor(String monMessage) {

        if (this.bo == null) {

            return;
        }

        // 如果bo不是NmaCollectorReportServer，则直接返回
        if (!(this.bo instanceof NmaCollectorReportServer)) {

            // With any other bo type the notice is only logged and never sent.
            logger.error("bo[" + this.bo
                    + "] is not the instance of NmaCollectorReportServer! ");

            return;
        }

        NmaCollectorReportServer reportServer = (NmaCollectorReportServer) this.bo;

        String msg = monMessage;

        String msgType = "SELFMONITOR";

        // The message is a table whose "response" entry holds msgType SELFMONITOR and whose
        // "message" entry holds the text.
        Hashtable mainTab = new Hashtable();// 完整的信息Hash表

        Hashtable responseHash = new Hashtable();// 自己的头作为响应时

        responseHash.put("msgType", msgType);

        mainTab.put("response", responseHash);

        mainTab.put("message", msg);

        // Delivery goes through the server's sendMsg, which passes the table on to the
        // send-message MBean.
        reportServer.sendMsg(mainTab);

    }

    /**
     * get the adapterTab<br>
     *
     * @return
     */
    public Hashtable getAdapterTab() {

        // Returns the table itself, so changes made through it affect later start and stop
        // lookups.
        return this.adapterTab;
    }

    /**
     * get the adapter<br>
     * 根据适配器名字获取适配器实例
     *
     * @param adName
     *            String
     * @return
     */
    public Object getAdapter(String adName) {

        return this.adapterTab.get(adName);
    }

    /**
     * set the config<br>
     *
     * @param conf
     */
    public void setConfig(Hashtable conf) {

        // Used only on the next startAllConfig; running adapters keep the entry tables they were
        // given.
        this.config = conf;
    }

    /**
     * get the config<br>
     *
     * @return
     */
    public Hashtable getConfig() {

        return this.config;
    }

    /**
     * get the Bo<br>
     *
     * @return
     */
    public Object getBo() {

        return this.bo;
    }

    /**
     * setBo<br>
     *
     * @param obj
     */
    public void setBo(Object obj) {

        this.bo = obj;
    }
}
