/*
 * Runs the report module. start makes this server the adapter manager's bo and registers two
 * timers with the timer manager: one with function getReportConfig every second, and one with
 * clientAdAutoConn and the adapter manager every 30 seconds. getConfig fetches the REPORT module
 * config from the config-management MBean only while refreshPending is set or no config is held.
 * On a non-empty result it stops and restarts all adapters with that config. sendMsg passes
 * message tables to the send-message MBean, and the adapter manager uses it for its self-monitor
 * notices.
 */
package com.lanrolin.nma.collector.core.report;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.timer.NmaCollectorTimerManager;
import com.lanrolin.nma.collector.core.report.timer.NmaCollectorReportTimer;

import java.io.Serializable;
import java.util.Hashtable;

/**
 *  <p>
 * 发送模块主类
 * </p>
 *
 */
public class NmaCollectorReportServer implements Serializable {

    /**
     *  serialVersionUID=6944330084962088985
     */
    private static final long serialVersionUID = 6944330084962088985L;

    /**
     * 是否需要重新刷新配置参数
     */
    private boolean refreshPending;

    /**
     * 定时器管理器
     */
    private NmaCollectorTimerManager timerManager;

    /**
     * 适配器管理器
     */
    private NmaCollectorReportAdapterMan adapterMan;

    /**
     *  日志
     */
    private NmaLog4jProxy logger;

    /**
     * report配置
     */
    private Hashtable reportConfig;


    /**
     * The Constructor
     */
    public NmaCollectorReportServer() {

        // Set to true so the first getConfig call always fetches.
        this.refreshPending = true;

        this.timerManager = new NmaCollectorTimerManager();

        this.adapterMan = new NmaCollectorReportAdapterMan();

        this.logger = new NmaLog4jProxy(this.getClass().getName());

        this.reportConfig = new Hashtable();

        new Hashtable();

        new Hashtable();

    }
    
    
   

    /**
     * Server启动函数
     */
    public void start() {

        // 设置适配器管理的bo
        adapterMan.setBo(this);

        // 定时向ConfigMain模块取配置信息
        Hashtable timerParam = new Hashtable();

        // Each timer receives its settings as a table holding this server and the name of a
        // function.
        timerParam.put("bo", this);

        timerParam.put("function", "getReportConfig");

        NmaCollectorReportTimer timer1 = new NmaCollectorReportTimer();

        timer1.setParam(timerParam);

        // 设置定时间隔为1s
        timer1.setTimerinterval(1000);

        // 定时检测某个适配器是否挂掉，如果挂掉了将重连
        Hashtable timerParam2 = new Hashtable();

        timerParam2.put("bo", this);

        timerParam2.put("reportAdMan", adapterMan);

        timerParam2.put("function", "clientAdAutoConn");

        NmaCollectorReportTimer timer2 = new NmaCollectorReportTimer();

        timer2.setParam(timerParam2);

        // 设置定时间隔为30s
        timer2.setTimerinterval(30000);

        // 启动定时器
        timerManager.start();

        timerManager.setTimer(timer1);

        timerManager.setTimer(timer2);

        logger.info("NmaCollectorReportServer Started!");

    }

    /**
     * Server停止函数
     */
    public void stop() {

        // Timers are stopped first, then adapters, so the periodic tasks end before the adapters
        // shut down.
        timerManager.stop();

        adapterMan.stopAllConfig();
    }

    /**
     * 启动所有的过滤转发适配器配置<br>
     *
     * @return 失败时小于0
     */
    public int startAllAdapter() {

        logger.info("start all report configuration.");

        int returnValue;

        // 设置配置值
        adapterMan.setConfig(reportConfig);

        // 启动所有的配置
        if ((returnValue = adapterMan.startAllConfig()) < 0) {

            // A negative value here is -2 from startAllConfig, when the config has no usable NMS
            // table; the log then reports 0 started.
            logger.info("finish starting all[0] report configuration.");

            return returnValue;
        }

        logger.info("finish starting all[" + returnValue
                + "] report configuration.");

        return returnValue;
    }

    /**
     * restart all adapter<br>
     *
     * @return 0 success
     */
    public int restartAllAdapter() {

        // Stopping first matters because startAllConfig clears the adapter table without stopping
        // the adapters it held.
        this.stopAllAdapter();

        return this.startAllAdapter();
    }

    /**
     * refresh all adapter<br>
     * 不会立即刷新适配器配置
     *
     * @return 0 success
     */
    public int refreshAllAdapter() {

        // Only marks the config as stale; the fetch and adapter restart happen when getConfig next
        // runs.
        this.refreshPending = true;

        logger.info("Report will get configuration a moment later! ");

        return 0;
    }

