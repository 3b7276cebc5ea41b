package com.lanrolin.nma.collector.appinterface.queryinterface.mbean;

import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

/**
 * Management interface; configChangeNotification returns 0 or -1, and the query methods may return
 * null before the service starts.
 */
public interface NmaCollectorInterfaceQueryMBean extends ServiceMBean {

	/** 更改配置信息的处理函数
	 * @param config 指定模块的最新配置
	 * @return 0   过程成功；-1  过程失败  */
	public int		   configChangeNotification(Hashtable config);

	/** 查询/代理查询，对外主要接口
	 * 在有代理查询信息时调用MBEAN:NmaCollectorInterfaceProxy否则调用MBEAN:NmaCollectorQuery 
	 * @param operate  操作字符串
	 * @param operateInfo  操作参数信息
	 * @return Hashtable 查询的数据信息*/
	public Hashtable doQuery(String operate, Hashtable operateInfo);

	/** 操作代理接口  
	 * @param operate 操作字符串
	 * @param operateInfo 操作相关信息Hashtable
	 * @return Hashtable 
	 * */
	public Hashtable  doOperation(String operate, Hashtable operateInfo);
}
