/*
 * Collects a device's route table by running netstat over telnet and publishes the parsed lines as
 * REC-numbered records in msg. doWatch drives NmaCollectorCliDO with the configured port,
 * credentials and prompts, then parses the reply the same way as the SSH route adapter.
 * execTelnetCommand is a separate prompt-driven telnet exchange, and only main calls it.
 */
package com.lanrolin.nma.collector.adapter.imon.device.devroute;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.net.telnet.TelnetClient;

public class NmaCollectorDevRouteTelnetAdapter extends NmaCollectorAdaptorBase {
	
	public NmaCollectorDevRouteTelnetAdapter(NmaCollectorMonitorCfg cfg){
		super(cfg);
	}
	
	protected void doWatch(){
		final String CMD = "/bin/netstat -route ";
		
		// 创建telnet client
		NmaCollectorCliDO cli= new NmaCollectorCliDO(this.cfgParam.getIp_addr(),
														cfgParam.getTelnet_port(),
														cfgParam.getUser_name(),
														cfgParam.getPassword(),
														cfgParam.getTelnet_login_prmt(),
														cfgParam.getTelnet_passwd_prmt(),
														cfgParam.getTelnet_cmd_prmt(),
														NmaCollectorCliDO.TELNET);
		Hashtable routes = new Hashtable();
		// If openSession fails, no command is sent and rsp stays null, which ends in the timeout
		// DESCRIBE. closeSession runs either way.
		String rsp = cli.openSession() ? cli.getCmdResultData(CMD) : null;
		cli.closeSession();
		if(rsp != null && rsp.length() >0){
		    String[] rows = rsp.split("\r\n");
		    int n = 1;
		    for(int i=2;i<rows.length;i++){
		    	rows[i] = rows[i].replaceAll("  *", " ");
		    	String[] fields = rows[i].split(" ");
		    	if(fields.length >= 3){
		    		Hashtable rec = new Hashtable();
		    		rec.put("VAL1", "");
		    		rec.put("VAL2", fields[0]);
		    		rec.put("VAL3", fields[1]);
		    		rec.put("VAL4", fields[2]);
		    		
		    		routes.put("REC"+n, rec);
		    		n++;
		    	}
			}
		}
		
		if(routes.size() <= 0){
			this.log.debug("query device route("+this.cfgParam.getIp_addr()+") failed!");
			this.value.put("DESCRIBE", "The TELNET request might have timed out");
			return ;
		}
		int i=1;
		for (Iterator iter = routes.keySet().iterator(); iter.hasNext();) {
			String key = iter.next().toString();
			Hashtable rec = (Hashtable)routes.get(key);
			this.msg.put("REC"+i, rec);
			i++;
		}
		this.value.put("STATE", "IS");
	}
	
