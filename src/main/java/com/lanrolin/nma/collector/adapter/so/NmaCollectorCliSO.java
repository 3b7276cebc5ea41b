/*
 * Runs command-line collection against a device through a data object chosen by login mode: an SSH
 * or Telnet NmaCollectorCliDO, or a class loaded by name for rpc. initParameters must run first,
 * because it creates the data object that openSession, executeCmd and closeSession all reach
 * through the dataObject field. executeCmd stores raw output under old_cmd_response in the
 * caller's result table. preToTable and cmdResulttoTable read that key back to reshape or tabulate
 * it. Failures show up as negative return codes and as text appended to the inherited
 * errorDescription.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorTextParserToTable;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class NmaCollectorCliSO extends NmaCollectorSOBase {
	/**
	 * Stays null until initParameters builds it; if the rpc class cannot be created it remains
	 * null and openSession returns -1.
	 */
	private NmaCollectorBaseDO dataObject = null;

	protected NmaCollectorBaseDO getDO() {
		return this.dataObject;
	}

	/**
	 * Returns 1 on success, -2 for a port of zero or less, and -3 for a login mode other than rpc,
	 * SSH or Telnet, with modes compared ignoring case.
	 */
	public int initParameters(NmaCollectorAdapterInputParameter inParam) {
		super.initParameters(inParam);

		String ipAddress = inParam.getIpAddress();
		if (inParam.getLoginMode().equalsIgnoreCase("rpc")) {
			String rpcClientClassName = (String) inParam.getValueByPath("rpcClientClassName");
			String rpcRemotePort = (String) inParam.getValueByPath("rpcRemotePort");
			try {
				// The rpc class is loaded through the thread context class loader and needs a
				// public no-argument constructor plus public setHost(String) and setPort(int)
				// methods; any Error or Exception here is only logged, so the method still returns
				// 1.
				this.dataObject = ((NmaCollectorBaseDO) Class.forName(rpcClientClassName, true,
						Thread.currentThread().getContextClassLoader()).newInstance());
				Method setHostMethod = this.dataObject.getClass().getMethod("setHost", new Class[] { String.class });
				setHostMethod.invoke(this.dataObject, ipAddress);
				Method setPortMethod = this.dataObject.getClass().getMethod("setPort", new Class[] { Integer.TYPE });
				// rpcRemotePort must be a decimal string such as "9000"; a non-numeric value
				// throws NumberFormatException, which is caught below.
				setPortMethod.invoke(this.dataObject, Integer.parseInt(rpcRemotePort));
			} catch (Error e) {
				e.printStackTrace();
				this.log.error(e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				this.log.error(e.toString());
			}
		} else {
			int port;
			if (inParam.getLoginMode().equalsIgnoreCase("SSH")) {
				port = NmaCollectorCommonFun.toIntFromObject(Integer.valueOf(inParam.getSshPort()));
				if (port <= 0) {
					this.log.debug("port(" + port + ") is invalid. ");
					return -2;
				} else {
					String username = inParam.getSshUsername();
					String password = inParam.getSshPassword();
					String loginmode = inParam.getSshLoginPrompt();
					String passWordmode = inParam.getSshPassPrompt();
					String cmdMode = inParam.getSshCmdPrompt();

					this.dataObject = new NmaCollectorCliDO(ipAddress, port, username, password, loginmode, passWordmode, cmdMode, NmaCollectorCliDO.SSH);

					//sshLoginKeyFileName 作为密钥登录的文件名
					Hashtable paramst = inParam.getInputParameter();
					// A missing sshLoginKeyFileName key yields null, which is passed on to the
					// data object as is.
					String key = (String) paramst.get("sshLoginKeyFileName");

					((NmaCollectorCliDO) this.dataObject).setSshLoginKeyFileName(key);
					((NmaCollectorCliDO) this.dataObject).setExtSessionParam(inParam.getExtSessionParam());
				}

			} else if (inParam.getLoginMode().equalsIgnoreCase("Telnet")) {
				port = NmaCollectorCommonFun.toIntFromObject(Integer.valueOf(inParam.getTelnetPort()));
				if (port <= 0) {
					this.log.debug("port(" + port + ") is invalid. ");
					return -2;
				} else {
					String username = inParam.getTelnetUsername();
					String password = inParam.getTelnetPassword();
					String loginmode = inParam.getTelnetLoginPrompt();
					String passWordmode = inParam.getTelnetPassPrompt();
					String cmdMode = inParam.getTelnetCmdPrompt();

					this.dataObject = new NmaCollectorCliDO(ipAddress, port, username, password, loginmode, passWordmode, cmdMode, NmaCollectorCliDO.TELNET);
					((NmaCollectorCliDO) this.dataObject).setExtSessionParam(inParam.getExtSessionParam());
				}
			} else if (!inParam.getLoginMode().equalsIgnoreCase("Telnet")) {
				this.log.debug("login mode (" + inParam.getLoginMode() + ") is not supported. ");
				return -3;
			}
		}
		return (1);
	}

	/**
	 * Supports only the getCmdResult command; returns 1 with the device output stored under
	 * old_cmd_response, or -1 with a reason appended to errorDescription.
	 */
	protected int executeCmd(NmaElementParser cmdCfg, Hashtable cmdResultResult, Hashtable localResult) {
		if (cmdCfg == null) {
			this.errorDescription.append("NmaCollectorCliSo executeCmd() cmdCfg param is null!");
			return -1;
		}
		String cmd;
		//执行哪个过程
		try {
			cmd = cmdCfg.getSubElementValueByPath("cmd");
		} catch (Exception e) {
			cmd = "";
		}
		if (!cmd.equalsIgnoreCase("getCmdResult")) {
			this.errorDescription.append("NmaCollectorCliSo cmd:").append(cmd).append(" is not support!");
			return -1;
		}

		//构造命令行
		String cmdLine;
		try {
			// Any failure reading or substituting the command text leaves an empty command line
			// rather than aborting.
			cmdLine = replaceVarInCmd(cmdCfg.getSubElementValueByPath("cmdParams\\cmd"), localResult);
		} catch (Exception e) {
			cmdLine = "";
		}
		//命令行提示符
		String cmdPrompt = ((String) localResult.get("cmdPrmt"));
		//超时
		int timeout;
		try {
			// A missing or non-numeric timeout becomes 0, for example "abc" or an absent element,
			// which selects the two-argument getCmdResultData overload below; "30" gives 30 and
			// the overload that takes a timeout.
			String strTimeout = replaceVarInCmd(cmdCfg.getSubElementValueByPath("cmdParams\\timeout"), localResult);
			timeout = Integer.parseInt(strTimeout);
		} catch (Exception e) {
			timeout = 0;
		}
		if ((this.dataObject instanceof NmaCollectorCliDO)) {
			//获取命令行数据
			String sshCmdPrompt = (String) (localResult.get("sshCmdPrompt") == null ? localResult.get("SSH_CMD_PRMT") : localResult.get("sshCmdPrompt"));
			if (sshCmdPrompt == null) {
				sshCmdPrompt = "";
			}
			this.log.debug("getCmdResultData begin.....cmdLine=[" + cmdLine + "],timeout=" + timeout + ",cmdPrmt=[" + cmdPrompt + "],SshCmdPrompt=" + sshCmdPrompt + ",cli.getExtSessionParam()=" + ( (NmaCollectorCliDO) this.dataObject).getExtSessionParam());
			if (timeout <= 0) {
				String cmdResultData;
				try {
					cmdResultData = ((NmaCollectorCliDO) this.dataObject).getCmdResultData(cmdLine, cmdPrompt);
				} catch (Exception e) {
					this.errorDescription.append("NmaCollectorCliSo CliDo getCmdResultData Exception!");
					return -1;
				}
				cmdResultResult.put("old_cmd_response", cmdResultData);
			} else {
				String cmdResultData;
				try {
					cmdResultData = ((NmaCollectorCliDO) this.dataObject).getCmdResultData(cmdLine, cmdPrompt, timeout);
				} catch (Exception e) {
					this.errorDescription.append("NmaCollectorCliSo CliDo getCmdResultData Exception!");
					return -1;
				}
				cmdResultResult.put("old_cmd_response", cmdResultData);
			}
		} else {
			// Any other data object, as in the rpc case, receives the command and timeout in a
			// Hashtable and must return its output under the key result.
			Hashtable doInputParam = new Hashtable();
			doInputParam.put("cmd", cmdLine);
			doInputParam.put("timeout", Integer.valueOf(timeout));
			this.log.debug("getCmdResultData begin.....cmdLine=[" + cmdLine + "],timeout=" + timeout);
			Hashtable doResultParam = this.dataObject.getResult(doInputParam);
			cmdResultResult.put("old_cmd_response", doResultParam.get("result"));
			this.log.debug("getCmdResultData return.old_cmd_response=[" + cmdResultResult.get("old_cmd_response"));
		}
		return 1;
	}

	/**
	 * Needs old_cmd_response to be a String, as executeCmd stores it; a call made after preToTable
	 * relies on preToTable having stored a String too, or the cast fails.
	 */
	protected void cmdResulttoTable(NmaElementParser cmdCfg, Hashtable cmdResultResult) {
		String oldCmdResponse = (String) cmdResultResult.get("old_cmd_response");
		if (oldCmdResponse == null) {
			this.errorDescription.append("NmaCollectorCliSo CliDo old_cmd_response is null!");
			return;
		}

		Hashtable cmdResultTable = NmaCollectorTextParserToTable.cmdResulttoTable(cmdCfg, oldCmdResponse);
		cmdResultResult.put("cmdResultTable", (String[][]) cmdResultTable.get("cmdResultTable"));
	}

	/**
	 * Replaces old_cmd_response in place with the parser's output, so the raw text is no longer
	 * available after this call.
	 */
	protected void preToTable(NmaElementParser cmdCfg, Hashtable cmdResultResult) {
		String oldCmdResponse = (String) cmdResultResult.get("old_cmd_response");
		if (oldCmdResponse == null) {
			this.errorDescription.append("NmaCollectorCliSo CliDo old_cmd_response is null!");
			return;
		}

		Object newCmdResponse = NmaCollectorTextParserToTable.preToTable(cmdCfg, oldCmdResponse);
		cmdResultResult.put("old_cmd_response", newCmdResponse);
	}

	/**
	 * Returns 1 only when a data object exists and its openSession reports true; otherwise -1.
	 */
	public int openSession() {
		if (this.dataObject != null) {
			if (this.dataObject.openSession()) {
				return 1;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Always returns 0, whether or not a data object exists.
	 */
	public int closeSession() {
		if (this.dataObject != null) {
			this.dataObject.closeSession();
		}
		return 0;
	}
}
