/*
 * Builds the interface rows from /proc/net/dev read through a scripted Telnet login.
 * execTelnetCmd() waits for the configured login, password and command prompts in turn and answers
 * each. It then captures everything printed up to the next command prompt, and getIfList() parses
 * that text the same way as the SSH variant. A new Telnet connection is made for each of the two
 * polls.
 */
package com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.net.telnet.TelnetClient;

public class NmaCollectorIfInfTelnetAdaptor extends NmaCollectorIfInfAdaptor
{

	public NmaCollectorIfInfTelnetAdaptor(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
	}

    
	//获取接口信息 ，Telnet编程实现
    @Override
    protected String[][] getIfList()
	{
		NmaCollectorIfInfTelnetAdaptor telnetObj = this;
    		String retStr = telnetObj.execTelnetCmd(telnetObj.cfgParam.getIp_addr(), telnetObj.cfgParam.getTelnet_port(), telnetObj.cfgParam.getUser_name(), telnetObj.cfgParam.getPassword(),
					telnetObj.cfgParam.getTelnet_login_prmt(), telnetObj.cfgParam.getTelnet_passwd_prmt(), telnetObj.cfgParam.getTelnet_cmd_prmt(),
					"/bin/cat"+" "+"/proc/net/dev");
		
		if ( retStr == null || retStr.length() <= 0 )
			return null;

		String[] rowArr = retStr.split("\r\n");
		String[][] ret = new String[rowArr.length-2][23];
		// The loop skips the two header lines and also stops before the last line, which ends with
		// the prompt that ended the capture.
		for (int i=2;i<rowArr.length-1;i++)
		{
			String[] itemArr = rowArr[i].split(":");
			if ( itemArr.length < 2 )
				continue;
			itemArr[1] = itemArr[1].trim().replaceAll("  *", " ");
			
			String[] subItemArr = itemArr[1].split(" ");
			
	    	ret[i-2][8] = "";
	    	ret[i-2][1] = "";
	    	ret[i-2][5] = "";
	    	ret[i-2][10] = subItemArr[0];
	    	ret[i-2][16] = subItemArr[8];
	    	ret[i-2][14] = subItemArr[2];
	    	ret[i-2][20] = subItemArr[10];
	    	ret[i-2][6] = "";
	    	ret[i-2][2] = itemArr[0].trim();
		}
	
		return ret;
	}
	
	
	
