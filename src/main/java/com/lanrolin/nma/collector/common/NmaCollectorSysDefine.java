/*
 * Holds shared constants: the JMX object names of the collector's core and interface services,
 * short interface names, operating system tags, collection protocol names, a reserved protocol
 * number and a command parameter marker.
 */
package com.lanrolin.nma.collector.common;

/**
 * <p>Title: NMA项目系统定义</p>
 * <p>Description: 用于定义系统相关的一些常量等信息</p>
 * 
 */
public class NmaCollectorSysDefine 
{
	/**
	 * msp系统相关服务
	 */
    public static final String CORE_POLLING_SVRNAME              = "com.lanrolin.nma.mbean:service=NmaCollectorPolling";           //轮询服务
    /**
     * NmaMBeanProxy passes each domain:key=value entry here to new ObjectName, so every entry must
     * stay a valid JMX object name; the thread test calls CORE_POLLING_SVRNAME.
     */
    public static final String CORE_CONFIGMANAGE_SVRNAME         = "com.lanrolin.nma.mbean:service=NmaCollectorConfigManage";      //配置定义管理服务
    public static final String CORE_QUERY_SVRNAME                = "com.lanrolin.nma.mbean:service=NmaCollectorQuery";             //直接查询服务
    public static final String CORE_REPORT_SVRNAME               = "com.lanrolin.nma.mbean:service=NmaCollectorReport";            //主动上报服务
    public static final String CORE_SENDMSG_SVRNAME              = "com.lanrolin.nma.mbean:service=NmaCollectorSendMsg";            //sendMsg服务
    
    /**
     * msp接口服务
     */
    public static final String INTERFACE_CONFIGMANAGE_SVRNAME    = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage";	      //配置定义管理接口服务
    /**
     * The interface services share the same domain as the core services and differ only in the
     * service key value.
     */
    public static final String INTERFACE_QUERY_SVRNAME           = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery";               //直接查询接口服务
    public static final String INTERFACE_REPORT_SVRNAME          = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceEvtReport";           //主动上报接口服务
    
    
    /**
     * msp接口名相关
     */
    public static final String INTERFACE_REPORT                  = "REPORTINTERFACE";          //上报接口服务名
    /**
     * These short names have no domain or key properties, so they are not JMX object names and
     * cannot be passed as the mbean argument of NmaMBeanProxy.
     */
    public static final String INTERFACE_CONFIGMANAGE            = "CONFIGMANAGEINTERFACE";    //配置管理接口服务名
    public static final String INTERFACE_QUERY                   = "QUERYINTERFACE";           //直接查询接口服务名
    public static final String INTERFACE_ADAPTER_CONFIGMANAGE_SVRNAME   = "INTERFACE_ADAPTER_CONFIGMANAGE";   //接口适配器配置管理服务
    public static final String INTERFACE_PROXY                   = "PROXYINTERFACE";           //代理接口服务名
    public static final String INTERFACE_PROXY_SVRNAME           = "com.lanrolin.nma.mbean:service=NmaCollectorInterfaceProxy";     //代理接口服务
    
    
    /**
     * 操作系统相关
     */
    public static final String OS_WIN            = "WINDOWS";
    /**
     * Windows carries a family tag plus separate per-release tags, and each is a distinct string,
     * so matching OS_WIN does not also match a release tag.
     */
    public static final String OS_WIN_2000       = "WIN2000";
    public static final String OS_WIN_XP         = "WINXP";
    public static final String OS_WIN_2003       = "WIN2003";
    public static final String OS_WIN_VISTA      = "VISTA";
    
    /**
     * The non-Windows platforms have one tag each, with no per-release values.
     */
    public static final String OS_LINUX          = "LINUX";
    public static final String OS_HP             = "HP";
    public static final String OS_SUN            = "SUN";
    
    /**
     * 以下成员定义了系统支持的采集协议
     */
    public static final String SNMP              = "SNMP";
    public static final String SSH               = "SSH";
    /**
     * Values compare as plain strings, so case matters: Telnet is mixed case while the other
     * protocol names are upper case.
     */
    public static final String TELNET            = "Telnet";
    public static final String WMI               = "WMI";
    public static final String JDBC              = "JDBC";
    public static final String SOAP              = "SOAP";
    
    /**
     * 以下成员定义了系统预留的采集协议
     */
    public static final int    PROTOCOL_NMA      = 2;
    
    /**
     * 预留命令属性定义
     */
    public static final String CMD_PARAM_FLAG    = "$$";
}
