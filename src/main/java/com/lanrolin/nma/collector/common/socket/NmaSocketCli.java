/*
 * Client-side holder of connection settings that drives a NmaSocketConnectionSession. connect
 * creates the session by reflection from connectClassName the first time, copies every setting
 * into it, and opens it. Later calls reuse that same session. reConnect, autoConnection,
 * sendToConn, receive, executeOpt and disconnect delegate to it and report -1 (a returnCode
 * property for executeOpt) when no session exists. Setters only change the fields; new values
 * reach the session at the next connect. Most methods are synchronized on the instance.
 */
package com.lanrolin.nma.collector.common.socket;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Map;
import java.util.Properties;

/**
 * Socket客户端类
 * 
 */
public class NmaSocketCli
{
    private NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());

    /**
     * Passed to the session's init as its name on each connect.
     */
    private String name = null;

    /**
     * Only stored and returned; it is never handed to the session.
     */
    private String id = null;

    /**
     * Copied to the session as its remote IP on connect; an empty string is passed if never set.
     */
    private String ip = "";

    private int port = 0;

    private String registerString = null;

    private String registerOkString = null;

    private String registerFailString = null;

    private String heartBeatString = null;

    private String heartBeatOkString = null;

    private int heartBeatTime = 0;

    private int maxTimeOfNoMsg = 0;

    /**
     * Must name a class castable to NmaSocketConnectionSession with an accessible no-argument
     * constructor. A cast failure is not caught and propagates from connect.
     */
    private String connectClassName = "com.lanrolin.nma.collector.common.socket.NmaSocketConnectionSession";

    /**
     * Only a flag. disconnect clears it, and no method here reconnects on its own because of it.
     */
    private boolean autoConnect = false;

    /**
     * Stored and returned only; no method here waits on it.
     */
    private long reconnectInterval = 5000;

    /**
     * Created lazily by connect or supplied by setConnectionSession; null until then.
     */
    private NmaSocketConnectionSession connectionSession = null;

    /**
     * Handed to the session on every connect.
     */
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
     * 设置BO对象，提供给应用使用
     * 
     * @param bo BO对象
     */
    public void setBo(Object bo)
    {
        this.bo = bo;
    }

    /**
     * 发起连接
     * 
     * @return 0 、启动正常；-1、实例化异常；-2、非法访问异常；-3、找不到类异常。
     */
    public synchronized int connect()
    {
        // The session is created only once; a second connect reuses it, reapplies the current
        // settings and opens it again.
        if (connectionSession == null)
        {
            try
            {
                if (connectionSession == null)
                {
                    // Each reflection failure is printed and mapped to its own code: instantiation
                    // -1, access -2, missing class -3.
                    connectionSession = (NmaSocketConnectionSession) Class.forName(connectClassName).newInstance();
                }
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                return -1;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return -2;
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                return -3;
            }
        }
        // 初始化连接参数
        prepareForInit(connectionSession);

        connectionSession.setBo(bo);
        // A null SocketChannel is passed, so init sets the session's socket to null.
        connectionSession.init(name, null);
        connectionSession.setRemoteIp(ip);
        connectionSession.setRemotePort(port);
        connectionSession.setRegisterString(registerString);
        connectionSession.setRegisterOkString(registerOkString);
        connectionSession.setRegisterFailString(registerFailString);
        connectionSession.setHeartBeatString(heartBeatString);
        connectionSession.setHeartBeatOkString(heartBeatOkString);
        connectionSession.setHeartBeatTime(heartBeatTime);
        connectionSession.setMaxTimeOfNoMsg(maxTimeOfNoMsg);

        // The session's result is returned unchanged.
        int ret = connectionSession.connection();

        return ret;
    }

    /**
     * 初始化连接参数
     * 
     * @param connection 连接SESSION
     */
    protected void prepareForInit(NmaSocketConnectionSession connection)
    {
    }

    /**
     * 重新连接
     * 
     * @return 0 、正常；其他值、异常。
     */
    public synchronized int reConnect()
    {
        // -1 means connect has never created a session.
        if (connectionSession == null)
        {
            return -1;
        }

        int ret = 0;
        // The session is stopped first; a negative stop result is returned without attempting
        // connection.
        ret = connectionSession.stop();

        if (ret < 0)
        {
            return ret;
        }

        // Reopens with the settings last copied by connect; setters called since then are not
        // applied.
        ret = connectionSession.connection();

        return ret;
    }

    /**
     * 判断其是否可以重新连接
     * 
     * @return 0 、正常；其他值、异常。
     */
    public synchronized int autoConnection()
    {

        if (connectionSession == null)
        {
            return -1;
        }
        // Only a session state of 0 leads to a reconnect; any other state returns 10 and leaves
        // the connection as it is.
        if (connectionSession.getState() != 0)
        {
            return 10;
        }

        return reConnect();
    }

    /**
     * 提交一串字符到客户端执行
     * 
     * @param os OpertationSpecialDefine 字节缓存
     * @param identifier 命令标识
     * @return Properties 执行定义
     */
    protected Map executeOpt(byte[] os, int identifier)
    {
        // With a session, its map is returned directly; this Properties is only filled and
        // returned when there is none.
        Properties opdef = new Properties();
        if (connectionSession != null)
        {
            return connectionSession.executeOpt(os, identifier);
        }
        else
        {
            opdef.setProperty("returnCode", "-1");
            opdef.setProperty("error", "连接不存在");
        }
        return opdef;
    }

    /**
     * 发送一串字符到远端
     * 
     * @param content 字节缓存
     * @return 0、正常处理；其他、异常
     */
    public synchronized int sendToConn(byte[] content)
    {
        if (connectionSession != null)
        {
            return connectionSession.sendMsg(content);
        }
        return -1;
    }

    /**
     * 从远端读取字符串
     * 
     * @param vectLetter 要读取的字符串
     * @param aOrigin 分隔符号
     * @param aEndFlag 结束标记
     * @param aWaitTime 最大等待时间
     * @param interval 间隔
     * @return 0、正常处理；其他、异常
     */
    public synchronized int receive(StringBuffer vectLetter, String aOrigin, String aEndFlag, int aWaitTime, int interval)
    {
        // The parameters are logged at debug level before delegating.
        log.debug("receive(" + aOrigin + "," + aEndFlag + "," + aWaitTime + "," + interval + ")");
        if (connectionSession != null)
        {
            // The result and whatever the session writes into vectLetter come straight from the
            // session.
            return connectionSession.receive(vectLetter, aOrigin, aEndFlag, aWaitTime, interval);
        }
        return -1;
    }

    /**
     * 获取连接类名
     * 
     * @return String 连接类名
     */
    public synchronized String getConnectClassName()
    {
        return connectClassName;
    }

    /**
     * 获取端口
     * 
     * @return int 端口号
     */
    public synchronized int getPort()
    {
        return port;
    }

    /**
     * 设置连接类名
     * 
     * @param connectClassName 连接类名
     */
    public synchronized void setConnectClassName(String connectClassName)
    {
        this.connectClassName = connectClassName;
    }

    /**
     * 设置端口
     * 
     * @param port 端口号
     */
    public synchronized void setPort(int port)
    {
        // Like the other setters, this takes effect only at the next connect, which copies all
        // fields into the session.
        this.port = port;
    }

    /**
     * 设置心跳应答
     * 
     * @param heartBeatOkString 心跳应答
     */
    public synchronized void setHeartBeatOkString(String heartBeatOkString)
    {
        this.heartBeatOkString = heartBeatOkString;
    }

    /**
     * 设置心跳
     * 
     * @param heartBeatString 心跳
     */
    public synchronized void setHeartBeatString(String heartBeatString)
    {
        this.heartBeatString = heartBeatString;
    }

    /**
     * 设置心跳时间
     * 
     * @param heartBeatTime 心跳时间
     */
    public synchronized void setHeartBeatTime(int heartBeatTime)
    {
        this.heartBeatTime = heartBeatTime;
    }

    /**
     * 设置最大无消息时间
     * 
     * @param maxTimeOfNoMsg 最大无消息时间
     */
    public synchronized void setMaxTimeOfNoMsg(int maxTimeOfNoMsg)
    {
        this.maxTimeOfNoMsg = maxTimeOfNoMsg;
    }

    /**
     * 设置连接注册应答
     * 
     * @param registerFailString 连接注册应答
     */
    public synchronized void setRegisterFailString(String registerFailString)
    {
        this.registerFailString = registerFailString;
    }

    /**
     * 设置连接注册应答
     * 
     * @param registerOkString 连接注册应答
     */
    public synchronized void setRegisterOkString(String registerOkString)
    {
        this.registerOkString = registerOkString;
    }

    /**
     * 设置连接注册
     * 
     * @param registerString 连接注册
     */
    public synchronized void setRegisterString(String registerString)
    {
        this.registerString = registerString;
    }

    /**
     * 获取心跳应答
     * 
     * @return String 心跳应答
     */
    public synchronized String getHeartBeatOkString()
    {
        return heartBeatOkString;
    }

    /**
     * 获取心跳
     * 
     * @return String 心跳
     */
    public synchronized String getHeartBeatString()
    {
        return heartBeatString;
    }

    /**
     * 获取心跳时间
     * 
     * @return int 心跳时间
     */
    public synchronized int getHeartBeatTime()
    {
        return heartBeatTime;
    }

    /**
     * 获取最大无消息时间
     * 
     * @return int 最大无消息时间
     */
    public synchronized int getMaxTimeOfNoMsg()
    {
        return maxTimeOfNoMsg;
    }

    /**
     * 获取连接注册应答
     * 
     * @return String 连接注册应答
     */
    public synchronized String getRegisterFailString()
    {
        return registerFailString;
    }

    /**
     * 获取连接注册应答
     * 
     * @return String 连接注册应答
     */
    public synchronized String getRegisterOkString()
    {
        return registerOkString;
    }

    /**
     * 获取连接注册
     * 
     * @return String 连接注册
     */
    public synchronized String getRegisterString()
    {
        return registerString;
    }

    /**
     * 获取名称
     * 
     * @return String 名称
     */
    public synchronized String getName()
    {
        return name;
    }

    /**
     * 设置名称
     * 
     * @param name 名称
     */
    public synchronized void setName(String name)
    {
        this.name = name;
    }

    /**
     * 关闭连接
     * 
     * @return 0 、正常处理；其他、异常
     */
    public synchronized int disconnect()
    {
        if (connectionSession == null)
        {
            return -1;
        }

        // The session object is kept after stopping, so a later connect or reConnect reuses it.
        int ret = connectionSession.stop();
        if (autoConnect)
        {
            // Clearing the flag makes isAutoConnect report false after an explicit disconnect.
            autoConnect = false;
        }
        return ret;
    }

    /**
     * 获取连接SESSON
     * 
     * @return NmaSocketConnectionSession 连接SESSON
     */
    public synchronized NmaSocketConnectionSession getConnectionSession()
    {
        return connectionSession;
    }

    /**
     * 获取ID
     * 
     * @return String ID
     */
    public synchronized String getID()
    {
        return id;
    }

    /**
     * 获取IP
     * 
     * @return String IP
     */
    public synchronized String getIP()
    {
        return ip;
    }

    /**
     * 获取重新连接的间隔时间
     * 
     * @return long 重新连接的间隔时间
     */
    public synchronized long getReconnectInterval()
    {
        return reconnectInterval;
    }

    /**
     * 判断是否是自动连接
     * 
     * @return boolean 自动连接
     */
    public synchronized boolean isAutoConnect()
    {
        return autoConnect;
    }

    /**
     * 设置自动连接
     * 
     * @param autoConnect 自动连接
     */
    public synchronized void setAutoConnect(boolean autoConnect)
    {
        this.autoConnect = autoConnect;
    }

    /**
     * 设置连接SESSION
     * 
     * @param connectionSession 连接SESSION
     */
    public synchronized void setConnectionSession(NmaSocketConnectionSession connectionSession)
    {
        // A session set here is configured by the next connect instead of a reflected one. Setting
        // null makes delegating methods return -1 until connect creates a new one.
        this.connectionSession = connectionSession;
    }

    /**
     * 设置ID
     * 
     * @param id ID
     */
    public void setID(String id)
    {
        this.id = id;
    }

    /**
     * 设置IP
     * 
     * @param ip IP
     */
    public synchronized void setIP(String ip)
    {
        this.ip = ip;
    }

    /**
     * 设置重新连接间隔时间
     * 
     * @param reconnectInterval 重新连接间隔时间
     */
    public synchronized void setReconnectInterval(long reconnectInterval)
    {
        this.reconnectInterval = reconnectInterval;
    }

}
