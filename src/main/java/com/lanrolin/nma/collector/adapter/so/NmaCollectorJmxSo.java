/*
 * JMX collection session: initParameters creates a JMX data-access object by reflection and
 * configures it with a service URL, credentials, a timeout and a connection environment, and
 * openSession and closeSession hand off to that object. executeCmd reads the "cmd" element of a
 * command config and runs getAttr, invokeMethod or queryNames through jmxDo. It leaves the raw
 * result under "old_cmd_response" and the kind under "methodType" in the response Hashtable.
 * cmdResulttoTable then turns those two entries into a 2-D string table under "cmdResultTable".
 * Failures are appended to the inherited errorDescription buffer. jmxDo stays null until
 * initParameters succeeds, so that call must come first.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorJBossMBeanDO;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorJmxBaseDO;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXServiceURL;

/**
 * JMX采集会话对象：通过JMX数据访问对象读取MBean属性、调用MBean方法、查询对象名
 */
public class NmaCollectorJmxSo extends NmaCollectorSOBase {

	// JMX数据访问接口类实例
	private NmaCollectorJmxBaseDO jmxDo = null;

	/**
	 * 功能描述：连接会话
	 * 
	 * @return   int
	 *         返回 功能描述 0		成功
	 *         返回 功能描述 负数	失败
	 */
	public int openSession() {
		boolean openSessionFlag = false;
		// The data-access object reports only success or failure, so any failure becomes -1.
		openSessionFlag = jmxDo.openSession();
		if (!openSessionFlag) {
			errorDescription.append("NmaCollectorJmxSo executeCmd()  jmxDo openSession  false!");
			return -1;
		} 
		return 0;
	}

	/**
	 * 功能描述：创建数据访问类对象，初始化访问参数
	 * 
	 * @param parameter
	 *            NmaCollectorJmxAdapter传入到NmaCollectorJmxSO的参数
	 * @return int 0 初始化参数成功 错误码 初始化参数失败
	 */
	public int initParameters(NmaCollectorAdapterInputParameter parameter) {
		// Base-class state is set first, before the JMX-specific setup below.
		super.initParameters(parameter);
		// 初始化NmaCollectorJmxBaseDo
		String jmxDoClassName = "";
		try {
			jmxDoClassName = parameter.getJmxDOClassName();
			// An empty class name selects the default data-access class; an exception from the
			// getter ends setup with -1.
			if (jmxDoClassName.equals("")) {
				jmxDoClassName = "com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorJmxDO";
			}
		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo initParameters get jmxDoClassName Exception!");
			return -1;
		}

		try {
			// Loaded and initialized through the thread context class loader; newInstance needs a
			// no-argument constructor, and a class that cannot be cast to NmaCollectorJmxBaseDO
			// also lands in the catch and returns -1.
			jmxDo = (NmaCollectorJmxBaseDO) Class.forName(jmxDoClassName, true, Thread.currentThread().getContextClassLoader()).newInstance();
		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo newInstance JmxDo  is failed!");
			return -1;
		}

		// 初始化jmxDO参数

		// 初始化url
		try {
			String url = parameter.getJmxServiceUrl();
			// A non-empty explicit URL is used as is; otherwise one is built from protocol, IP,
			// port and path, each falling back to "" or 0 if its getter throws.
			if (url.equals("")) {
				String strProtocol = "";
				String strUrlPath = "";
				try {
					strProtocol = parameter.getJmxConnProtocol();
				} catch (Exception e) {
				}

				try {
					strUrlPath = parameter.getJmxUrlPath();
				} catch (Exception e) {
				}

				int port = 0;
				try {
					port = parameter.getJmxPort();
				} catch (Exception e) {
				}

				String strIp = "";
				try {
					strIp = parameter.getIpAddress();
				} catch (Exception e) {
				}

				JMXServiceURL jmxUrl = null;
				// JMXServiceURL throws MalformedURLException for invalid parts, which the outer
				// catch turns into -1.
				jmxUrl = new JMXServiceURL(strProtocol, strIp, port, strUrlPath);
				jmxDo.setJmxServiceURL(jmxUrl);
			} else {
				jmxDo.setUrl(url);
			}

		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo initParameters get url Exception!");
			return -1;
		}

		// 初始化用户名
		String strPrincipal = "";
		try {
			strPrincipal = parameter.getJmxUsername();
		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo initParameters get principal Exception!");
			return -1;
		}
		// 初始化密码
		String strCredential = "";
		try {
			strCredential = parameter.getJmxPassword();
		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo initParameters get credential Exception!");
			return -1;
		}

		// 初始化超时间隔
		long connectTimeout = 20000L;
		String strTimeout = "";
		try {
			strTimeout = parameter.getJmxTimeout();
		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo initParameters get strTimeout Exception!");
			return -1;
		} 

		try {
			// An empty or non-numeric timeout such as "abc" falls back to 20000.
			connectTimeout = Long.parseLong(strTimeout);
		} catch (Exception e) { 
			connectTimeout = 20000L;
		}

		jmxDo.setCredential(strCredential);
		jmxDo.setPrincipal(strPrincipal);
		jmxDo.setTimeout(connectTimeout);
		
		
		//初始化metinfo中的session 扩展属性
		Map connParam = new HashMap();
		// These two entries go in before the extension parameters, so an extension entry with the
		// same key replaces them.
		connParam.put("java.naming.security.principal", strPrincipal);
		connParam.put("java.naming.security.credentials", strCredential);
		
		String strConnParam = parameter.getExtSessionParam();
		// The extension string is split on "||". For example, "a:1||b:x:y" gives a→"1" and
		// b→"x:y".
		String[] param = strConnParam.split("\\|\\|");
		String[][] paramPair = null;
		int i = 0;
		paramPair = new String[param.length][]; 
		for (i = 0; i < param.length; i++) {
			// Only the first ":" separates key and value, so a value such as "host:port" is kept
			// whole.
			paramPair[i] = ( param[i]).split(":", 2);
		}
		
		
		
		for (i = 0; i < paramPair.length; i++) {
			String key = "";
			String value = "";
			try {
				key = paramPair[i][0];
			} catch (Exception e) {

			}

			try {
				// A piece without ":" has no second element, so its value stays "".
				value = paramPair[i][1];
			} catch (Exception e) {

			}
			// A key repeated later in the string overwrites the earlier value.
			connParam.put(key, value); 
		} 
		
		jmxDo.setJmxConnEnv(connParam);
	 

		return 0;
	}

