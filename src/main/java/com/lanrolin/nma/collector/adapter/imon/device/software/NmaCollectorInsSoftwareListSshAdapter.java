/*
 * Collects the installed-package list of a host by running rpm over SSH and publishes it as
 * numbered records. doWatch reads the connection settings and the filter, opens a
 * NmaCollectorSoftwareSshDO, calls querySoftwareList while the session is open, then closes it.
 * querySoftwareList builds the command, optionally piped through grep, and splits the output into
 * rows, keeping each row whose first word matches the filter exactly. The rows are copied into msg
 * as REC1, REC2 and so on, and STATE becomes IS, or NA when nothing was kept.
 */
package com.lanrolin.nma.collector.adapter.imon.device.software;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * ssh方式采集软件实例清单
 */
public class NmaCollectorInsSoftwareListSshAdapter extends NmaCollectorAdaptorBase
{

	// SSH协议交互对象
	private NmaCollectorSoftwareSshDO sshDO = null;
	private String filterName = "";

	// ------------------------------------------------------------------------------
	public NmaCollectorInsSoftwareListSshAdapter(NmaCollectorMonitorCfg tmpcfgParam)
	{
		super(tmpcfgParam);
	}

	// ------------------------------------------------------------------------------
	@Override
	protected void doWatch()
	{
		String agentIp = cfgParam.getIp_addr();

		int sshPort = 0;
		sshPort = cfgParam.getSsh_port();

		String userName = "";
		userName = cfgParam.getUser_name();

		String passWord = "";
		passWord = cfgParam.getPassword();

		// Must be set before querySoftwareList runs, since both the grep pipe and the exact-name
		// check read it.
		filterName = NmaCollectorCommonFun.getValueByKey(cfgParam
				.getCmdParam(), "PARAM_NAME", ';');

		// 用ssh客户端用户名、密码登陆ssh服务器
		sshDO = new NmaCollectorSoftwareSshDO(agentIp, sshPort,
				userName, passWord);
		// When the login fails, the run ends with DESCRIBE only and no STATE.
		if (!sshDO.open())
		{
			// 登陆失败
			value.put("DESCRIBE", "fail to open ssh(" + agentIp + ":" + sshPort
					+ ")");

			return;
		}
		// -----------------------------------------------------------------

		// hSoftwareList 软件实例键值对
		Hashtable hSoftwareList = querySoftwareList();

		sshDO.close();

		// No rows, whether from empty output or from filtering, sets STATE to NA.
		if (hSoftwareList.keySet().size() <= 0)
		{
			// 没有可采集的信息
			value.put("DESCRIBE", "The SSH request might have timed out");

			putState("NA");
			return;
		}

		// ---------------------------------------------------------------------------
		int i = 1;
		// Hashtable key order is unspecified, so msg numbering need not match the order in which
		// lines were read.
		Iterator it = hSoftwareList.keySet().iterator();
		while (it.hasNext())
		{
			Hashtable rec = null;
			String recKey = it.next().toString();
			rec = (Hashtable) hSoftwareList.get(recKey);

			msg.put("REC" + i, rec);
			++i;
		}

		putState("IS");
	}

	private void putState(String szstate)
	{
		value.put("STATE", szstate);
	}

	private Hashtable querySoftwareList()
	{
		// return value
		Hashtable rethSoftwareList = new Hashtable();

		// szCmd ---> rpm -qa --last | grep 过滤词
		String szCmd = "/bin/rpm -qa --last ";
		// grep narrows by substring, and the loop below then requires an exact name match. Each
		// single quote becomes '\'' so the word stays one quoted argument: O'Neil becomes
		// 'O'\''Neil'.
		if (!filterName.trim().equals(""))
		{
			// 过滤词用单引号包裹，避免被shell解释
			szCmd = szCmd + " |grep '" + filterName.replace("'", "'\\''") + "'";
		}

		String szResult = sshDO.execCmd(szCmd);
		if ( (szResult != null) && (szResult.length() > 0))
		{
			// Lines are split on CRLF only, as the text comes back from execCmd.
			String[] szaryLineTmp = szResult.split("\r\n");

			int i = 0;
			int recIndex = 1;

			// ---------------------------------------------
			for (i = 0; i < szaryLineTmp.length; i++)
			{
				Hashtable rec = new Hashtable();

				// Splits at the first space into the package name and the rest of the line, used
				// as its install-time string. 'bash-5.1 rest of line' gives 'bash-5.1' and 'rest
				// of line'; a line with no space is skipped.
				String[] szaryTmp = szaryLineTmp[i].split(" ", 2);

				if (szaryTmp.length < 2)
					continue;

				if ( (filterName != null) && !filterName.equals("")
						&& !szaryTmp[0].trim().equals(filterName))
				{
					continue;
				}

				rec.put("VAL11", szaryTmp[0].trim()); // key（软件名称）
				rec.put("VAL13", szaryTmp[1].trim());// 安装时间字符串
				rec.put("VAL1", ""); // hostID 和vo有效性，不用
				rec.put("VAL2", ""); // 应用类别ID，不传
				rec.put("VAL12", "");// 软件版本号

				rethSoftwareList.put("REC" + recIndex, rec);

				++recIndex;
			}
			// ---------------------------------------------
		}

		return rethSoftwareList;
	}

	// ------------------------------------------------------------------------------
	public static void main(String[] args)
	{
	}

	// ------------------------------------------------------------------------------
}
