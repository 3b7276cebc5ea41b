/*
 * TCP client that is a NmaSocketConnection to a given remote IP and port; it sends every log call
 * from the parent to Log4j at debug level.
 */
package com.lanrolin.nma.collector.common.socket;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/**
 * TCP客户端SOCKET类
 * 
 */
public class NmaCollectorTcpClient extends NmaSocketConnection
{
    protected NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());

    /**
     * 构造方法
     * 
     * @param remoteIP 远程IP地址
     * @param remotePort 远程端口号
     */
    public NmaCollectorTcpClient(String remoteIP, int remotePort)
    {
        super(remoteIP, remotePort);
    }

    /**
     * 写日志方法，供父类方法调用；直接使用Log4j实现输出。
     */
    protected synchronized void log(int level, String msg)
    {
        // The level argument is ignored.
        log.debug(msg);
    }
}
