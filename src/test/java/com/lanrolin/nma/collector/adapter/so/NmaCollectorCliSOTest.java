package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;

import com.lanrolin.nma.collector.NmaCollectorCliHosts;

import java.io.File;
import java.util.Hashtable;

import org.junit.Test;

/** A command-line task (CommonBO, CliSO, driver scripts/cli.xml) over SSH and Telnet, run by the collector's query. */
public class NmaCollectorCliSOTest
{
	private static Hashtable df(String mode, String password)
	{
		String p = mode.equals("SSH") ? "ssh" : "telnet";
		Hashtable t = new Hashtable();
		t.put("loginMode", mode);
		t.put("ipAddress", "127.0.0.1");
		t.put(p + "Port", NmaCollectorCliHosts.HOSTS.getProperty(mode.equals("SSH") ? "NMA_SSH_PORT" : "NMA_TELNET_PORT"));
		t.put(p + "Username", NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_USER"));
		t.put(p + "Password", password);
		t.put(p + "LoginPrompt", "login:");
		t.put(p + "PassPrompt", "assword:");
		t.put(p + "CmdPrompt", "$");
		t.put("extSessionParam", "extraCmd:true");
		t.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		t.put("sessionSO", NmaCollectorCliSO.class.getName());
		Hashtable opt = new Hashtable();
		opt.put("SOCONFIGFILE", "cli.xml");
		opt.put("DRIVERID", "LINUX_CLI");
		t.put("optionParams", opt);
		Hashtable node = new Hashtable();
		node.put("df", "");
		Hashtable soSet = new Hashtable();
		soSet.put("disk", node);
		t.put("collectSoSet", soSet);
		return NmaCollectorCliHosts.query("CMD_MONITOR_QUERY", "cliDf", t);
	}

	@Test
	public void runsDfAndParsesItsTableOverSshAndTelnet()
	{
		String rootKb = String.valueOf(new File("/").getTotalSpace() / 1024);
		for (String mode : new String[] { "SSH", "Telnet" })
		{
			Hashtable rs = df(mode, NmaCollectorCliHosts.HOSTS.getProperty("NMA_CLI_PASSWORD"));
			Hashtable root = (Hashtable)((Hashtable)((Hashtable)((Hashtable)rs.get("message")).get("disk")).get("df")).get("/");
			assertEquals(mode + " " + rs, rootKb, root.get("kbytes"));
			assertEquals("/", root.get("mount"));
		}
	}

	@Test
	public void wrongPasswordFailsTheSessionOpen()
	{
		for (String mode : new String[] { "SSH", "Telnet" })
			assertEquals(mode, "-6", ((Hashtable)df(mode, "wrong").get("response")).get("errorCode"));
	}
}
