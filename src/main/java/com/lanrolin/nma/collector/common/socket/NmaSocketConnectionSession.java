package com.lanrolin.nma.collector.common.socket;

import java.nio.channels.SocketChannel;

/**
 * Socket连接SESSION类
 * 
 */
public class NmaSocketConnectionSession extends NmaSocketConnection
{
    private Object bo = null;

    /**
     * 获取BO对象
     * 
     * @return BO对象
     */
    public Object getBo()
    {
        return bo;
    }

    /**
     * 设置BO对象，供应用使用
     * 
     * @param bo BO对象
     */
    public void setBo(Object bo)
    {
        this.bo = bo;
    }

    /**
     * 初始化方法，设置名字和SocketChannel
     * 
     * @param aName 名字唯一标识
     * @param aSocket SocketChannel
     * @return 0、正常
     */
    public synchronized int init(String aName, SocketChannel aSocket)
    {
        this.setName(aName);
        this.socket = aSocket;
        return 0;
    }

    /**
     * 关闭另外一个连接，此实现不做处理
     * 
     * @return -1
     */
    protected synchronized int closeOtherConn(String aName)
    {
        return -1;
    }
}
