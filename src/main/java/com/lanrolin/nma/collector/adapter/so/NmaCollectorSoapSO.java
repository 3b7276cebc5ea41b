/*
 * Implements a collector adapter that calls a SOAP web service. initParameters builds and
 * configures the soapClient only when the login mode is SOAP, so it must run before openSession or
 * executeCmd. executeCmd reads the method name and a "type=value;type=value" parameter string from
 * the command config, runs both through replaceVarInCmd with paramsIn, and calls the method. It
 * stores the reply text under "old_cmd_response", and cmdResulttoTable later reads that key to
 * build the result table.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.common.NmaElementParser;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.soap.NmaWebServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class NmaCollectorSoapSO extends NmaCollectorSOBase {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass()
			.getName());

	/**
	 * Stays null until initParameters runs in SOAP mode; openSession reports on it and executeCmd
	 * calls through it.
	 */
	private NmaWebServiceClient soapClient = null;

	@Override
	public int openSession() {
		// No connection is opened here: 1 only means initParameters created the client.
		if (soapClient != null) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	protected void cmdResulttoTable(NmaElementParser cmdconfig,
			Hashtable resultParams) {
		String str_old_cmd_response = (String) resultParams
				.get("old_cmd_response");
		if (str_old_cmd_response == null) {
			// This failure path stores errorCode as the Integer -11, while success stores the
			// String "0".
			resultParams.put("errorCode", -11);
			resultParams.put("errorDescription", "old_cmd_response is null! ");
			return;
		}

		// single-column table: header row and the raw response
		String[][] table = new String[][] { { "value" },
				{ str_old_cmd_response } };

		resultParams.put("cmdResultTable", table);
		resultParams.put("errorCode", "0");
		// The header row is counted, so rowCount is always "2" and maxColCount is always "1".
		resultParams.put("rowCount", table.length + "");
		resultParams.put("maxColCount", table[0].length + "");
	}

	@Override
	public int closeSession() {
		return 0;
	}

	public static void main(String[] args) {

	}

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter parameter) {
		super.initParameters(parameter);

		String loginMode = parameter.getLoginMode();
		// The comparison ignores case, so "soap" also matches; a null login mode throws here.
		if (loginMode.equalsIgnoreCase("SOAP")) {

			soapClient = new NmaWebServiceClient();
			String soapurl = parameter.getSoapUrl();
			String username = parameter.getSoapUserName();
			String password = parameter.getSoapPassword();
			String serviceName = parameter.getSoapServiceName();
			String targetNamespace = parameter.getSoapPortName();
			int connectionTimeout = 30000;
			soapClient.initiate(soapurl, username, password, serviceName,
					targetNamespace);
			// keeps the service and port names set above and adds the timeout
			soapClient.initiate(soapurl, username, password, connectionTimeout);
		
		} else {
			logger.debug("login mode (" + parameter.getLoginMode()
					+ ") is not supported. ");
			// The client stays null, so a later openSession returns -1.
			return -3;
		}

		return 1;
	}

	// splits "type=value;type=value" into [type, value] pairs
	private static String[][] parseMethodParams(String old_params) {
		// An empty string gives null, which toParamList turns into an empty list.
		if (old_params.equals(""))
			return null;
		String[] params = old_params.split(";");
		for (int i = 0; i < params.length; i++)
			params[i] = params[i] + ""; 
		String[][] rtn = new String[params.length][];
		for (int i = 0; i < params.length; i++) {
			// Limit 2 splits only at the first '=', so "string=a=b" gives ["string", "a=b"]; a
			// segment with no '=' gives a one-element array.
			rtn[i] = params[i].split("=", 2);
		}
		return rtn;
	}

	private static List toParamList(String[][] params) {
		List rtn = new ArrayList();
		if (params == null)
			return rtn;
		for (int i = 0; i < params.length; i++) {
			try {
				HashMap map = new HashMap();
				map.put("type", params[i][0]);
				map.put("value", params[i][1]);
				// Parameters are named by position: "int=5;string=x" gives in0 (int, 5) and in1
				// (string, x).
				map.put("name", "in" + i);
				rtn.add(map);
			} catch (Exception e) {
				// A pair with no value makes params[i][1] throw; adding an empty map keeps later
				// entries at their positions.
				rtn.add(new HashMap());
			}
		}
		return rtn;
	}

	@Override
	protected int executeCmd(NmaElementParser cmdCfg,
			Hashtable paramsAndResultOut, Hashtable paramsIn) {
		// params check
		if (cmdCfg == null || paramsAndResultOut == null || paramsIn == null) {
			logger.error("params of method executeCmd is null! ");
			// Returns -3 without writing errorCode into the output table.
			return -3;
		}

		// prepare command parameters
		String cmd = cmdCfg.getSubElementValueByPath("cmd");
		NmaElementParser cmdParams = cmdCfg
				.getSubElementByPath("cmdParams");
		String methodName = "";
		List methodParams = new ArrayList();
		// Without cmdParams the method name stays "" and the parameter list stays empty.
		if (cmdParams != null) {
			methodName = cmdParams.getSubElementValueByPath("methodName");
			methodName = replaceVarInCmd(methodName, paramsIn);
			
			String tempStr = cmdParams.getSubElementValueByPath("methodParams");
			tempStr = replaceVarInCmd(tempStr, paramsIn);
			String[][] temp = parseMethodParams(tempStr);
			methodParams = toParamList(temp);
		}

		// do command executed
		StringBuffer resultStr = new StringBuffer();
		if (cmd != null) {
			if (cmd.equalsIgnoreCase("invokeMethod")) {
				soapClient.CallFunction(methodName, methodParams, resultStr);

				// The service reply is taken from the buffer that CallFunction filled.
				paramsAndResultOut.put("old_cmd_response",
						resultStr.toString());

				return 1;
			} else {
				logger.error("cmd[" + cmd + "] is not supported! ");
				// Failures store errorCode as an Integer and append to the shared
				// errorDescription, and the same code is returned.
				paramsAndResultOut.put("errorCode", -13);
				errorDescription.append("cmd[" + cmd + "] is not supported! ");
				return -13;
			}
		} else {
			paramsAndResultOut.put("errorCode", -10);
			errorDescription.append("cmd is null! ");
			return -10;
		}

	}
}