	/**
	 * 执行一条Telnet命令，并返回输出的文本消息
	 * @param cmd 欲执行的命令
	 * @return 返回执行命令后的输出文本消息
	 */
	private String execTelnetCmd(String host, int port, String user, String pass,
			String loginPrmtStr, String passwdPrmtStr, String cmdPrmtStr, String cmd)
	{
		// 50000 ms is both the socket read timeout and the limit on the whole exchange; 5000 ms is
		// the default timeout set before connecting.
		long cmdTimeout = 50000;

		InputStream in = null;
		OutputStreamWriter writer = null;
		
		String strResult = null; //命令执行后的结果输出

		TelnetClient telnet = new TelnetClient();
		telnet.setDefaultTimeout(5000);
		try
		{
			telnet.connect(host, port);  
			
			   // 获得telnet的输出流，这个输出流是向设备写数据的，即把telnet设备的输入作为
			   // 我们的输入，向设备中写数据，也就是远程登陆。
			   //输入流指向telnet的输出，即向使用telnet登陆后,telnet命令的输出数据
			in = telnet.getInputStream();
			
			//设置读取数据的超时时间
			telnet.setSoTimeout((int)cmdTimeout);
			//获得设置向telnet写数据的输出流(指向telnet的输入)
			writer = new OutputStreamWriter(telnet.getOutputStream());
			
			// Step 1 waits for the login prompt, step 2 for the password prompt, step 3 for the
			// first command prompt, and step 4 for the prompt after the command output.
			int cmdStep = 1;
			long startMillisec = System.currentTimeMillis();
			
			mainloop: while ( true )
			{
				if ( (System.currentTimeMillis() -  startMillisec) >= cmdTimeout )
				{
					break mainloop;
				}

				//拼串
				StringBuffer readStrBuffer = new StringBuffer();
				boolean cmdOK = false;
				subBufferLoop: while ( true )
				{
					if ( (System.currentTimeMillis() -  startMillisec) >= cmdTimeout )
					{
						readStrBuffer.delete(0, readStrBuffer.length());
						break subBufferLoop;
					}

					int[] ch = new int[1];
					// Reads one byte at a time and turns each byte into one char code point, so
					// multi-byte characters are not decoded.
					ch[0] = in.read();
					//存放读到的字节
					if ( ch[0] == -1 )
					{
						log.debug("reader.read()==-1");
						break mainloop;
					}
					String st = new String(ch, 0, 1);
					//在单独的'\n'前补'\r'
					if ( readStrBuffer.length() > 0 && st.charAt(0) == '\n' )
					{
						if ( readStrBuffer.charAt(readStrBuffer.length()-1) != '\r' )
							readStrBuffer.append("\r");
					}
					//拼串
					readStrBuffer.append(st);
					
					if ( cmdStep == 1 && readStrBuffer.indexOf(loginPrmtStr) >= 0 )
					{
						break;
					}
					else if ( cmdStep == 2 && readStrBuffer.indexOf(passwdPrmtStr) >= 0 )
					{
						break;
					}
					else if ( cmdStep >= 3 && readStrBuffer.indexOf(cmdPrmtStr) >= 0 )
					{
						cmdOK = true;
						break;
					}
					else if ( cmdStep >= 3 && readStrBuffer.indexOf("Login incorrect")  >= 0
								)
					{
						break;
					}
				}
 
				// Step 3 sends the command only after the shell prompt appears. Step 4 returns the
				// text between sending it and the next prompt, including any echo of the command.
				if ( cmdStep == 1 )
					writer.write(user+"\r\n");
				else if ( cmdStep == 2 )
					writer.write(pass+"\r\n");
				else if ( cmdStep == 3 && cmdOK == true )
				{
					writer.write(cmd+"\r\n");
					
				}
				//CMD failed
				else if ( cmdStep == 3 && cmdOK == false )
				{
					strResult = null;
					readStrBuffer.delete(0, readStrBuffer.length());
					break mainloop;
				}
				else if ( cmdStep == 4 && cmdOK == true )
				{
					strResult = readStrBuffer.toString();
					break mainloop;
				}
				writer.flush();
				
				cmdStep ++;
				// The buffer is cleared for each step, so the result holds only what came after
				// the command.
				readStrBuffer.delete(0, readStrBuffer.length());
			}
		}
		catch (IOException ex)
		{
			// A read timeout arrives as an IOException and yields null, the same as a refused
			// connection.
			log.debug("getCmdResultData() Exception:"+ex.getMessage());
			strResult = null;
		}
		finally
		{
			// Failures while closing the streams or disconnecting are ignored.
			try {
				if ( in != null )
					in.close();
			} catch (IOException ex) {}
			try {
				if ( writer != null )
					writer.close();
			} catch (IOException ex) {}

			try {
				//断开telnet
				telnet.disconnect();
			} catch (IOException ex) {}
			catch (Exception ex) {}
		}

		return strResult;
	}

	
	/**
	 * Standalone entry that runs execTelnetCmd once with fixed values and prints the output.
	 */
	public static void main(String[] args)
	{
		NmaCollectorIfInfTelnetAdaptor so = new NmaCollectorIfInfTelnetAdaptor(new NmaCollectorMonitorCfg());
		
		String retStr = so.execTelnetCmd("203.0.113.251", 23, "demo_user", "<password>",
				"login:", ":", "$",
				"/bin/cat /proc/net/dev");
		
		System.out.println(retStr + "-------------------");
	}

}
