/*
 * Reports whether a TCP port on a host accepts a connection and how long connecting takes, using
 * one NmaSocketConnectionSession fixed at construction. openSession and closeSession do nothing,
 * because each getResult call connects and closes on its own; the request hashtable is ignored.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.socket.NmaSocketConnectionSession;

import java.util.Hashtable;

/**
 * 用于获取网络服务的通断情况，即telnet了指定ip的指定端口，并返回连接是否成功，
 * 及响应时间.
 *
 */
public class NmaCollectorNetServiceDO implements NmaCollectorBaseDO
{
	private NmaSocketConnectionSession socketSession = null;
	
	/**
	 * 初始化被监控目标ip地址和指定监控服务端口.
	 * @param ip ip地址
	 * @param port 监控服务端口
	 */
	public NmaCollectorNetServiceDO(String ip,int port)
	{
		socketSession = new NmaSocketConnectionSession();
		socketSession.setRemoteIp(ip);
		socketSession.setRemotePort(port);
	}
	
	/**
	 * 打开会话.
	 */
	public boolean openSession() 
	{
		return true;
	}
	/**
	 * 关闭会话.
	 */
	public int closeSession() 
	{
		return 0;
	}
	
	/**
	 * 获取监控服务情况. 在Hashtable中的key，value定义如下当 <p>
	 * key="interval",value=服务响应所花的时间<p>
	 * key="status",value=服务状态(OK：连接服务成功；FAIL：连接服务失败)<p>
	 * 
	 * @param requestHash
	 * @return 存储监控结果的hashtable
	 */
	public Hashtable getResult(Hashtable requestHash) 
	{
		return checkConnection();
	}
	
	/**
	 * 检查给定的ip和端口的网络服务是否正常，并取得连接所花的时间；
	 * 如果连接失败，则设置状态为FAIL.
	 * @return 存储监控结果的hashtable
	 */
	private Hashtable checkConnection()
	{
		// Only connection() is timed; the 100 ms pause before close comes after end, so it never
		// adds to interval.
		long begin = System.currentTimeMillis();
		int result = socketSession.connection();
		long end = System.currentTimeMillis();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		socketSession.close();
		String interval = (end - begin) +"";
		String status = "FAIL";
		// 2: connection established
		if(result == 2)
		{
			status = "OK";
		}
		// Both values are strings, e.g. interval 15 with status FAIL for any result other than 2.
		Hashtable resultHash = new Hashtable();
		resultHash.put("interval", interval);
		resultHash.put("status", status);
		return resultHash;
	}
	
	public static void main(String[] args)
	{
		NmaCollectorNetServiceDO ss = new NmaCollectorNetServiceDO("172.16.28.177",7610);
		Hashtable hashTb = ss.checkConnection();
		System.out.println(hashTb);
	}
}
