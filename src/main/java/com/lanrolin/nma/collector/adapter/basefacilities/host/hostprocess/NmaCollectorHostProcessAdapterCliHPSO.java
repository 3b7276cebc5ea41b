/*
 * Gathers process data over SSH or Telnet by running "ps -ef" and parsing its text table.
 * initParameters must run first, because it checks the address and port and builds the CLI
 * connection that openSession, closeSession and getProcessInfo use. getProcessInfo turns each data
 * row into a process_N entry. Each entry holds empty resource and alarm maps and a performance map
 * with the PID, CPU time and command line, and a P_ProcessCount total is added.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostprocess;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class NmaCollectorHostProcessAdapterCliHPSO extends
		NmaCollectorHostProcessAdapterBaseSO {
	private NmaCollectorAdapterInputParameter adapterParameter = null;
	private NmaLog4jProxy logger = null;
	private NmaCollectorCliDO cliConnection = null;

	public NmaCollectorHostProcessAdapterCliHPSO() {
		logger = new NmaLog4jProxy(this.getClass().getName());
		cliConnection = null;
	}

	@Override
	public int openSession(){
		// Returns 1 on success, or -1 when no connection was built or it failed to open.
		if(null!=cliConnection && cliConnection.openSession()) {
			System.out.println("cli.openSession() ok");
			return 1;
		}
		System.out.println("cli.openSession() fail");
		return -1;
	}

	@Override
	public int closeSession() {
		if (null != cliConnection) {
			cliConnection.closeSession();
		}
		return 0;
	}

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter parameter) {
		// 1. 参数为空。 log并返回-1
		if (null == parameter) {
			logger.debug("Create NmaCollectHostProcessAdapterCliHPSO failed "
					+ "Because the input parameter is empty!");
			return -1;
		}

		adapterParameter = parameter;

		// 1. 获取远程地址。
		String strIP = null;
		strIP = adapterParameter.getIpAddress();
		if (null == strIP || strIP.equals("")) {
			logger.debug("Create NmaCollectHostProcessAdapterCliHPSO failed "
					+ "Because the dest IPAddress is empty! ["
					+ adapterParameter.getTaskId() + "]");
			return -1;
		}

		// 判断登陆模式
		if (adapterParameter.getLoginMode().equalsIgnoreCase("SSH")) {
			// SSH
			int sshPort = NmaCollectorCommonFun.toIntFromObject(Integer
					.valueOf(adapterParameter.getSshPort()));
			// Zero or negative ports give -2; a missing parameter or address gives -1.
			if (sshPort <= 0) {
				logger.debug("The port [ " + sshPort
						+ " ] for SSH is invalid. ");
				return -2;
			}
			// create connect[ssh]
			String username = adapterParameter.getSshUsername();
			String password = adapterParameter.getSshPassword();

			cliConnection = new NmaCollectorCliDO(strIP, sshPort, username,
					password, adapterParameter.getSshLoginPrompt(),
					adapterParameter.getSshPassPrompt(), adapterParameter
							.getSshCmdPrompt(),
					NmaCollectorCliDO.SSH);
			// Only the SSH connection receives the extended session parameters.
			cliConnection.setExtSessionParam(adapterParameter.getExtSessionParam());
		} else if (adapterParameter.getLoginMode().equalsIgnoreCase("Telnet")) {
			// Telnet
			int telnetPort = NmaCollectorCommonFun.toIntFromObject(Integer
					.valueOf(adapterParameter.getTelnetPort()));
			if (telnetPort <= 0) {
				logger.debug("The port [ " + telnetPort
						+ " ] for TELNET is invalid. ");
				return -2;
			}

			// create connect[telnet]
			String username = adapterParameter.getTelnetUsername();
			String password = adapterParameter.getTelnetPassword();

			cliConnection = new NmaCollectorCliDO(strIP, telnetPort, username,
					password, adapterParameter.getTelnetLoginPrompt(),
					adapterParameter.getTelnetPassPrompt(),
					adapterParameter.getTelnetCmdPrompt(),
					NmaCollectorCliDO.TELNET);
		}

		// Returns 1 even when the login mode is neither SSH nor Telnet; cliConnection then stays
		// null and openSession reports -1.
		return 1;
	}

	@Override
	protected Hashtable getProcessInfo() {
		String result = null;
		// The command runs on the connection as it stands, because this method does not open the
		// session itself, unlike the Linux SO.
		if(null == (result = cliConnection.getCmdResultData("ps -ef")) || result.length() <= 0){
            logger.debug("Query the active Process's information on Linux failed!");
            return null;
		}
		Hashtable root = new Hashtable();
		
		String[] lines = null;
		if(null == (lines = result.split("\r\n"))||lines.length <=0){
			return null;
		}
		String line = null;
		int f = 1;
		// Index 0 is the ps header row and is skipped. Blank rows are skipped too, so f counts
		// only parsed rows.
		for(int i = 1; i<lines.length; i++){
			if(null==(line = lines[i])||line.equals("")){
				continue;
			}
			Hashtable processunit = new Hashtable();
			Hashtable resource = new Hashtable();
			Hashtable perfsMap = new Hashtable();
			Hashtable alarms = new Hashtable();
            StringTokenizer st = new StringTokenizer(line);
            int col = 0;
            int t = 0;
            while(st.hasMoreTokens()){
            	if (col==1) {
                    String value = st.nextToken();
                    
                    perfsMap.put("P_ProcessId", value + "");
                    
				}else if(col==4){
					// 启动时间含":"时占一列，否则占两列
					String value = st.nextToken();
					// For "10:15:32", STIME is col 4, TTY is col 5 and TIME is col 6. For a date
					// such as "Mar 3", STIME takes cols 4–5, TTY is col 6 and TIME is col 7. In
					// both cases the command starts at t+1.
					if(value.indexOf(":")!=-1){
						t =6;
					}else{
						t =7;
					}
				}else if(col == t){//CPU占用时间
                    String value = st.nextToken();
                    perfsMap.put("P_UseCPUDuration",value+"");
				}else if(col >= (t+1)){//命令行 (含参数)必须放到最后，因后面的可能有分隔符
                	// Until col 4 sets t, t is 0. So col 0 falls into the CPU-time branch and cols
                	// 2–3 fall into this one. Those values are overwritten once TIME is reached
                	// and once the first command token at col t+1 starts again from "". Later
                	// tokens are joined with one space.
                	String value = (t > 0 && col > (t+1)) ? perfsMap.get("P_CmdLine") + " " : "";
                	value += st.nextToken();
                    perfsMap.put("P_CmdLine", value+"");
                }else{
                    st.nextToken();
                }
            	col++;
            }
            
            processunit.put("resource", resource);
            processunit.put("performance", perfsMap);
            processunit.put("alarm", alarms);
            
            root.put("process_"+f++, processunit);
		}
		// Stored as a string; f ends one past the last process_N key.
		root.put("P_ProcessCount", (f-1)+"");
		return root;
	}


}