	/**
	 * <pre>
	 * 功能描述：执行一个命令
	 * </pre>
	 * 
	 * @param cmdCfg
	 *            命令配置
	 * @param response
	 *            命令输出
	 * @param extraCache
	 *            命令中变量替换所用的缓存
	 * @return int 0 执行成功 错误码 执行失败
	 */
	protected int executeCmd(NmaElementParser cmdCfg, Hashtable response,
			Hashtable extraCache) {

		// Configuration problems return -1; failures while running a command return -7, with
		// errorCode and a "Warning" state in the response.
		if (cmdCfg == null) {
			errorDescription.append("NmaCollectorJmxSo executeCmd() cmdCfg param is null!");
			return -1;
		}

		NmaElementParser cmdElement = cmdCfg
				.getSubElementByPath("cmd");
		if (cmdElement == null) {
			errorDescription.append("NmaCollectorJmxSo executeCmd() cmdElement  is null!");
			return -1;
		}

		// 从cmdConfig 里面取得方法名
		String method = cmdElement.getValue();

		// 根据不同的方法名进行不同的操作
		if (method.equalsIgnoreCase("getAttr")) {
			response.put("methodType", "getAttr");
			String mbeanName = "";
			try {
				mbeanName = cmdCfg.getSubElementValueByPath("cmdParams\\mbeanName");
				mbeanName = replaceVarInCmd(mbeanName, extraCache);
				response.put("mbeanName", mbeanName);
			} catch (Exception e) {
				// A failed lookup leaves mbeanName empty, so no attribute is read below.
				mbeanName = "";
			}

			String attrName = "";
			Hashtable table = new Hashtable();

			NmaElementParser parameters = cmdCfg.getSubElementByPath("cmdParams");
			// Every child named attrName is read in turn, and each non-null value is stored as a
			// string under its attribute name.
			for (int i = 0, m = parameters.getTotalChildElement(); i < m; i++) {
				NmaElementParser childEle = parameters.getChildElement(i);
				if (childEle.getName().equals("attrName")) {
					try {
						attrName = childEle.getValue();
						attrName = replaceVarInCmd(attrName, extraCache);
					} catch (Exception e) { 
						attrName = "";
					}
					// An empty MBean or attribute name skips the read silently.
					if (!mbeanName.equals("") && !attrName.equals("")) {
						try {
							Object retObj = jmxDo.getAttr(mbeanName, attrName);
							// 此处需要判断reObj是否为空，不为空，则put进table；为空，则table中不放任何东西
							if (retObj != null) {
								table.put(attrName, retObj.toString());
							}

						} catch (Exception e) // 获取属性出错时，设置错误码并返回
						{
							// The first failing read ends the whole command; values already read
							// are dropped, because the table is not yet in the response.
							response.put("errorCode", -7);
							response.put("IMON_COLLECTOR_STATE_CODE", "Warning");
							return -7;
						}
					}

				}

			}

			response.put("old_cmd_response", table);

		} else if (method.equalsIgnoreCase("invokeMethod")) {

			String mbeanName = "";
			try {
				mbeanName = cmdCfg.getSubElementValueByPath("cmdParams\\mbeanName");
				mbeanName = replaceVarInCmd(mbeanName, extraCache);
				response.put("mbeanName", mbeanName);

			} catch (Exception e) {
				mbeanName = "";
			}

			// 运行方法名
			String methodName = "";
			try {
				methodName = cmdCfg.getSubElementValueByPath("cmdParams\\methodName");
				methodName = replaceVarInCmd(methodName, extraCache);
				response.put("methodName", methodName); 
			} catch (Exception e) {
				methodName = "";
			} 
			 
			// 方法所带参数
			String params = "";
			try {
				params = cmdCfg.getSubElementValueByPath("cmdParams\\methodParams");
				params = replaceVarInCmd(params, extraCache);
				response.put("methodParams", params);    
			} catch (Exception e) {
				params = "";
			} 

			// mbean名或方法名为空时无法执行
			if (mbeanName.equals("") || methodName.equals("")) {
				errorDescription.append("NmaCollectorJmxSo executeCmd() mbeanName or funcName  is null!");
				response.put("errorCode", -7);
				response.put("IMON_COLLECTOR_STATE_CODE", "Warning");
				return -7;
			}

			// Parameters are written as "type=value;type=value". For example, "int=5;String=abc"
			// gives types {java.lang.Integer, java.lang.String} and values {5, "abc"}. An empty
			// string gives null arrays, which are passed to call as they are.
			String[][] paramPairs = parseKeyValuePairs(params);

			// 如果处理完paramPairs为空
			Object[] argObjs = null;
			String[] argTypes = null;

			if (paramPairs != null) {
				argObjs = new Object[paramPairs.length];
				argTypes = new String[paramPairs.length];
			}

			// 将字串参数转化为参数值
			if (paramPairs != null && paramPairs.length > 0) {
				int i = 0;
				for (i = 0; i < paramPairs.length; i++) {
					try {
						// The type is matched without regard to case; an unrecognised type leaves
						// null in both arrays at that index. A missing "=" or an unparsable number
						// throws and returns -7.
						String type = paramPairs[i][0]; 
						if (type.equalsIgnoreCase("String")) {
							argTypes[i] = "java.lang.String";
							argObjs[i] = new String(paramPairs[i][1]);
						}

						if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("Integer")) {
							argTypes[i] = "java.lang.Integer";
							argObjs[i] = new Integer(paramPairs[i][1]);
						}

						if (type.equalsIgnoreCase("long") || type.equalsIgnoreCase("Long")) {
							argTypes[i] = "java.lang.Long";
							argObjs[i] = new Long(paramPairs[i][1]);
						}

						if (type.equalsIgnoreCase("short") || type.equalsIgnoreCase("Short")) {
							argTypes[i] = "java.lang.Short";
							argObjs[i] = new Short(paramPairs[i][1]);
						}

						if (type.equalsIgnoreCase("double")) {
							argTypes[i] = "java.lang.Double";
							argObjs[i] = new Double(paramPairs[i][1]);
						}

						if (type.equalsIgnoreCase("boolean")) {
							argTypes[i] = "java.lang.Boolean";
							// new Boolean(String) yields true only for "true", ignoring case, and
							// never throws.
							argObjs[i] = new Boolean(paramPairs[i][1]);
						}

						if (type.equalsIgnoreCase("char") || type.equalsIgnoreCase("Character")) {
							argTypes[i] = "java.lang.Character";
							// Only the first character is kept; an empty value throws and returns
							// -7.
							Character tempChar = new Character(paramPairs[i][1].charAt(0));
							argObjs[i] = tempChar;
						}

						if (type.equalsIgnoreCase("byte") || type.equalsIgnoreCase("Byte")) {
							argTypes[i] = "java.lang.Byte";
							argObjs[i] = new Byte(paramPairs[i][1]);
						}

					} catch (Exception e) {
						errorDescription.append("NmaCollectorJmxSo executeCmd() paramPairs parse exception!");
						response.put("errorCode", -7);
						response.put("IMON_COLLECTOR_STATE_CODE", "Warning");
						return -7;
					}
				}
			}
			Object retObj = null;
			try {

				// A null result is replaced by a fixed message, so the result entry is always
				// present for this method.
				retObj = jmxDo.call(mbeanName, methodName, argObjs, argTypes);
				if (retObj == null) {
					response.put("methodType", "invokeMethod");
					response.put("old_cmd_response", "jmxDo invokeMethod return null");
				} else {
					response.put("methodType", "invokeMethod");
					response.put("old_cmd_response", retObj);
				}

				return 0;
			} catch (Exception e) {
				errorDescription.append("NmaCollectorJmxSo executeCmd() jmxDo excute invokeMethod exception!");
				response.put("errorCode", -7);
				response.put("IMON_COLLECTOR_STATE_CODE", "Warning");
				return -7;
			}
		} else if (method.equalsIgnoreCase("queryNames")) {
			// queryNames
			String objectName = cmdCfg.getSubElementValueByPath("cmdParams\\objectName");
			objectName = replaceVarInCmd(objectName, extraCache);

			String[] result = jmxDo.queryNames(objectName);

			// With a null result no "old_cmd_response" is stored, so cmdResulttoTable stops early
			// for this command.
			if (result != null)   // 判断查询的结果[]是否为空
			{
				// exclude 查询
				String except = cmdCfg.getSubElementValueByPath("cmdParams\\except");
				// include 查询
				String include = cmdCfg.getSubElementValueByPath("cmdParams\\include");

				// 当放行规则存在(排除掉不需要的)的时候，需要按给定的条件进行筛选
				if (except != null && !except.equals("")) { 
					List objNameList = new ArrayList();
					for (int i = 0; i < result.length; i++) // 遍历每一条结果值result[i]， 判断其是否包含有不需要查询的关键字
					{
						boolean tmpFlag = false;
						String[] includeItem = except.split(",");
						for (int j = 0; j < includeItem.length; j++)  // 逐个检查排除关键字
						{
							if (result[i].indexOf(includeItem[j]) != -1)  // 含有排除关键字，故需去掉该条记录，即flag设为false
							{
								tmpFlag = false;
								break;
							}
							tmpFlag = true;
						}
						if (tmpFlag) // 如果没有发现过不需要查询的关键字，则可将其放入objNameList中，否则将不会放进结果集
						{
							objNameList.add(result[i]);
						}
					}
					// 将筛选过的符合条件的放入到result中
					result = (String[]) objNameList.toArray(new String[0]);
				}

				// 放行规则存在（包含)
				if (include != null && !include.equals(""))
				{
					List objNameList = new ArrayList();
					// 提取只需要的指定记录
					for (int i = 0; i < result.length; i++) // 遍历每一条结果值result[i]， 判断其是否包含全部所要求的关键字
					{
						boolean tmpFlag = false;
						String[] includeItem = include.split(",");
						for (int j = 0; j < includeItem.length; j++)  // 逐个检查包含关键字
						{
							if (result[i].indexOf(includeItem[j]) == -1)  // 不含有所要求的子串，故需去掉该条记录，即flag设为false
							{
								tmpFlag = false;
								break;
							}
							tmpFlag = true;
						}
						if (tmpFlag) // 如果全部关键字都已包含，则可将其放入objNameList中，否则将不会放进结果集
						{
							objNameList.add(result[i]);
						}
					}
					// 将筛选过的符合条件的放入到result中
					result = (String[]) objNameList.toArray(new String[0]);
				}  

				response.put("old_cmd_response", result);
			}

			// The method type is recorded even when the query returned null.
			response.put("methodType", "queryNames");
		} else { 
			errorDescription.append("NmaCollectorJmxSo cmd:").append(method).append(" is not supported ");
			response.put("errorCode", -7);
			response.put("IMON_COLLECTOR_STATE_CODE", "Warning");
			return -7;
		}
		return 0;
	}

	/**
	 * 功能描述：command前置处理接口
	 * 
	 * @param cmdCfg
	 *            command配置
	 */
	protected void preToTable(NmaElementParser cmdCfg, Hashtable extraCache) {
	}

	/**
	 * 功能描述：处理command的执行结果,将执行结果输出到结果表中
	 * 
	 * @param cmdCfg
	 *            command的配置
	 * @param response
	 *            command的执行结果
	 */
	protected void cmdResulttoTable(NmaElementParser cmdCfg, Hashtable response) {

		// Any missing input stops processing before "cmdResultTable" is written.
		if (response == null) {
			errorDescription.append("NmaCollectorJmxSo cmdResulttoTable() cmdResult is null!");
			return;
		}
		// 从cmdResult里面取出old_cmd_response，这是由executeCmd得来的
		Object retObj = null;
		try {
			retObj = response.get("old_cmd_response");
			if (retObj == null) {
				errorDescription.append("NmaCollectorJmxSo cmdResulttoTable() get old_cmd_response is null!");
				return;
			}
		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo cmdResulttoTable() get old_cmd_response exception!");
			return;
		}

		String methodType = null;
		try {
			methodType = (String) response.get("methodType");
			if (methodType == null) {
				errorDescription.append("NmaCollectorJmxSo cmdResulttoTable() get methodType is null!");
				return;
			}
		} catch (Exception e) {
			errorDescription.append("NmaCollectorJmxSo cmdResulttoTable() get methodType exception!");
			return;
		}

		// 得到结果Map，后续代码会将此Map变为二维数组，用于结果整理
		String[][] resultMap = null;
		// 初始化JMX的resultMap：第一行为标识，第二行为一条记录
		resultMap = new String[2][7];

		// 为结果的标识
		resultMap[0][0] = "mbeanName";
		resultMap[0][1] = "attrName";
		resultMap[0][2] = "methodName";
		resultMap[0][3] = "methodParams";
		resultMap[0][4] = "value";
		resultMap[0][5] = "valueType";
		resultMap[0][6] = "methodType";

		if (methodType.equalsIgnoreCase("getAttr")) {
			resultMap[1][0] = (String) response.get("mbeanName");
			resultMap[1][1] = (String) response.get("attrName");
			resultMap[1][2] = "";
			resultMap[1][3] = "";
			// The value is the result's toString and valueType its runtime class name.
			resultMap[1][4] = retObj.toString();
			resultMap[1][5] = retObj.getClass().getName();
			resultMap[1][6] = "getAttr";
		} else if (methodType.equalsIgnoreCase("invokeMethod")) {
			resultMap[1][0] = (String) response.get("mbeanName");
			resultMap[1][1] = "";
			resultMap[1][2] = (String) response.get("methodName");
			resultMap[1][3] = (String) response.get("methodParams");
			resultMap[1][4] = retObj.toString();
			resultMap[1][5] = retObj.getClass().getName();
			resultMap[1][6] = "invokeMethod";

		} else if (methodType.equalsIgnoreCase("queryNames")) {
			// 每个对象名占一行

			if (retObj != null && (retObj instanceof String[])) {
				String[] result = (String[]) retObj;
				resultMap = new String[result.length + 1][1];
				// 第一行保持为 null
				for (int i = 1; i < resultMap.length; i++) {
					resultMap[i][0] = result[i - 1];
				}
			}

		} else {
			errorDescription.append("NmaCollectorJmxSo cmdResulttoTable() methodType exception!");
			return;
		}

		// The row count includes the header row, and both counts are stored as strings.
		response.put("rowCount", new StringBuilder().append(resultMap.length).toString());
		response.put("maxColCount", new StringBuilder().append(resultMap[0].length).toString());
		response.put("cmdResultTable", resultMap);

		// Success is stored here as the string "0", while executeCmd stores failures as Integer
		// values such as -7.
		response.put("errorCode", "0");
		response.put("errorDescription", errorDescription.toString());
		return;
	}

	// <summary>
	// 功能描述:  关闭和被监视设备网元的会话
	// </summary>
	// <returns>int   返回值描述:  0-成功，其他-失败</returns>
	public int closeSession() {
		// Passes the data-access object's own return code straight through.
		return jmxDo.closeSession();
	}

	// ///<summary>
	// 功能描述: 解析传入的字符串参数，用于JMX的Operation执行
	// </summary>
	// <returns>解析之后的参数列表</returns>
	private static String[][] parseKeyValuePairs(String strParameters) {
		// Empty input returns null, which executeCmd treats as no arguments.
		if (strParameters.equals("")) {
			return null;
		}

		String[][] paramPair = null;
		String[] param = strParameters.split(";");
		paramPair = new String[param.length][];
		int i = 0;
		for (i = 0; i < param.length; i++) {
			// Splits on every "=", so "String=a=b" gives three parts and only "a" is used as the
			// value.
			paramPair[i] = (param[i]).split("=");
		}

		return paramPair; 
	}

	/**
	 * Provides access to the underlying do if it makes sense to do so
	 */
	public NmaCollectorBaseDO getDO() {
		// Returns null until initParameters has created the object.
		return jmxDo;
	}

	/**
	 * Loads the JBoss MBean data-access class by name, creates it both directly and through
	 * newInstance, and prints the class name; reflection errors are only printed.
	 */
	public static void main(String[] args) {
		Class cls = null;
		try {
			cls = Class.forName("com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorJBossMBeanDO",true,Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		 
		try {
			new NmaCollectorJBossMBeanDO();
			cls.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		
		System.out.println(cls.getName());

	}
}