    /**
     * stop all adapter<br>
     *
     * @return 0 success
     */
    public int stopAllAdapter() {

        int returnValue;

        logger.info("stop all report configuration.");

        // 停止所有的配置
        if ((returnValue = adapterMan.stopAllConfig()) < 0) {

            logger.info("finish stopping all[0] report configuration.");

            return returnValue;
        }

        logger.info("finish stopping all[" + returnValue
                + "] report configuration.");

        return returnValue;
    }

    /**
     * 定时调度去取Config Main模块的配置<br>
     * 如果refreshPending变量为false，而且配置表不为空,则不会去取配置<br>
     *
     * @return 0 success
     */
    public int getConfig() {

        // 如果刷新参数为FALSE,并且配置已经存在了就返回0，不崔配置
        if (this.refreshPending == false && this.reportConfig.size() > 0) {

            // Example: with refreshPending false and 3 config entries, this returns 0 without
            // fetching. With refreshPending false but an empty config, it fetches anyway.
            return 0;
        }

        logger.debug("Report gets config from ConfigManagement Module begin. ");

        // 进入此处代表需要去取配置信息,
        NmaMBeanProxy proxy = new NmaMBeanProxy(
                "com.lanrolin.nma.mbean:service=NmaCollectorConfigManage",null,null,null);
        // Calls getModuleConfig("REPORT") on the config-management MBean and replaces the held
        // config with the result, even when that result is null or empty.
        this.reportConfig = (Hashtable) proxy.call("getModuleConfig",new String[]{String.class.getName()}, new Object[]{"REPORT"});

        logger.debug("Report gets config from ConfigManagement Module end. "
                + "return reportConfig[" + reportConfig + "]");

        if (this.reportConfig == null) {

            logger
                    .error("Report gets config from ConfigManagement Module failed! Config is null!");

            return -1;
        }

        if (this.reportConfig.size() == 0) {

            logger
                    .info("Report gets config from ConfigManagement Module failed! Config's size is 0!");

            // An empty result keeps the flag set so the next call fetches again, yet it returns 0.
            this.refreshPending = true;

            return 0;
        }

        // The flag is cleared before the adapters restart, so adapter start failures do not
        // trigger another fetch.
        this.refreshPending = false;

        logger
                .info("Report gets config from ConfigManagement Module successfully!");

        // 停止所有的过去转发适配器
        this.stopAllAdapter();

        // 启动所有的过滤转发适配器配置
        this.startAllAdapter();

        // Returns 0 however many adapters actually started.
        return 0;
    }

    /**
     * 过滤转发模块配置发生变化的通知<br>
     *
     * @return 0
     */
    public int configChangeNotification(Hashtable notification) {

        // Notifications are ignored and 0 is returned.
        return 0;
    }

    /**
     * 往Server端写入待发送的消息队列,只是往SendMsg模块写数据<br>
     *
     * @param msgTab
     * @return 0
     */
    public int sendMsg(Hashtable msgTab) {

        // msgTab must not be null, because toString is called on it for the log.
        logger.debug("Report Server begin to sendMsg, msgTab["
                + msgTab.toString() + "]. ");

        NmaMBeanProxy proxy = new NmaMBeanProxy(
                "com.lanrolin.nma.mbean:service=NmaCollectorSendMsg",null,null,null);
        // The MBean call's result is discarded; 0 is returned in every case that gets this far.
        proxy.call("writeMsgQueue",new String[]{Hashtable.class.getName()},new Object[]{msgTab});

        logger.debug("Report Server sendMsg end. ");

        return 0;
    }

    /**
     * 启动指定的网管适配器<br>
     *
     * @param adName
     * @return 0 success else fail
     */
    public int startNms(String adName) {

        // Passes startAdapter's codes through unchanged: 0 started, 1 already running, negative on
        // failure.
        return this.adapterMan.startAdapter(adName);
    }

    /**
     * 停止指定的网管适配器<br>
     *
     * @param adName
     * @return 0 success else fail
     */
    public int stopNms(String adName) {

        // Passes stopAdapter's codes through: 0 stopped, 1 already stopped, -1 unknown, -2 failed.
        return this.adapterMan.stopAdapter(adName);
    }

    /**
     * get the report adapter man instance<br>
     *
     * @return NmaCollectorReportAdapterMan
     */
    public NmaCollectorReportAdapterMan getReportAdMan() {

        return this.adapterMan;
    }

    /**
     * get the reportConfig instance<br>
     *
     * @return Hashtable
     */
    public Hashtable getReportConfig() {

        // May be null after a fetch in getConfig that returned null.
        return this.reportConfig;
    }

}
