package com.lanrolin.nma.collector.core.configManage.mbean;

import java.io.Serializable;
import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

/**
 * 类功能描述：配置管理 接口类
 */
public interface NmaCollectorConfigManageMBean 
	extends Serializable,
	ServiceMBean {
	
	
	
	/**
     * 功能：通过模块名称获取模块配置
     * @param moduleName String 模块名称
     * @return Hashtable 配置信息
     *
     * 
     */
    public Hashtable getModuleConfig(String moduleName);
    
    
    
    /**
     * 功能：增加采集任务
     * @param taskParams Hashtable 配置信息
     * @return Hashtable 返回结果
     *
     * 
     */
    public Hashtable addTask(Hashtable taskParams);
    
    
    
    /**
     * 功能：修改采集任务
     * @param taskParams Hashtable 配置信息
     * @return Hashtable 返回结果
     *
     * 
     */
    public Hashtable editTask(Hashtable taskParams);
    
    
    
    /**
     * 功能：删除采集任务
     * @param taskParams Hashtable 配置信息
     * @return Hashtable 返回结果
     *
     * 
     */
    public Hashtable delTask(Hashtable taskParams);

	/**
     * 功能：获得采集任务
     * @param taskParams Hashtable 配置信息
     * @return Hashtable 返回结果
     *
     * 
     */
    public Hashtable getTask(Hashtable taskParams);
    
    
    
    /**
     * 功能：刷新模块配置
     * @param moduleName String 模块名称
     * @return String 返回结果
     *
     * 
     */
    public String flushModuleConfig(String moduleName);

       
    

    /**
     * 功能：获得配置文件存放的根路径
     * @return String 返回结果
     *
     * 
     */
    public String getConfigRootPath();
    
    /**
     * 功能：设置配置文件存放的路径
     * @param configRootPath String 路径
     *
     * 
     */
    public void setConfigRootPath(String configRootPath);
    
    /**
     * These operations are declared for management clients, but the current implementation returns
     * null from each of them.
     */
    public Hashtable qryAdapterState(Hashtable taskParams);
    public Hashtable startAdapter(Hashtable taskParams);
    public Hashtable stopAdapter(Hashtable taskParams);
    
    public Hashtable stopTask(Hashtable taskParams);
    public Hashtable startTask(Hashtable taskParams);
    /**
     * Callers of this method reach the server without any logging of the parameters.
     */
    public Hashtable reLoadTaskNotification(Hashtable taskParams);  
}
