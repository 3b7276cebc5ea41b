/*
 * Opens a password-authenticated SSH connection to one host and runs shell commands over it,
 * returning each command's standard output as text. Callers construct it with the target and
 * credentials, call open(), then call execCmd() as often as needed, then call close(). execCmd()
 * returns null until open() has succeeded. The Connection field is shared by open(), execCmd() and
 * close(), and it stays connected between commands.
 */
package com.lanrolin.nma.collector.adapter.imon.device.software;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** 
 * 本数据采集模块实现SSH(Secure Shell)协议。
 */
public class NmaCollectorSoftwareSshDO
{
	private String host = ""; //连接SSH的目标主机
	private int    port = 0; //连接SSH的目标端口
    private String userName = ""; //用于登录SSH的用户名
    private String password = ""; //用于登录SSH的密码

    /**
     * Set by open() and cleared by close(); it holds the last open() result, not whether the
     * socket is still alive.
     */
    private boolean opened = false; //本对象是否已经连接成功
    
    private Connection connection = null;
	

    public NmaCollectorSoftwareSshDO(String strHost, int nPort, String strUserName, String strPassword)
    {
    		host = strHost;
    		port = nPort;
            userName = strUserName;
            password = strPassword;
    }

    /**
     * 连接并登录SSH。
     * 注意：本对象一经连接上目标主机，就一直保持着该TCP连接。请在使用结束后调用close()释放。
     * @return 是否连接并登录成功
     */
    public boolean open()
    {
	    	boolean bResult = false;
	    	
	    	// A non-null Connection from connect() means both the TCP connect and the password
	    	// login succeeded.
	    	if ( connect() != null )
	    	{
	    		bResult = true;
	    		opened = true;
	    	}
	    	else
	    	{
	    		bResult = false;
	    		opened = false;
	    	}
	    	return bResult;
    }
    
    /**
     * 释放本对象占用的资源
     */
    public void close()
    {
    		// If open() failed, connect() has already set the connection to null, so only the flag
    		// needs resetting.
    		if ( connection != null )
    		{
    			connection.close();
    		}
    		opened = false;
    }

    /**
     * 利用 ethz.ssh2 包实现远程登录连接。
     * @return  返回 用于连接的Connection对象
     */
    private Connection connect()
	{
		// An empty host, or a port of zero or less, returns null before any network call, and
		// open() reports that as failure.
		if ( host == null || host.length() == 0 )
			return null;
		if ( this.port <= 0 )
			return null;
		
        boolean isAuthed = false;
        
        connection = new Connection(host, port);
        try {
            // The host key is checked by the verifier from NmaCollectorCommonFun before login. An
            // IOException here or during authentication goes to the catch below.
            connection.connect(NmaCollectorCommonFun.knownHostsVerifier());
            isAuthed = connection.authenticateWithPassword(userName, password);
            // A rejected password closes the socket and returns null, so the field does not keep a
            // connection that is open but not logged in.
            if ( !isAuthed )
            {
            		connection.close();
            		connection = null;
            }
        }
		catch (IOException ex)
		{
            connection.close();
            connection = null;
		}
        
        return connection;
	}
    
    

    /**
     * 执行一条命令，并返回输出的文本消息
     * @param cmd 欲执行的命令
     * @return 返回执行命令后的输出文本消息
     */
    public String execCmd(String cmd)
    {
    		// The default timeout is 50000 ms.
    		return execCmd(cmd, 50000);
    }
    public String execCmd(String cmd, long timeout)
    {
    		if ( !isConnected() )
    			return null;
    		
    		StringBuffer readData = new StringBuffer("");
    		
    		Session session = null;
    		try
    		{
	    	    session = connection.openSession(); // open a new session for this
	    	                                            // connection
	    	    session.execCommand(cmd); // execute a command on the remote machine.
	    	
	    	    BufferedReader reader = new BufferedReader(
	    	    											new InputStreamReader(
	    	    					    										new StreamGobbler(session.getStdout())
	    	    					    										)
	    	    										);
	    	    // The timeout is checked only between lines, so a readLine() that blocks on a
	    	    // silent command can run past it.
	    	    long startMillisec = System.currentTimeMillis();
	    	    while ( true )
	    	    {
	    	    		if ( (System.currentTimeMillis() - startMillisec) >= timeout )
	    	    			break;
	    	    		
	    	    		String line = reader.readLine();
	    	    		if ( line == null )
	    	    			break;
	    	    		// Each line gets "\r\n" whatever the remote line ending was, and callers
	    	    		// split the result on it. For example, output lines "a" and "b" give
	    	    		// "a\r\nb\r\n".
	    	    		readData.append(line+"\r\n");
	    	    }
	
        }
        catch (IOException ex)
        {
	        // On failure the output read so far is returned rather than null, so a partial result
	        // looks like a short success.
	        if ( session != null )
	        	session.close();
	        return readData.toString();
        }
	    catch (Throwable ex)
	    {
		    if ( session != null )
		    	session.close();
		    return readData.toString();
        }
        
        if ( session != null )
        	session.close();
        
		return readData.toString();
    }

	public static void main(String[] args)
	{
	}

	
	public boolean isConnected()
	{
    	return opened;
    }

}
