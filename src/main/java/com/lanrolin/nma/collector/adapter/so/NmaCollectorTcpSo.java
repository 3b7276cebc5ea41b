/*
 * Implements a collector adapter that sends a command over TCP through NmaCollectorTcpDO and
 * captures the reply. initParameters checks the address and port, reads the optional register
 * strings and bean name, and creates tcpDo. openSession, executeCmd and closeSession all go
 * through tcpDo, so initParameters must succeed first. executeCmd accepts only "getData", reads
 * the command text and the reply framing options from cmdParams, and stores the reply under
 * "old_cmd_response". cmdResulttoTable then wraps it in a two-row, one-column table. Failures
 * append text to errorDescription and return -1.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorCmdResponseParser;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorTcpDO;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;

public class NmaCollectorTcpSo extends NmaCollectorSOBase {

	/**
	 * Null until initParameters gets past the address and port checks.
	 */
	private NmaCollectorTcpDO tcpDo = null;//定义操作变量对象
	
	@Override
	public int openSession() {
		// Gives 0 on success and -1 on failure, with the reason added to errorDescription.
		boolean ret = tcpDo.openSession();
		if(!ret){
			errorDescription.append("NmaCollectorTcpSo executeCmd()  tcpDo openSession  false!");
			return -1;
		}
		return 0;
	}

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter parameter) {
		super.initParameters(parameter);
		String ip = null;
		try {
			ip = parameter.getIpAddress();
			// An empty address returns -1; a null address throws inside equals and reaches the
			// same -1 through the catch.
			if(ip.equals("")){
				errorDescription.append("NmaCollectorTcpSo initParameters ipAddress param is null!");
				return -1;
			}
		} catch (Exception e) {
			errorDescription.append("NmaCollectorTcpSo initParameters ipAddress param Exception!");
			return -1;
		}
		
		int port = 0;
		try {
			port = parameter.getSockPort();
			// Port 0 counts as unset.
			if(port == 0){
				errorDescription.append("NmaCollectorTcpSo initParameters sockPort param is null!");
				return -1;
			}
		} catch (Exception e) {
			errorDescription.append("NmaCollectorTcpSo initParameters sockPort param Exception!");
			return -1;
		}
		
		String sockRegisterString = "";
		try {
			// These three values are optional: a getter exception leaves "".
			sockRegisterString = parameter.getSockRegisterString();
		} catch (Exception e) {
			sockRegisterString = "";
		}
		
		String sockRegisterOkString = "";
		try {
			sockRegisterOkString = parameter.getSockRegisterOkString();
		} catch (Exception e) {
			sockRegisterOkString = "";
		}
		
		String sockOnMsgJavaBean = "";
		try {
			sockOnMsgJavaBean = parameter.getSockOnMsgJavaBean();
		} catch (Exception e) {
			sockOnMsgJavaBean = "";
		}
		
		// sockOnMsgJavaBean goes only to the constructor; the other four values are also applied
		// through the setters.
		tcpDo = new NmaCollectorTcpDO(ip, port, sockRegisterString, sockRegisterOkString, sockOnMsgJavaBean);
		tcpDo.setIp(ip);
		tcpDo.setPort(port);
		tcpDo.setRegisterString(sockRegisterString);
		tcpDo.setRegisterOkString(sockRegisterOkString);
		
		return 0;
	}
	
	@Override
	protected int executeCmd(NmaElementParser cmdCfg,
			Hashtable paramsAndResultOut, Hashtable paramsIn) {
		if(cmdCfg == null){
			errorDescription.append("NmaCollectorTcpSo executeCmd() cmdCfg param is null!");
			return -1;
		}
		String string_cmd = null;
		try {
			string_cmd = cmdCfg.getSubElementValueByPath("cmd");
		} catch (Exception e) {
			string_cmd = "";
		}
		// Only "getData" in any letter case is accepted; a failed read has already become "",
		// which is rejected here.
		if(!string_cmd.equalsIgnoreCase("getData")){
			errorDescription.append("NmaCollectorTcpSo cmd:" + string_cmd + " is not supported! ");
			return -1;
		}
		
		String string_tcp_cmd = null;
		try {
			// Path uses a backslash separator; a missing element throws and leaves the command
			// as "".
			NmaElementParser cmdparmas = cmdCfg.getSubElementByPath("cmdParams\\cmd");
			string_tcp_cmd = cmdparmas.getValue();
			string_tcp_cmd = replaceVarInCmd(string_tcp_cmd , paramsIn);
			
			String isHexString = cmdparmas.getAttribute("isHex");
			if(isHexString.equalsIgnoreCase("true")){
				// When the isHex attribute is "true" in any case, the configured text goes through
				// decodeHex before it is sent.
				string_tcp_cmd = NmaCollectorCmdResponseParser.decodeHex(string_tcp_cmd);
			}
			
		} catch (Exception e) {
			// Any failure reading or decoding the command leaves "", so zero bytes are sent.
			string_tcp_cmd = "";
		}
		if(string_tcp_cmd != null && !string_tcp_cmd.equals("")){
			try {
				byte[] b = string_tcp_cmd.getBytes();
			} catch (Exception e) {
			}
		}
		
		String string_response_startFlag = null;
		try {
			// A missing or failing start or end flag stays null and is passed to tcpDo as null.
			string_response_startFlag = cmdCfg.getSubElementValueByPath("cmdParams\\responseStartFlag");
			string_response_startFlag = replaceVarInCmd(string_response_startFlag , paramsIn);
		} catch (Exception e) {
			string_response_startFlag = null;
		}
		String string_response_endFlag = null;
		try {
			string_response_endFlag = cmdCfg.getSubElementValueByPath("cmdParams\\responseEndFlag");
			string_response_endFlag = replaceVarInCmd(string_response_endFlag , paramsIn);
		} catch (Exception e) {
			string_response_endFlag = null;
		}
		int int_response_length = -1;
		try {
			String responseLength = cmdCfg.getSubElementValueByPath("cmdParams\\responseLength");
			responseLength = replaceVarInCmd(responseLength , paramsIn);
			// A missing or non-numeric length, for example "abc", throws NumberFormatException and
			// leaves -1.
			int_response_length = Integer.parseInt(responseLength);
		} catch (Exception e) {
			int_response_length = -1;
		}
		int int_response_timeout = 20000;
		try {
			String responseTimeout = cmdCfg.getSubElementValueByPath("cmdParams\\responseTimeout");
			responseTimeout = replaceVarInCmd(responseTimeout , paramsIn);
			int_response_timeout = Integer.parseInt(responseTimeout);
		} catch (Exception e) {
			int_response_timeout = 20000;
		}
		// Parse failures and values of 0 or less, such as "-5", both fall back to 20000.
		if(int_response_timeout <= 0)
			int_response_timeout = 20000;
		
		// getBytes uses the platform default charset.
		StringBuffer response = tcpDo.getResponseBuffer(string_tcp_cmd.getBytes(), string_response_startFlag, string_response_endFlag, int_response_length, int_response_timeout);
		if(response == null){
			// A null reply is stored as the literal text "tcpDo return null", so cmdResulttoTable
			// still finds a String, and 0 is returned either way.
			paramsAndResultOut.put("old_cmd_response" , "tcpDo return null");
		}else{
			paramsAndResultOut.put("old_cmd_response" , response.toString());
		}
		
		return 0;
	}
	
	@Override
	protected void preToTable(NmaElementParser cmdconfig,
			Hashtable resultParams) {
	}

	@Override
	protected void cmdResulttoTable(NmaElementParser cmdconfig, Hashtable cmdResult) {
		if(cmdResult == null){
			errorDescription.append("NmaCollectorTcpSo cmdResulttoTable() cmdResult is null!");
			return;
		}
		
		String old_cmd_response = null;
		try {
			old_cmd_response = (String)cmdResult.get("old_cmd_response");
			if(old_cmd_response == null){
				errorDescription.append("NmaCollectorTcpSo cmdResulttoTable() get old_cmd_response is null!");
				return ;
			}
		} catch (Exception e) {
			errorDescription.append("NmaCollectorTcpSo cmdResulttoTable() get old_cmd_response exception!");
			return;
		}
		
		String[][] table = new String[2][1];
		// The header cell reads "TcpSo_old_cmd_response", and the raw reply goes in the single
		// data cell below it.
		table[0][0] = "TcpSo" + "_old_cmd_response";
		table[1][0] = old_cmd_response;
		
		cmdResult.put("cmdResultTable", table);
		// The accumulated errorDescription is copied into the result only when the table is built.
		cmdResult.put("errorDescription" , errorDescription.toString());
	}

	@Override
	public int closeSession() {
		// Depends on initParameters having created tcpDo; otherwise this throws
		// NullPointerException.
		return tcpDo.closeSession();
	}
	public static void main(String[] args) {
	}	

}
