/*
 * Exposes the event-report service as a JBoss service MBean: the container's start and stop
 * callbacks drive one NmaCollectorInterfaceEvtReportServer created with the MBean, and sendMsg and
 * configChangeNotification forward to that same server instance. Send failures are folded into a
 * result Hashtable instead of being thrown to the caller.
 */
package com.lanrolin.nma.collector.appinterface.eventreportinterface.mbean;

import com.lanrolin.nma.collector.appinterface.eventreportinterface.NmaCollectorInterfaceEvtReportServer;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

/**
 * 事件上报接口MBean对象，实现具体的接口定义方法<br>
 * 
 */
public class NmaCollectorInterfaceEvtReport extends ServiceMBeanSupport implements NmaCollectorInterfaceEvtReportMBean
{
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 2055532086416769834L;

    /**
     * 类名称（用于打印日志）
     */
    private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());
    
    /**
     * 事件上报接口服务对象
     */
    private NmaCollectorInterfaceEvtReportServer server = new NmaCollectorInterfaceEvtReportServer();
    
    /**
     * 构造函数
     */
    public NmaCollectorInterfaceEvtReport()
    {
    }
    
    /**
     * 服务启动方法,由框架接口启动
     */
    public void startService()
     {
      log.info("NmaCollectorInterfaceEvtReportMBean startService  begin.....");
      // A nonzero return means the server could not obtain its configuration; the method then logs
      // at debug level and returns early, so the finished message is never logged.
      int ret = server.start();
      if(ret  != 0)
      {
       log.debug("[EventReportInterface] get config from [Core-ConfigManagement-Module] failed!!!!");
       return ;
      }
      log.debug("[EvtReportInterface] get config from [ConfigManagement Module] successfully!!!");
      log.info("NmaCollectorInterfaceEvtReportMBean startService finshed!!!");
     }

     /**
      * 服务停止方法
      */
    public void stopService()
    {
            log.info("NmaCollectorInterfaceEvtReportMBean stopService  begin......");
        server.stop();
        log.info("NmaCollectorInterfaceEvtReportMBean stopService  finshed!!!");
    }
    


    /**
     * 发送消息（先复制消息再交给服务对象处理）
     * 
     * @param msg 消息对象
     * @return Hashtable 操作结果，异常时errorCode为-5
     */
    @Override
    public Hashtable sendMsg(Hashtable msg)
    {
       try
       {
       // The copy is made inside the try, so a failure while copying also produces the -5 result.
       msg = NmaCollectorCommonFun.copyHashtable(msg);
      return server.sendMsg(msg);
      }
		catch (Exception e) 
		{
			e.printStackTrace();
			// Failures come back as a table with errorCode "-5" and errorDescription holding the
			// exception text, so callers read errors through the same keys the interface
			// documents.
			Hashtable rel = new Hashtable();
	    	 log.debug("sendMsg Exception:"+e.toString());
	    	  rel.put("errorCode","-5");
			  rel.put("errorDescription", "sendMsg Exception:"+e.toString());
		      return rel;
		} 
     
    }
    

 
    
    /**
     * 提供更新配置通知接口，更新配置后，如果要在运行时生效，可以调用此接口，触发配置更新
     * @param config 配置内容
     * @return int 0
     */
    @Override
    public int configChangeNotification(Hashtable config)
    {
           // The server's outcome is not inspected; the caller always receives 0.
           server.configChangeNotification(config);
           return 0;
    }
    
}
