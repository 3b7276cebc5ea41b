package com.lanrolin.nma.collector;

import com.lanrolin.nma.collector.common.NmaCollectorSysDefine;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.junit.Assert;

/**
 * The sshd and telnetd of .ci/hosts.sh on 127.0.0.1 (user, password and ports from
 * .ci/cli-hosts.properties, which the host script reads too), tasks on them, and queries through
 * the running collector's NmaCollectorQuery.
 */
public final class NmaCollectorCliHosts
{
	public static final Properties HOSTS = new Properties();

	static
	{
		try (InputStream in = new FileInputStream(".ci/cli-hosts.properties"))
		{
			HOSTS.load(in);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private NmaCollectorCliHosts()
	{
	}

	/** Upper-case task parameters (PARAM of an imon monitor) for the test user over SSH or TELNET. */
	public static Hashtable loginParams(String mode, String password)
	{
		Hashtable p = new Hashtable();
		p.put("IP_ADDR", "127.0.0.1");
		p.put("LOGIN_MODE", mode);
		p.put("USER_NAME", HOSTS.getProperty("NMA_CLI_USER"));
		p.put("PASSWORD", password);
		p.put("SSH_PORT", HOSTS.getProperty("NMA_SSH_PORT"));
		p.put("TELNET_PORT", HOSTS.getProperty("NMA_TELNET_PORT"));
		for (String m : new String[] { "SSH", "TELNET" })
		{
			p.put(m + "_LOGIN_PRMT", "login:");
			p.put(m + "_PASSWD_PRMT", "assword:");
			p.put(m + "_CMD_PRMT", "$");
		}
		return p;
	}

	/** An imon monitor task on this host (DEV_SUBTYPE_ID SVR_LINUX), run by NmaCollectorVersionImonSO. */
	public static Hashtable imonTask(String mode, String monType, String monitorId, String cmdParam, String password)
	{
		Hashtable param = loginParams(mode, password);
		param.put("PARAM", cmdParam);
		Hashtable attrib = new Hashtable();
		attrib.put("MONITOR_NAME", monitorId);
		attrib.put("MON_TYPE_ID", monType);
		attrib.put("MONITOR_ID", monitorId);
		attrib.put("DEV_SUBTYPE_ID", "SVR_LINUX");
		Hashtable monitor = new Hashtable();
		monitor.put("PARAM", param);
		monitor.put("ATTRIB", attrib);
		Hashtable original = new Hashtable();
		original.put(monitorId, monitor);
		Hashtable task = new Hashtable(param);
		task.putAll(monitor);
		task.put("originalTaskInfoMap", original);
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		task.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorVersionImonSO");
		Hashtable node = new Hashtable();
		node.put("watch", "");
		Hashtable soSet = new Hashtable();
		soSet.put("imon", node);
		task.put("collectSoSet", soSet);
		return task;
	}

	/** The test snmpd (127.0.0.1:1161, v2c, community nmatest) added to an imon task and its PARAM. */
	public static Hashtable withSnmp(Hashtable task)
	{
		String[] snmp = { "SNMP_PORT", "1161", "SNMP_VER", "2", "SNMP_COMM", "nmatest" };
		for (int i = 0; i < snmp.length; i += 2)
		{
			task.put(snmp[i], snmp[i + 1]);
			((Hashtable)task.get("PARAM")).put(snmp[i], snmp[i + 1]);
		}
		return task;
	}

	/** NmaCollectorQuery.doQuery(cmd, {taskId: task}) on the running collector. */
	public static Hashtable query(String cmd, String taskId, Hashtable task)
	{
		NmaCollectorTestSupport.startCollector();
		Hashtable args = new Hashtable();
		args.put(taskId, task);
		return (Hashtable)new NmaMBeanProxy(NmaCollectorSysDefine.CORE_QUERY_SVRNAME, null, null, null)
			.call1String1Hashtable("doQuery", cmd, args);
	}

	/** An imon query command on this host over mode: the VALUE table of the adapter it reaches. */
	public static Hashtable imonQuery(String cmd, String mode, String cmdParam, String password)
	{
		return query(cmd, cmd, imonTask(mode, "", cmd, cmdParam, password));
	}

	/** The records (REC1..RECn) of a VALUE table, with its STATE and DESCRIBE checked for IS. */
	public static List records(Hashtable value)
	{
		Assert.assertEquals(value.toString(), "IS", value.get("STATE"));
		return new ArrayList(((Hashtable)value.get("VALUES")).values());
	}

	/** Output of a command run here, on the monitored machine itself. */
	public static String sh(String command) throws Exception
	{
		Process p = new ProcessBuilder("sh", "-c", command).start();
		try (Scanner s = new Scanner(p.getInputStream()).useDelimiter("\\A"))
		{
			return s.hasNext() ? s.next() : "";
		}
	}
}