	/**
	 * Runs four steps: wait for the login prompt and send userName, wait for the password prompt
	 * and send password, wait for the command prompt and send command, then wait for the prompt
	 * again and return that step's text. Returns null on "Login incorrect", on an I/O error, at
	 * end of stream, or when time runs out.
	 */
	private String execTelnetCommand(String host, int port, String userName, String password, String loginPrompt, 
										String passwordPrompt, String cmdPrompt, String command){
		String loginPrmt = loginPrompt;
		String passwdPrmt = passwordPrompt;
		String cmdPrmt = cmdPrompt;
		String talnetRtnStr = null;

    	// 连接设备
    	TelnetClient telnet = new TelnetClient();
    	// This 5000 ms is used when the socket opens. Reads then use the 50000 ms socket timeout,
    	// and a read that runs past it throws an IOException, so the method returns null.
    	telnet.setDefaultTimeout(5000);
    	
        InputStream in = null;
        OutputStreamWriter out = null;
        
        try{
        	telnet.connect(host, 23);
        	in = telnet.getInputStream();
        	telnet.setSoTimeout(50000);  
        	out = new OutputStreamWriter(telnet.getOutputStream());
        	
            int state = 1;
            
            // Both loops share this start time, so the 50 seconds bound the whole exchange, not
            // each step.
            long startTime = System.currentTimeMillis();
            //Login TELNET
            while (System.currentTimeMillis() - startTime < 50000L)
            {
            	StringBuffer response = new StringBuffer();
            	boolean logOK = false; 
            	// 逐字符读取，直到出现当前步骤期待的提示符或超时
            	while (System.currentTimeMillis() - startTime < 50000L)
            	{
            		int[] aryInt = new int[1];
            		// Reads one byte at a time; end of stream (-1) ends the read as an IOException.
            		aryInt[0] = in.read();
            		
            		if(aryInt[0] == -1){
            			log.debug("reader.read()==-1");
            			throw new IOException("reader.read()==-1");
            		}
            		// Each byte becomes one char, so multi-byte text is not decoded.
            		String strChar = new String(aryInt, 0, 1);

                    // 读到的"\n"前若没有"\r"则补上，使字符串形式上匹配。
                    if (response.length() > 0 && strChar.charAt(0) == '\n' && response.charAt(response.length() - 1) != '\r'){
                        response.append("\r");
                    }
                    
                    response.append(strChar);
            		
                    // A prompt is matched anywhere in the current step's text, so ":" as a prompt
                    // matches the first colon received.
                    if ((state == 1 && response.indexOf(loginPrmt) >= 0)
                            || (state == 2 && response.indexOf(passwdPrmt) >= 0)
                            || (state >= 3 && response.indexOf(cmdPrmt) >= 0)
                            || (state >= 3 && response.indexOf("Login incorrect") >= 0)
                            )
                        {
                            logOK = state >= 3 && response.indexOf(cmdPrmt) >= 0;
                            break;
                        }
                }
                // If the inner loop ended on time rather than on a prompt, the step's action still
                // runs, then the outer loop exits and null is returned.
                if (state == 1)
                {
                	out.write(userName + "\r\n");
                } else if (state == 2)
                {
                	out.write(password + "\r\n");
                }else if (state == 3 && logOK){
                	out.write(command + "\r\n");
                }else if (state == 3 && !logOK){
	                return null;
                }
                else if (state == 4 && logOK){
                	// Holds everything read after the command was sent, up to and including the
                	// command prompt. main's parser skips its first two lines.
                	String strRto = response.toString();
                	return strRto;
                }
                out.flush();
                state++;
                // Clearing the buffer makes each step match only text received after the previous
                // send.
                response.delete(0, response.length());
            }
            //end of Login TELNET
            return talnetRtnStr;
        }catch(IOException e){
        	this.log.debug("getCmdResultData() Exception:" + e.getMessage());
        	return null;
        }finally{
        	try{
                if (in != null) in.close();
            }catch (IOException e){/* do nothing */}

			try{
 			    if (out != null)
			    	out.close();
			} catch (IOException e){/* do nothing */}
			
			try{
                telnet.disconnect();
            }catch (IOException e){/* do nothing */}catch (Exception e){/* do nothing */}

        }
	}
	
	/**
	 * Calls execTelnetCommand directly with a fixed host, credentials and prompts, parses the
	 * reply the same way doWatch does, and prints the map. Nothing is printed when the reply is
	 * null or empty.
	 */
	public static void main(String[] args) {
		NmaCollectorDevRouteTelnetAdapter adapter = new NmaCollectorDevRouteTelnetAdapter(new NmaCollectorMonitorCfg());
		
		final String CMD = "/bin/netstat -route ";
		Hashtable routes = new Hashtable();
		String rsp = adapter.execTelnetCommand("203.0.113.10", 23, "USERNAME", "PASSWORD", "login:", 
										   ":", "$", CMD);
		if(rsp != null && rsp.length() >0){
		    String[] rows = rsp.split("\r\n");
		    int n = 1;
		    for(int i=2;i<rows.length;i++){
		    	rows[i] = rows[i].replaceAll("  *", " ");
		    	String[] fields = rows[i].split(" ");
		    	if(fields.length >= 3){
		    		Hashtable rec = new Hashtable();
		    		rec.put("VAL1", "");
		    		rec.put("VAL2", fields[0]);
		    		rec.put("VAL3", fields[1]);
		    		rec.put("VAL4", fields[2]);
		    		
		    		routes.put("REC"+n, rec);
		    		n++;
		    	}
			}
			
			System.out.print(routes.toString());
		}
	}
}
