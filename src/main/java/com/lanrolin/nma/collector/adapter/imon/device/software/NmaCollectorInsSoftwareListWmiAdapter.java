/*
 * Collects the installed-software list of a Windows host through an agent reached with
 * NmaCollectorWmiProxy and publishes it as numbered records. doWatch connects to the agent at the
 * host's address. querySoftwareList then sends three commands in order on that connection: log in,
 * open a console, and run a script with the optional filter. Output lines containing REC are
 * parsed into rows with VAL1, VAL2, VAL11, VAL12 and VAL13. doWatch copies these into msg and sets
 * STATE IS, and it closes the proxy on both the failed-connect path and the normal path.
 */
package com.lanrolin.nma.collector.adapter.imon.device.software;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.common.NmaCollectorWmiProxy;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorInsSoftwareListWmiAdapter extends NmaCollectorAdaptorBase
{

	// WMI代理对象
	private NmaCollectorWmiProxy wmiProxy = null;

	// 代理的IP
	private String agentIP = "";

	private String filterName = "";

	public NmaCollectorInsSoftwareListWmiAdapter(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);

		filterName = NmaCollectorCommonFun
				.getValueByKey(cfgParam
						.getCmdParam(), "PARAM_NAME", ';');
	}

	@Override
	protected void doWatch()
	{
		// agent ip地址
		agentIP = cfgParam.getIp_addr();

		// agent端口
		int port = 6320;

		// ------------------ 开始采集 -------------
		wmiProxy = new NmaCollectorWmiProxy(agentIP, port);

		// 连接到代理
		if (wmiProxy.connection() == 2)
		{
			; // 连接成功
		} else
		{// 连接失败
			log
					.debug(new StringBuilder("[ Connecting ]to Agent fail!")
							.append(agentIP)
							.toString());

			value.put("DESCRIBE", "fail to connect to agent");
			wmiProxy.close();
			return;
		}

		Hashtable hSoftwareList = null;

		// 将反馈的结果字符串转化为软件实例
		hSoftwareList = querySoftwareList();

		// 关闭代理
		wmiProxy.close();

		// Null covers a failed login, a failed console open and an empty script result; an empty
		// map means the output had no REC lines.
		if ((null == hSoftwareList) || (hSoftwareList.size() <= 0))
		{
			// 没有可采集的信息
			log
					.debug(new StringBuilder("query windows installed-software(")
							.append(agentIP)
							.append(") failed!").toString());
			value
					.put("DESCRIBE", "query installed-software(" + agentIP
							+ ") failed");
			return;
		}

		int i = 1;
		// Hashtable key order is unspecified, so msg numbering need not match the order of the
		// output lines.
		Iterator it = hSoftwareList.keySet().iterator();
		while (it.hasNext())
		{
			Hashtable rec = null;
			String recKey = it.next().toString();
			rec = (Hashtable) hSoftwareList.get(recKey);

			msg.put("REC" + i, rec);
			++i;
		}

		value.put("STATE", "IS");

	}

	private Hashtable querySoftwareList()
	{
		Hashtable tmpHashtable = null;
		// 获取输出命令
		String sresult;

		// 1. 登陆到代理
		sresult = wmiProxy.doCmd("11", 30000);
		// Each step gets 30000 ms and must return non-empty text before the next command is sent;
		// a failure returns null, and no later command is tried.
		if ((sresult == null) || sresult.equals(""))
		{

			log.debug(new StringBuilder("[ Login ]on Agent fail!")
					.append(agentIP)
					.toString());

			value.put("DESCRIBE", "fail to login on agent");

			return null;
		}

		// 2. 打开命令行控制台
		sresult = wmiProxy.doCmd("5cmd", 30000);
		if ((sresult == null) || sresult.equals(""))
		{// 打开失败
			log.debug(new StringBuilder("[ Open Console ]fail!")
					.append(agentIP)
					.toString());

			value.put("DESCRIBE", "fail to open agent console");
			return null;
		}

		// 3. 执行命令
		// cscript /nologo c:\imon\listSoftware.vbs 127.0.0.1 VB
		String szcmdStr = "5cscript /nologo c:\\imon\\listSoftware.vbs 127.0.0.1 ";
		// The filter is appended after the script's fixed arguments, quoted so it stays a single
		// argument.
		if (filterName != null && !filterName.equals(""))
		{
			// 过滤词用双引号包裹，避免被cmd解释
			szcmdStr += quoteCmdArg(filterName);
		}

		sresult = wmiProxy.doCmd(szcmdStr, 30000);
		if ((sresult == null) || sresult.equals(""))
		{// 无返回结果
			return tmpHashtable;
		}

		tmpHashtable = new Hashtable();

		String recrod[] = sresult.split("\r\n");

		int index = 1;
		// Every non-blank line containing REC becomes a row, numbered REC1, REC2 in reading order;
		// other lines, such as a header, are skipped.
		for (int i = 0; i < recrod.length; i++)
		{
			// 过滤显示列首行
			if ((recrod[i] != null) && (recrod[i].trim().length() > 0))
			{
				if (recrod[i].indexOf("REC") >= 0)
				{
					Hashtable rowHashtable = new Hashtable();
					rowHashtable.put("VAL1", NmaCollectorCommonFun.getValueByKey(
							recrod[i],
									"VAL1", ';'));
					rowHashtable.put("VAL2", NmaCollectorCommonFun.getValueByKey(
							recrod[i],
									"VAL2", ';'));
					rowHashtable
							.put("VAL13", NmaCollectorCommonFun.getValueByKey(
									recrod[i],
									"VAL13", ';'));
					rowHashtable
							.put("VAL11", NmaCollectorCommonFun.getValueByKey(
									recrod[i],
									"VAL11", ';'));
					rowHashtable
							.put("VAL12", NmaCollectorCommonFun.getValueByKey(
									recrod[i],
									"VAL12", ';'));

					tmpHashtable.put("REC" + index, rowHashtable);
					index++;
				}
			}
		}
		return tmpHashtable;

	}

	/**
	 * Removes double quotes, CR and LF, then wraps the rest in double quotes so the filter can
	 * neither close the quoted argument nor start a new line: My "App" becomes "My App".
	 */
	private static String quoteCmdArg(String arg)
	{
		String stripped = arg.replace("\"", "").replace("\r", "").replace("\n", "");
		return "\"" + stripped + "\"";
	}

	public void main(String[] args)
	{

	}

}
