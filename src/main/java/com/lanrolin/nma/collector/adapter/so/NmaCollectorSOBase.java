/*
 * Runs one configured device operation ("SO") from an XML driver file. initParameters loads the
 * driver element, and doOperationByCmdConfig then reads the operation's cmd, out and accessorySO
 * nodes under it. Depending on cmdType, the command runs either as a custom JavaBean or BeanShell
 * script, or through the executeCmd/preToTable/cmdResulttoTable hooks, whose base forms do
 * nothing. The raw result table can then be merged with repeated runs, pretreated and rendered as
 * result XML. All intermediate values gather in one parameter Hashtable that the out parser reads
 * to build the message, and dependent SOs run recursively with values referenced from that message
 * and merged back in. Errors are appended to a shared errorDescription buffer rather than thrown.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorCmdResponseParser;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorExpressionInterpretor;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.adapter.parsercustom.cmd.NmaCollectorBeanShellDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaElementParser;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NmaCollectorSOBase
{

	protected NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());

	/**
	 * Driver node chosen by DRIVERID in initParameters; it stays null until that call succeeds,
	 * and while it is null doOperationByCmdConfig returns an empty result.
	 */
	private NmaElementParser driverElement = null;

	/**
	 * Collects error text from every method of the instance; messages are only appended and
	 * nothing here clears the buffer, so it spans calls until read through getErrorDescription.
	 */
	protected StringBuffer errorDescription = new StringBuffer();

	/**
	 * After initParameters this holds the config root plus "scripts/", used as the prefix for
	 * BeanShell file names.
	 */
	protected String configFilePath = ""; //配置文件目录路径

	/**
	 * Key under which command and operation results carry their numeric error code.
	 */
	protected static final String errorCode = "errorCode";

	/**
	 * Returns -3 for a null input, -14 when the SO config file cannot be opened or the driver node
	 * is missing or has no children, and 0 on success, with the reason appended to
	 * errorDescription; it must succeed before doOperationByCmdConfig can run any operation.
	 */
	public int initParameters(NmaCollectorAdapterInputParameter inputParameter)
	{//初始化参数
		if (inputParameter == null)
		{
			errorDescription.append("InputParameter is null! ");
			return -3;
		}
		
		String configBaseDir = inputParameter.getConfigPath(); //配置文件根目录
		// The separator is added only to a non-empty root, so "" yields the relative "scripts/"
		// and "conf" yields "conf/scripts/".
		if (!configBaseDir.endsWith("/") && !configBaseDir.equals(""))
		{
			configBaseDir += "/";
		}
		configBaseDir += "scripts/"; //脚本文件根目录
		setConfigFilePath(configBaseDir); //设置脚本文件路径
		
		//从optionParams中取SO驱动配置文件名称
		String soConfigFileName = (String) inputParameter.getValueByPath(
				"optionParams", "SOCONFIGFILE");
		//从optionParams中取驱动ID
		String driverId = (String) inputParameter.getValueByPath("optionParams",
				"DRIVERID");
		// The SO config file name from optionParams is resolved inside the scripts directory, the
		// same place BeanShell files are read from.
		String soConfigFilePath = configBaseDir + soConfigFileName; //SO驱动配置文件路径
		NmaElementParser xmlParser = new NmaElementParser(); //创建xml解析器
		if (xmlParser.open(soConfigFilePath) != 0)
		{//打开SO配置文件失败
			log.error("open " + soConfigFilePath + " file fail"
					+ "! param.getOptionParams().size() = "
					+ inputParameter.getOptionParams().size());
			errorDescription.append("open " + soConfigFilePath + " file fail!");
			return -14; //无法打开SO配置文件
		}
		
		// Picks the driver child whose id attribute equals DRIVERID; each operation is looked up
		// as a sub-element of this node.
		driverElement = xmlParser.getChildElement("driver", "id", driverId); //加载驱动上下文控制根节点
		if (driverElement == null)
		{//驱动上下文控制根节点为空
			errorDescription.append("driverElement is not found!");
			return -14;
		}
		
		if (driverElement.getTotalChildElement() <= 0)
		{//驱动上下文控制根节点下无子节点
			errorDescription.append("driverElement is empty!");
			return -14;
		}
		
		return 0;
	}

	/**
	 * Base form opens nothing and reports success with 0; closeSession behaves the same way.
	 */
	public int openSession()
	{//建立SO连接会话
		return 0;
	}

	public int closeSession()
	{//关闭SO连接会话
		return 0;
	}

	/**
	 * Base forms of doOperation and doOperationByJavaScript return null; only
	 * doOperationByCmdConfig carries logic in this class.
	 */
	public Hashtable doOperation(String operation, Hashtable param)
	{
		return null;
	}

	public Hashtable doOperationByJavaScript(String operation, Hashtable param)
	{
		return null;
	}

	public Hashtable doOperationByCmdConfig(String operation, Hashtable param)
	{//从SO描述文件查找设备操作命令,执行操作命令,处理命令回显结果,按SO描述文件解析成指定格式信息
		//参数:操作名称,输入参数
		//返回:处理结果

		if (operation == null)
		{
			log.error("soName is null! ");
			return null;
		}
		
		if (param == null)
		{
			log.error("so-param is null! ");
			return null;
		}

		// On a command failure the result holds errorCode and possibly IMON_COLLECTOR_STATE_CODE,
		// and on success it holds message; every other failure returns it empty, with the reason
		// only in errorDescription.
		Hashtable vRet = new Hashtable(); //操作结果

		//事先获取参数
		Hashtable cmdParam = new Hashtable(); //合并后的公共参数
		// This is an alias of cmdParam, not a copy: command results, repeat timestamps and script
		// output written here all land in the table that the out parser reads.
		Hashtable htCmdRetParam = cmdParam; //存储命令操作中间结果
		// The merge order sets precedence: top-level entries first, then optionParams, then
		// params, so for a key present in all three the params value wins; the two container
		// entries are removed afterwards.
		cmdParam.putAll(param);
		if (param.get("optionParams") != null && param.get("optionParams") instanceof Hashtable)
		{//设置可选参数
			cmdParam.putAll((Hashtable) param.get("optionParams"));
		}
		if (param.get("params") != null && param.get("params") instanceof Hashtable)
		{//设置参数
			cmdParam.putAll((Hashtable) param.get("params"));
		}
		cmdParam.remove("optionParams");
		cmdParam.remove("params");
		// Seeded before the command runs, so scripts and hooks receive row_number "1" in their
		// parameters.
		htCmdRetParam.put("row_number", "1");

		if (driverElement == null)
		{//驱动配置未加载
			return vRet;
		}
		
		//从SO驱动配置文件里面取出命令
		NmaElementParser cmdElement = driverElement
				.getSubElementByPath(operation + "\\cmd");
		// Operation nodes are addressed by a backslash path; operation "getCpu", for example,
		// reads getCpu\cmd under the driver node.
		if (cmdElement == null)
		{
			errorDescription.append("run SO " + operation + " cmdElement is null!");
			return vRet;
		}
		
		String cmdType = cmdElement.getSubElementValueByPath("cmdType");
		if (cmdType == null || cmdType.equals(""))
		{
			errorDescription.append("cmdType is empty!");
			return vRet;
		}
		// javaScript and javaBean share one path, where executeSoCommand chooses by whether
		// cmdParams\cmdJavaBean is set, not by which cmdType was given; its return value is
		// ignored, and its output reaches the out parser only through htCmdRetParam.
		if (cmdType.equalsIgnoreCase("javaScript") || cmdType.equalsIgnoreCase("javaBean"))
		{//执行SO命令
			executeSoCommand(operation, cmdElement, htCmdRetParam, getDO());
		}
		else
		{//执行CMD命令
			Hashtable cmdResult = doCmd(cmdElement, htCmdRetParam);
			if (cmdResult == null)
			{
				errorDescription.append("run SO " + operation + " excute cmd failed!");
				return vRet;
			}

			// A missing errorCode counts as success (0), while an unparsable one becomes -12 and
			// is treated as a failure.
			int errCode = 0;
			if (cmdResult.get(errorCode) != null)
			{
				try
				{
					errCode = Integer.parseInt(cmdResult.get(errorCode)
							.toString());
				}
				catch (Exception ex)
				{
					errCode = -12;
				}
			}
			
			// Any errorDescription from the command is recorded even when errCode is not negative.
			if (cmdResult.get("errorDescription") != null)
			{
				errorDescription.append(cmdResult
						.get("errorDescription").toString());
			}
			if (errCode < 0)
			{
				if (cmdResult.get("errorDescription") == null)
				{//设置错误描述信息
					errorDescription.append("run SO " + operation
							+ " excute cmd return " + errCode + "!");
				}
				
				vRet.put(errorCode, errCode);
				if (cmdResult.get("IMON_COLLECTOR_STATE_CODE") != null)
				{//设置采集装置状态信息
					vRet.put("IMON_COLLECTOR_STATE_CODE", cmdResult
							.get("IMON_COLLECTOR_STATE_CODE"));
				}
				return vRet;
			}

			// This may be null when the hooks stored no table; the table keys below are then not
			// set, but the out parser still runs.
			String[][] tabletable = (String[][]) cmdResult.get("cmdResultTable");

			if (cmdResult.get("old_cmd_response") != null)
			{
				htCmdRetParam.put("old_cmd_response", cmdResult
						.get("old_cmd_response"));
			}

			if (cmdResult.get("executeTime") != null)
			{
				htCmdRetParam.put("executeTime",	(String) cmdResult.get("executeTime"));
			}

			// With a repeat node the command runs times more times after the first run above, so
			// times="2" means three executions in total.
			NmaElementParser childElement = cmdElement.getSubElementByPath("repeat");
			//合并重复执行的命令结果
			if(childElement != null)//检查重复执行配置
			{
				tabletable = uniteTables(tabletable, repeatExecute(cmdElement, htCmdRetParam), childElement);			
			}

			// Pretreatment edits the array in place, including the header row, before the row
			// count and XML are derived from it.
			tabalePretreatment(tabletable, cmdElement);
						
			//将命令回显转换成表
			if(tabletable != null)
			{
				// Row 0 is the header, so a 4-row table gives rowCount "3".
				String rowCount = Integer.toString(tabletable.length - 1);

				int maxCol = 0;
				try
				{
					maxCol = NmaCollectorCmdResponseParser
							.getMaxColCount(tabletable);
				}
				catch (Exception ex)
				{
					// Falls back to the header width when getMaxColCount throws.
					maxCol = tabletable[0].length;
				}

				String maxColCount = Integer.toString(maxCol);

				htCmdRetParam.put("rowCount", rowCount);
				htCmdRetParam.put("maxColCount", maxColCount);
				htCmdRetParam.put("cmdResultTable", tabletable);
				// The XML uses maxCol as its width, so rows shorter than that are padded with
				// empty fields.
				htCmdRetParam.put("tableToMsgXml", getMsgXml(tabletable, maxCol));
			}			
		}

		// Without an out node the result carries no message, even if the command succeeded.
		NmaElementParser outF = driverElement.getSubElementByPath(operation + "\\out");
		if (outF == null)
		{			
			errorDescription.append("run SO + " + operation + " outElement is null!");
			return vRet;
		}
		
		//将执行命令的结果进行解析
		Hashtable message = getParsedOutResult(htCmdRetParam, outF);
		if (message == null)
		{
			errorDescription.append("run SO  " + operation + " parse out failed!");
			return vRet;
		}
		else
		{
			vRet.put("message", message);
		}
		
		// Dependent SOs run only after a successful out parse, in the order of the accessorySO
		// children.
		NmaElementParser subElement = driverElement.getSubElementByPath(operation + "\\accessorySO");
		if (subElement == null)
		{//无依赖SO
			return vRet;
		}
				
		//依次处理依赖SO
		int subSONumbers = subElement.getTotalChildElement();
		for (int i = 0; i < subSONumbers; i++)
		{
			NmaElementParser subSOItem = subElement.getChildElement(i);
			// Both the older soName form (name as element text) and the newer so form (name as
			// attribute) are accepted; other child elements are ignored.
			if (!subSOItem.getName().equals("soName") && !subSOItem.getName().equals("so"))
			{
				continue;
			}
			String soName = "";
			if (subSOItem.getName().equals("soName"))
			{//旧的表示
				soName = subSOItem.getValue();
			}
			else if (subSOItem.getName().equals("so"))
			{//新的表示
				soName = subSOItem.getAttribute("name");
			}
			if (soName == null || soName.equals(""))
			{//SO名称为空,则进行下一轮循环
				continue;
			}
			// A child named like the current operation is skipped, which prevents direct
			// self-recursion.
			if (soName.equalsIgnoreCase(operation))
			{//SO名称与当前SO名称相同,则进行下一轮循环
				continue;
			}
			// message is not null here, since a failed out parse returns before the child SOs
			// run.
			boolean isAvailability = checkCondition(subSOItem, message);
			if (!isAvailability)
			{
				continue; //本SO的条件判断为不执行,则进入下一轮循环
			}
			// Children start from the caller's original param, not the merged cmdParam, plus
			// values referenced from this message.
			Hashtable referenceValues = resolveReferences(subSOItem, param, message);
			// vSubRet cannot be null here because soName is non-empty and resolveReferences always
			// returns a new table.
			Hashtable vSubRet = doOperationByCmdConfig(soName, referenceValues);
			Hashtable vSubResult = (Hashtable) vSubRet.get("message");
			if (vSubResult == null)
			{
				continue;
			}

			//把子SO返回的消息合并到本SO的返回消息中
			Object[] keyObjs = vSubResult.keySet().toArray();

			// Each message entry maps an object name to a property table; an object new to this
			// message is added whole, and an existing one is merged so that child properties
			// overwrite same-named parent properties.
			for (int j = 0; j < keyObjs.length; j++)
			{
				Hashtable vTmp1 = (Hashtable) vSubResult.get(keyObjs[j]);
				if (message.get(keyObjs[j]) == null)
				{
					message.put(keyObjs[j], vTmp1);
				}
				((Hashtable) message.get(keyObjs[j])).putAll(vTmp1);
			}
		}
		return vRet;
	}

	/**
	 * Returns true when no condition is configured and when evaluating the expression throws, so a
	 * broken expression still runs the child SO. Without an expression the two properties are
	 * compared by value.
	 */
	private boolean checkCondition(NmaElementParser subSOItem, Hashtable message)
	{
		boolean isAvailability = true; //是否可用

		//获取子SO条件配置
		NmaElementParser conditionConfig = subSOItem.getSubElementByPath("condition");
		if (conditionConfig == null)
		{//未配置子SO可用性条件判断,直接返回可用			
			return isAvailability;
		}

		// Both compared properties are read from the same message object, named by objectName.
		String objectName = conditionConfig.getAttribute("objectName");
		String propertyName = conditionConfig.getAttribute("propertyName");
		String cmpPropertyName = conditionConfig.getAttribute("equal");
		String expStr = conditionConfig.getAttribute("expression");

		Object prop = null;
		Object cmpProp = null;

		if (propertyName != null && !propertyName.equals(""))
		{
			prop = ((Hashtable) message.get(objectName)).get(propertyName);
		}
		if (cmpPropertyName != null && !cmpPropertyName.equals(""))
		{
			cmpProp = ((Hashtable) message.get(objectName)).get(cmpPropertyName);
		}

		if(expStr == null || expStr.equals(""))
		{//未配置表达式,属性值相同才执行
			// Objects.equals also treats two absent values as equal, so a condition naming neither
			// property passes.
			return java.util.Objects.equals(prop, cmpProp);
		}
		else
		{
			// The expression sees every message object by name, plus the chosen property value
			// under its own property name.
			Hashtable stack = new Hashtable(); //表达式计算时使用的栈元素
			stack.putAll(message);
			if (propertyName != null && !propertyName.equals("") && prop != null)
			{
				stack.put(propertyName, prop);
			}
			//比较条件
			NmaCollectorExpressionInterpretor exp = new NmaCollectorExpressionInterpretor(
					stack, expStr);
			try
			{
				Object retObj = exp.operation();

				// Only a result whose text is "true", in any letter case, enables the child SO.
				if (retObj.toString().equalsIgnoreCase("true"))
				{
					isAvailability = true;
				}
				else
				{
					isAvailability = false;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				log.error("isAvailabilityChildSo Exception!expression="
						+ expStr + ",Exception:[" + ex.toString()
						+ "],NmaCollectorExpressionInterpretor.debugBuf=["
						+ exp.getDebugBuf().toString() + "]");
				isAvailability = true;
			}
		}
		return isAvailability;
	}

	/**
	 * Builds a child's input as a shallow copy of param. Each reference child of referenceSet sets
	 * its name to message[objectName][propertyName]. A missing object or property leaves any
	 * inherited param value in place, and children not named reference are ignored.
	 */
	private static Hashtable resolveReferences(NmaElementParser subSOItem,
			Hashtable param, Hashtable message)
	{
		Hashtable soParam = new Hashtable();
		
		//获取依赖SO参数配置
		NmaElementParser paramsConfig = subSOItem.getSubElementByPath("referenceSet");
		if (paramsConfig == null)
		{//没有配置参数			
			soParam.putAll(param);
			return soParam;
		}

		soParam.putAll(param);

		int paramNums = paramsConfig.getTotalChildElement();
		for (int i = 0; i < paramNums; i++)
		{
			NmaElementParser paramItem = paramsConfig.getChildElement(i);

			if (paramItem.getName().equals("reference"))
			{
				String name = paramItem.getAttribute("name");
				String objectName = paramItem.getAttribute("objectName");
				String propertyName = paramItem.getAttribute("propertyName");

				Hashtable obj = (Hashtable) message.get(objectName);
				Object prop = obj == null ? null : obj.get(propertyName);
				if (prop != null)
				{
					soParam.put(name, prop);
				}
			}
		}
		return soParam;
	}

	/**
	 * Base form supplies no driver object, so scripts and JavaBeans receive null as their driver.
	 */
	protected NmaCollectorBaseDO getDO()
	{//获取驱动对象
		return null;
	}

	/**
	 * Returns 0 on the script path and when the JavaBean cannot be created; on the JavaBean path
	 * it returns whatever doOperation returns, and the caller ignores the value either way.
	 */
	private int executeSoCommand(String operation, NmaElementParser cmdElement,
			Hashtable cmdParam, NmaCollectorBaseDO driver)
	{//执行SO命令
		//参数:操作名称,命令配置节点,命令参数,驱动对象
		String javaBeanClass = cmdElement.getSubElementValueByPath("cmdParams\\cmdJavaBean"); //SO定制JavaBean类名

		if (javaBeanClass != null && !javaBeanClass.equals(""))
		{//创建SO-JavaBean对象，并调用接口
			INmaCollectorSOCustom instance;
			try
			{
				// The named class must be loadable, have a public no-argument constructor and
				// implement INmaCollectorSOCustom; any exception, including one thrown by
				// doOperation itself, is only logged.
				instance = (INmaCollectorSOCustom) Class.forName(javaBeanClass).newInstance();
				return instance.doOperation(operation, cmdElement, cmdParam, driver);
			}
			catch (Exception e)
			{
				log.error("create SO[" + operation + "]-JavaBean[" + javaBeanClass + "] Exception: [" + e.toString() + "]");
				return 0;
			}
		}
		
		Hashtable retTable; //命令回显表
		
		//创建BeanShell驱动对象
		NmaCollectorBeanShellDO cmdDriver = new NmaCollectorBeanShellDO();

		//从SO描述文件里面取出脚本文件名
		String bshFile = cmdElement.getSubElementValueByPath("cmdParams\\bshFileName");
		// The path is prefixed first and substituted second, so configFilePath "conf/scripts/"
		// with bshFileName "$$model$$.bsh" and model=x gives "conf/scripts/x.bsh".
		bshFile = this.configFilePath + bshFile; //获取脚本文件路径
		bshFile = replaceVarInCmd(bshFile, cmdParam); //传入参数取代文件路径中的变量
		try
		{//执行脚本操作
			retTable = cmdDriver.execJavaScript(bshFile, cmdParam, driver);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// A script exception becomes state code "NA" with the exception text, so the out
			// parser still runs and can report it.
			retTable = new Hashtable();
			retTable.put("IMON_COLLECTOR_STATE_CODE", "NA");
			retTable.put("IMON_COLLECTOR_STATE_DESCRIBE", ex.toString());
		}
		
		// Script output overwrites same-named parameters; because cmdParam is the caller's
		// htCmdRetParam, this is how script results reach the out parser.
		cmdParam.putAll(retTable); //合并命令执行参数
		return 0;
	}

	/**
	 * Delegates to doOutParser with the out node and the accumulated parameter table; the caller
	 * treats a null return as a failed operation.
	 */
	protected Hashtable getParsedOutResult(Hashtable cmdParam,
			NmaElementParser outFileName)
	{//解析SO执行命令后的结果

		Hashtable message = NmaCollectorCmdResponseParser.doOutParser(outFileName, cmdParam);
		return message;
	}

	/**
	 * The returned table is never null; when executeCmd reports a negative code, executeTime and
	 * the table hooks are skipped, and the table holds only what executeCmd wrote.
	 */
	protected Hashtable doCmd(NmaElementParser cmdCfgElement, Hashtable cmdParam)
	{//根据上下文的CMD命令描述 构造CMD命令，然后连接设备执行CMD命令

		Hashtable retVal = new Hashtable();
		
		if (cmdCfgElement == null)
		{
			errorDescription.append("run SO cmdCfgElement is null!");
			return retVal;
		}
		
		//执行命令
		int nRet = executeCmd(cmdCfgElement, retVal, cmdParam);
		if(nRet < 0) return retVal;
		
		//命令执行后,记录命令执行时间
		retVal.put("executeTime", System.currentTimeMillis()+"");
		
		// The toTable node may be absent, in which case both hooks receive null.
		NmaElementParser toTableElement = cmdCfgElement.getSubElementByPath("toTable");
		preToTable(toTableElement, retVal);
		cmdResulttoTable(toTableElement, retVal);
		return retVal;
	}

	/**
	 * Base form runs nothing, sets old_cmd_response to "" and returns 0; a negative return makes
	 * doCmd skip the timestamp and the table hooks.
	 */
	protected int executeCmd(NmaElementParser element, Hashtable retVal, Hashtable cmdParam)
	{//执行命令（只是在父类中空实现）
		retVal.put("old_cmd_response", ""); //初始化为空,防止子类函数实现时无返回值
		return 0;
	}

	protected void preToTable(NmaElementParser element, Hashtable retVal)
	{//将命令转换成表 前的预处理

	}

	protected void cmdResulttoTable(NmaElementParser element, Hashtable retVal)
	{//将命令回显转换成表

	}

	/**
	 * Applies one named conversion to a single cell; empty input, or an empty or unknown operation
	 * name, returns the value unchanged.
	 */
	protected String treatmentString(String coStr, String operation)
	{
		if (coStr == null || coStr.equals(""))
		{
			return coStr;
		}
		
		if (operation == null || operation.equals(""))
		{
			return coStr;
		}
		if (operation.equalsIgnoreCase("toStringFromSnmpValueWithNo00"))
		{
			coStr = NmaCollectorCommonFun.toStringFromSnmpValueWithNo00(coStr);
		}
		else if (operation.equalsIgnoreCase("toStringFormSnmpValue"))
		{
			coStr = NmaCollectorCommonFun.toStringFormSnmpValue(coStr);
		}
		else if (operation.equalsIgnoreCase("toDateStringFormSnmpValue"))
		{
			coStr = NmaCollectorCommonFun.toDateStringFormSnmpValue(coStr, null);
		}
		else if (operation.equalsIgnoreCase("toHexStringFormSnmpValue"))
		{
			try
			{
				// Parses a decimal int and prints it in hex, so "255" becomes "ff"; a negative int
				// is sign-extended to long first, so "-1" gives "ffffffffffffffff", and
				// non-numeric or out-of-range text is kept.
				coStr = Long.toHexString(Integer.parseInt(coStr)) + "";
			}
			catch (NumberFormatException e)
			{
				//非数字时保持原值
			}
		}
		return coStr;
	}

	/**
	 * Applies the pretreatment children in document order: setTitle replaces the header row with
	 * the comma-split value, and deal runs treatmentString over one column of one row or of every
	 * row.
	 */
	protected void tabalePretreatment(String[][] tabletable,NmaElementParser cmdElement)
	{//对命令回显表做预处理
		if (tabletable == null)
		{
			return;
		}
				
		if (cmdElement == null)
		{
			return;
		}
		
		NmaElementParser treatmentElement = cmdElement.getSubElementByPath("pretreatment");
		
		if (treatmentElement == null)
		{
			return;
		}
		
		int totalChildElement = treatmentElement.getTotalChildElement();
		for (int k = 0; k < totalChildElement; k++)
		{
			NmaElementParser treat = treatmentElement.getChildElement(k);
			if (treat.getName().equalsIgnoreCase("setTitle"))
			{
				String setTitle = treat.getValue();
				if(setTitle != null && !setTitle.equals(""))
				{
					// The new header need not match the width of the data rows.
					tabletable[0] = setTitle.split(",");//重设标题
				}
			}
			else if (treat.getName().equalsIgnoreCase("deal"))
			{
				String row = treat.getAttribute("row");
				String col = treat.getAttribute("col");
				String operation = treat.getAttribute("operation");
				
				int iRow = 0;
				int iCol = -1;
				int iStartRow = 0;
				int iEndRow = 0;
				String obj = "";
				try
				{
					// col is 1-based, and row is 0-based with row 0 the header; a negative row
					// selects every row, including the header. For example, row="-1" col="2" edits
					// index 1 of all rows, while row="3" col="1" edits only tabletable[3][0]. If
					// either attribute fails to parse, start and end stay 0 and nothing changes.
					iRow = Integer.parseInt(row);
					iCol = Integer.parseInt(col)-1;
					iStartRow = iRow<0?0:iRow;
					iEndRow = iRow<0?tabletable.length:iRow+1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				for (int m=iStartRow; m<iEndRow;m++)
				{
					try
					{
						// A cell beyond the row's end reads as "", and the failing write-back is
						// swallowed, so short rows are left as they were.
						obj = tabletable[m][iCol];
					}
					catch (Exception e)
					{
						obj = "";
					}
					if (operation != null && obj != null && !obj.equals(""))
					{
						obj = treatmentString(obj, operation);
					}
					try
					{
						tabletable[m][iCol] = obj;
					}
					catch (Exception e){	}
				}
			}
		}
		return;
	}

	/**
	 * Replaces each $$name$$ with the string form of paramtable's value for name, or with "" when
	 * the key is absent; a null command or table returns "". For example, "ping $$host$$ -c 1"
	 * with host=h1 gives "ping h1 -c 1".
	 */
	protected String replaceVarInCmd(String cmdStr, Hashtable paramtable)
	{//将预制命令参数变量做替换
		if (cmdStr == null || paramtable == null)
		{
			return "";
		}

		StringBuffer retStr = new StringBuffer(cmdStr);

		int startPos = retStr.indexOf("$$");
		while (startPos >= 0)
		{
			if (paramtable == null)
			{
				return "";
			}

			retStr.delete(startPos, startPos + 2);
			int endPos = retStr.indexOf("$$");
			// After the opening marker is deleted, startPos points at the name's first character
			// and endPos at the closing marker, so the substring is exactly the name.
			String strName = retStr.substring(startPos, endPos);
			retStr.delete(endPos, endPos + 2);

			String newValue = "";
			if (paramtable.get(strName) != null)
			{
				newValue = paramtable.get(strName).toString();
			}

			retStr.replace(startPos, endPos, newValue);

			// The search restarts from the beginning, so a substituted value that contains $$ is
			// itself expanded.
			startPos = retStr.indexOf("$$");
		}
		return retStr.toString();
	}

	/**
	 * Appends cells from each repeated run's cmdResultTable onto the rows of the first table and
	 * returns a new array; without a uniteTable node under repeat, or without repeat results, pt
	 * is returned unchanged.
	 */
	private static String[][] uniteTables(String[][] pt,
			List st, NmaElementParser childElement)
	{
		if(st == null || childElement == null)
		{
			return pt;
		}
		
		NmaElementParser unitTable = childElement.getSubElementByPath("uniteTable");
		
		if (unitTable == null)
		{
			return pt;//未配置,不进行合并操作
		}
		
		//转换拼接表格式
		LinkedList lTemplet = new LinkedList();
		// Each row becomes a LinkedList so that rows can grow by different amounts.
		for(int r = 0; r < pt.length; r++)
		{
			LinkedList l = new LinkedList();
			for(int c = 0; c < pt[r].length; c++)
			{
				l.add(pt[r][c]);
			}
			lTemplet.add(l);
		}
		
		//循环解析
		int totalElement = 0;
		List listUniteExp = new ArrayList(); //保存比对字段序号
		totalElement = unitTable.getTotalChildElement();
		// With no key columns, row i of each run is appended to row i of the first table, header
		// included; a row missing in a run is skipped through the caught exception, which still
		// advances the iterator. For example, ["a","1"] plus a run's ["a","2"] gives
		// ["a","1","a","2"].
		if (totalElement == 0)
		{//没有配置比对字段
			Iterator sit = st.iterator();
			while (sit.hasNext())
			{
				Hashtable ht = (Hashtable) sit.next();
				String[][] tst = (String[][]) ht.get("cmdResultTable");
				Iterator tit = lTemplet.iterator();
				for (int i = 0; i < lTemplet.size(); i++)
				{
					try
					{
						if (tst[i] != null)
						{
							((LinkedList) tit.next()).addAll(Arrays
									.asList(tst[i]));
						}
						else
						{
							tit.next();
						}						
					}
					catch (Exception e)
					{
						tit.next();
					}					
				}
			}
			String[][] ret = new String[lTemplet.size()][];
			for (int i = 0; i < lTemplet.size(); i++)
			{
				ret[i] = (String[]) ((LinkedList) lTemplet.get(i))
						.toArray(new String[0]);
			}			
			return ret;
		}
		
		else
		{
			// Each child's value is a 1-based key column; a non-numeric one becomes -1, which
			// later skips every run table.
			for (int i = 0; i < totalElement; i++)
			{
				Integer col = null;
				try
				{
					col = Integer.parseInt(unitTable
								.getChildElement(i).getValue());
				}
				catch (NumberFormatException e)
				{
					col = new Integer(-1);
				}				
				listUniteExp.add(col);
			}

			// 逐对比较后进行的表合并
			nextTable:
			for (Iterator sit = st.iterator(); sit.hasNext();)
			{				
				Hashtable ht = (Hashtable) sit.next();
				String[][] tst = (String[][]) ht.get("cmdResultTable");
				if (tst == null)
				{
					continue;
				}
				// A first-table row gets a run row appended when every key column holds an equal
				// string in both, compared against pt's original rows rather than the grown ones.
				// With key 1, ["eth0","10"] and ["eth0","12"] give ["eth0","10","eth0","12"]; one
				// row can receive several run rows.
				for (int r = 0; r < lTemplet.size(); r++)
				{
					for (int tr = 0; tr < tst.length; tr++)
					{
						// Test if meet the unit condition
						boolean isMatch = false;
						for (int ls = 0; ls < listUniteExp.size(); ls++)
						{
							Integer inExp = (Integer) listUniteExp.get(ls);
							if(inExp.intValue() == -1)
							{//配置项错误,跳过本次结果的拼接
								continue nextTable;
							}
							else
							{
								try
								{
									if (pt[r][inExp.intValue() - 1] == tst[tr][inExp.intValue() - 1]
											|| pt[r][inExp.intValue() - 1].equals(tst[tr][inExp.intValue() - 1]))
									{
										isMatch = true;
									}
									else
									{
										isMatch = false;
										break;
									}
								}
								catch (Exception e)
								{
									// A missing cell in either row counts as a mismatch.
									isMatch = false;
									break;
								}
							}
						}						
						// match the unit condition
						if (isMatch)
						{							
							try
							{
								((LinkedList) lTemplet.get(r))
										.addAll(Arrays.asList(tst[tr]));								
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
			String[][] ret = new String[lTemplet.size()][];
			for (int i = 0; i < lTemplet.size(); i++)
			{
				ret[i] = (String[]) ((LinkedList) lTemplet.get(i))
						.toArray(new String[0]);
			}			
			return ret;
		}
	}
	
	/**
	 * Runs doCmd as many times as the repeat node's times attribute says, sleeping interval
	 * milliseconds before every run including the first, and returns each run's result table in
	 * order; a missing, unparsable or negative times gives an empty list.
	 */
	protected List repeatExecute(NmaElementParser element, Hashtable cmdParam)
	{//多次执行同一条命令
		List retList = new ArrayList();
		
		
		NmaElementParser nep = element.getSubElementByPath("repeat");
		if(nep != null)//检查重复执行配置
		{		
			int times = 0;
			try
			{
				times = Integer.parseInt(nep.getAttribute("times"));
			}
			catch (Exception e)
			{
				times = 0;
			}
	
			long interval = 0; //毫秒
			try
			{
				interval = Long.parseLong(nep.getAttribute("interval"));
			}
			catch (Exception e)
			{
				interval = 0;				
			}
			
			if (times != 0)
			{
				Hashtable ht = null;
				for (int i = 0; i < times; i++)
				{
					//执行前sleep固定时间
					if(interval > 0)
					{
						try
						{
							Thread.sleep(interval);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					//执行命令
					ht = doCmd(element, cmdParam);
					//存储命令执行时间戳
					if (ht.get("executeTime") != null)
					{
						// Timestamps go into cmdParam as repeatExecuteTime1, repeatExecuteTime2
						// and so on, so the out parser can read the time of each run.
						cmdParam.put("repeatExecuteTime"+(i+1), (String) ht.get("executeTime"));
					}
					retList.add(ht);
				}
			}		
		}
		
		return retList;
	}
	
	/**
	 * String values become OUTPUT elements, and a String[][] under cmdResultTable becomes a
	 * RESULTSET of that name; other values are skipped, and element order follows the Hashtable's
	 * iteration order.
	 */
	protected String getMsgXml(Hashtable tableMptable, int maxColCount)
	{//转换成消息XML格式
		if (tableMptable == null)
		{
			return null;
		}

		StringBuffer retStr = new StringBuffer();

		retStr.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>\n<SERVICE>\n");

		Set set = tableMptable.keySet();
		Iterator it = set.iterator();
		while (it.hasNext())
		{
			String strObjectName = (String) it.next();
			if (tableMptable.get(strObjectName) instanceof String)
			{
				retStr.append("<OUTPUT " + "NAME=\"" + strObjectName
						+ "\" "
						+ "VALUE=\""
						+ (String) tableMptable.get(strObjectName)
						+ "\" />\n");
			}
			else if (strObjectName.equals("cmdResultTable")
					&& tableMptable.get(strObjectName) instanceof String[][])
			{
				appendResultSet(retStr, strObjectName, (String[][]) tableMptable
						.get(strObjectName), maxColCount);
			}
		}
		retStr.append("</SERVICE>");
		return retStr.toString();
	}

	/**
	 * Builds the same document with a single unnamed RESULTSET, and returns null for a null table.
	 */
	protected String getMsgXml(String[][] table, int maxColCount)
	{//转换成消息XML格式
		if (table == null)
		{
			return null;
		}

		StringBuffer retStr = new StringBuffer();

		retStr.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>\n<SERVICE>\n");

		appendResultSet(retStr, "", table, maxColCount);
		retStr.append("</SERVICE>");
		return retStr.toString();
	}

	/**
	 * Writes nothing for an empty table or an empty header. Row 0 supplies the field names, with
	 * blank or missing titles replaced by Auto_Generated_Title plus the index, and each later row
	 * becomes one ROW with one attribute per field, empty when the cell is absent. For example,
	 * header ["ip",""] with maxColCount 3 gives ip, Auto_Generated_Title1 and
	 * Auto_Generated_Title2.
	 */
	private static void appendResultSet(StringBuffer retStr,
			String objectName, String[][] table, int maxColCount)
	{
		if (table == null || table.length <= 0 || table[0] == null
				|| table[0].length <= 0)
		{
			return;
		}
		retStr.append("<RESULTSET " + "NAME=\""
				+ NmaCollectorCommonFun.XMLCharTransfer(objectName, true) + "\" "
				+ "ROWCOUNT=\"" + (table.length - 1) + "\">\n");
		retStr.append("<FIELDS>\n");

		String[] fieldName = new String[maxColCount];
		for (int i = 0; i < maxColCount; i++)
		{
			if (i < table[0].length)
			{
				if (table[0][i] == null || table[0][i].equals(""))
				{
					fieldName[i] = "Auto_Generated_Title" + i;
				}
				else
				{
					fieldName[i] = table[0][i];
				}
			}
			else
			{
				fieldName[i] = "Auto_Generated_Title" + i;
			}
			retStr.append("<FIELD " + "NAME=\""
					+ NmaCollectorCommonFun.XMLCharTransfer(fieldName[i], true)
					+ "\" />\n");
		}
		retStr.append("</FIELDS>\n");

		retStr.append("<ROWDATA>\n");
		for (int row = 1; row < table.length; row++)
		{
			retStr.append("<ROW ");
			for (int col = 0; col < maxColCount; col++)
			{
				String field = "";
				if (table[row].length > col && table[row][col] != null)
				{
					field = table[row][col];
				}

				retStr.append(fieldName[col] + "=\"" + NmaCollectorCommonFun.XMLCharTransfer(field, true) + "\" ");
			}
			retStr.append("/>\n");
		}
		retStr.append("</ROWDATA>\n");

		retStr.append("</RESULTSET>\n");
	}

	public String getErrorDescription()
	{
		return errorDescription.toString();
	}

	/**
	 * initParameters sets this to the scripts directory; calling it afterwards changes where
	 * BeanShell files are looked up.
	 */
	public void setConfigFilePath(String configFilePath)
	{
		this.configFilePath = configFilePath;
	}
}
