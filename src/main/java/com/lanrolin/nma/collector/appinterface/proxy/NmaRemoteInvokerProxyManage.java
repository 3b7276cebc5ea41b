/*
 * Resolves every incoming remote invocation to one NmaCollectorInterfaceProxyServer, which that
 * server's startService passes in when it builds the session manager and invocation handler.
 */
package com.lanrolin.nma.collector.appinterface.proxy;

import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.IRtsRemoteInvokerProxy;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.IRtsRemoteInvokerProxyManage;
import com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver.RtsRemoteInvokerSessionManage;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

import org.jboss.remoting.InvocationRequest;

/**
 * 远程接口处理代理管理类
 *
 */
public class NmaRemoteInvokerProxyManage implements IRtsRemoteInvokerProxyManage
{
    /**
     * 类名称（用于打印日志）
     */
    private NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());
    
    /**
     * 远程调用处理类，监听接收到的报文返回处理结果
     */
    private NmaCollectorInterfaceProxyServer proxyServer = null;
    
    
    /**
     * 构造方法
     * 
     * @param manage 会话管理类（未使用）
     * @param server 远程调用处理类
     */
	public NmaRemoteInvokerProxyManage(RtsRemoteInvokerSessionManage manage, NmaCollectorInterfaceProxyServer server)
    {
		// The session manager argument is not kept; only the server is stored.
		proxyServer = server;
    }
	
    /**
     * 获取实际处理类，调用信息为空时返回null
     * 
     * @param msg 调用信息对象
     * @param timeout 是否超时
     * @return 实际处理类
     */
    @Override
    public IRtsRemoteInvokerProxy getBusinessProxy(InvocationRequest msg, boolean timeout)
    {
        log.debug("getBusinessProxy begin...");
        // The payload must be a Hashtable; any non-null one gets the same server regardless of its
        // content or the timeout flag, and a null payload gets null.
        Hashtable hash = (Hashtable)msg.getRequestPayload();
        if (hash == null)
        {
            return null;
        }
		return proxyServer;
    }
}
