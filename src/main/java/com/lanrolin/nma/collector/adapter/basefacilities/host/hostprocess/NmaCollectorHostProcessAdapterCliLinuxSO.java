/*
 * Gathers process data over SSH or Telnet by running "ps -aux" and parsing its text table.
 * initParameters must run first to build the CLI connection. getProcessInfo opens that session
 * itself before sending the command, and closeSession releases it. Each data row becomes a
 * process_N entry with empty resource and alarm maps. Its performance map holds the PID, CPU and
 * memory utilisation, memory size, state, CPU time and command line, and P_ProcessCount gives the
 * total.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostprocess;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class NmaCollectorHostProcessAdapterCliLinuxSO extends
		NmaCollectorHostProcessAdapterBaseSO {
	private NmaCollectorAdapterInputParameter adapterParameter = null;
	private NmaLog4jProxy logger = null;
	private NmaCollectorCliDO cliConnection = null;

	public NmaCollectorHostProcessAdapterCliLinuxSO() {
		logger = new NmaLog4jProxy(this.getClass().getName());
		cliConnection = null;
	}

	@Override
	public int openSession(){
		// Returns 1 only when a connection exists and opens; otherwise it returns -1.
		if(null!=cliConnection) {
			if (cliConnection.openSession()) {
				return 1;
			}
		}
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
			logger.debug("Create NmaCollectHostProcessAdapterCliLinuxSO failed "
					+ "Because the input parameter is empty!");
			return -1;
		}

		adapterParameter = parameter;

		// 1. 获取远程地址。
		String strIP = null;
		strIP = adapterParameter.getIpAddress();
		if (null == strIP || strIP.equals("")) {
			logger.debug("Create NmaCollectHostProcessAdapterCliLinuxSO failed "
					+ "Because the dest IPAddress is empty! ["
					+ adapterParameter.getTaskId() + "]");
			return -1;
		}

		// 判断登陆模式
		if (adapterParameter.getLoginMode().equalsIgnoreCase("SSH")) {
			// SSH
			int sshPort = NmaCollectorCommonFun.toIntFromObject(Integer
					.valueOf(adapterParameter.getSshPort()));
			// Zero or negative ports give -2, while a missing parameter or address gives -1.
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
			// Only SSH gets the extended session parameters.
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

		// A login mode other than SSH or Telnet still returns 1 but leaves cliConnection null, so
		// openSession returns -1.
		return 1;
	}

	@Override
	protected Hashtable getProcessInfo() {
		// A failed open is tried once more, its second result is ignored, and the command is sent
		// either way. cliConnection has to be set by initParameters before this point.
		if(!cliConnection.openSession()){
			cliConnection.openSession();
		}
		// 执行命令
		String result = null;
		if(null == (result = cliConnection.getCmdResultData("ps -aux")) || result.length() <= 0){
            logger.debug("Query the active Process's information on Linux failed!");
            return null;
		}
		
		Hashtable root = new Hashtable();
		
		String[] lines = null;
		// If the output uses bare \n line ends, split yields a single element, so the loop records
		// no process and P_ProcessCount is "0".
		if(null == (lines = result.split("\r\n"))||lines.length <=0){
			return null;
		}
		//USER,PID(int),%CPU(int),%MEM(int),VSZ(KB,int),RSS(KB,int),TTY,STAT,START(HH:MM:ss),TIME,COMMAND
		//xxx,pid,127,100,xxx,xxx,xxx,xxx,00:00:00,00:00:00,xxxx...
		String line = null;
		int f = 1;
		// Starting at 1 skips the header row. Blank rows are skipped as well, so f counts only
		// parsed rows.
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
            // Positions are fixed, so every field before COMMAND must be a single token. Cols 0,
            // 4, 6 and 8 (USER, VSZ, TTY, START) are read and dropped.
            while(st.hasMoreTokens()){
            	if (col==1) {
                    String value = st.nextToken();
                    
                    perfsMap.put("P_ProcessId", value + "");
                    
				}else if(col==2){//CPU利用率
					String value = st.nextToken();
					
					perfsMap.put("P_UseCPUUtilization",value+"");
				}else if(col==3){//内存利用率
					String value = st.nextToken();
					perfsMap.put("P_UseMemoryUtilization",value+"");
				}
                else if(col==5){//内存大小
                    // Column 5 is RSS in the layout above, while VSZ at column 4 is skipped.
                    String value = st.nextToken();
                    perfsMap.put("P_UseMemorySize",value+"");
                }
                else if(col==7){//运行状态
                    String value = st.nextToken();
                    perfsMap.put("P_ExecutionState",value+"");
                }
                else if(col==9){//CPU占用时间
                    String value = st.nextToken();
                    perfsMap.put("P_UseCPUDuration",value+"");
                }
                else if(col>=10){//命令行 (含参数)必须放到最后，因后面的可能有分隔符
                	// Column 10 starts the command afresh, and each further token is added after
                	// one space. For example, "java  -Xmx1g App" in cols 10–12 becomes "java
                	// -Xmx1g App", with the run of spaces collapsed.
                	String value = (col == 10) ? "" : perfsMap.get("P_CmdLine") + " ";
                	value += st.nextToken();
                    perfsMap.put("P_CmdLine", value+"");
                }
                else{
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
