package com.lanrolin.nma.collector.core.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorImonTestSupport;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The query commands as IMON sends them, through the north adapter, NmaCollectorInterfaceQuery.doQuery and the imon factory, against snmpd (127.0.0.1:1161). */
public class NmaCollectorQueryTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		NmaCollectorImonTestSupport.startCollectorWithImon();
	}

	/** An IMON task on this host over SNMP, with the given PARAM string. */
	private static Hashtable query(String command, String param)
	{
		// The task has the ATTRIB and PARAM parts of an IMON task file entry; the inner PARAM
		// carries the command's own parameters.
		Hashtable task = NmaCollectorCommonFun.toHashTableFromXmlString("<r>"
			+ "<ATTRIB><DEVICE_ID>LOCALHOST</DEVICE_ID><DEV_TYPE_ID>SERVER</DEV_TYPE_ID><DEV_SUBTYPE_ID>SVR_LINUX</DEV_SUBTYPE_ID><COLLECTOR_ID>collector_1</COLLECTOR_ID></ATTRIB>"
			+ "<PARAM><LOGIN_MODE>SNMP</LOGIN_MODE><IP_ADDR>127.0.0.1</IP_ADDR><SNMP_COMM>nmatest</SNMP_COMM><SNMP_PORT>1161</SNMP_PORT><SNMP_VER>2</SNMP_VER>"
			+ "<POLLING_INVL>60</POLLING_INVL><PARAM>" + param + "</PARAM></PARAM></r>", null);
		Hashtable tasks = new Hashtable();
		// doQuery takes a table of tasks, each keyed by its task id.
		tasks.put("QUERY_HOST", task);
		return (Hashtable)new NmaMBeanProxy(NmaCollectorImonTestSupport.ADAPTER, null, null, null).call1String1Hashtable("doQuery", command, tasks);
	}

	@Test
	public void eachQueryCommandReachesItsSnmpAdapterAndReturnsItsValues()
	{
		String[] commands = { "CMD_DISK_QUERY", "CMD_NET_IF_QUERY", "CMD_SOFTWARE_INS_QUERY", "CMD_PROCESS_QUERY",
			"CMD_HOST_ROUTE_QUERY", "CMD_IPADDR_TABLE_QUERY" };
		for (int i = 0; i < commands.length; i++)
		{
			Hashtable result = query(commands[i], "");
			// NA is a failed query; an answer may carry a state of its own (an interface down is a Warning)
			assertFalse(commands[i] + " " + result, "NA".equals(result.get("STATE")));
			assertTrue(commands[i] + " " + result, ((Hashtable)result.get("VALUES")).size() > 0);
		}
	}

	/**
	 * The timeout keeps a service that never answers from holding up the whole run.
	 */
	@Test(timeout = 60000)
	public void serviceDiscoveryRunsEachServiceAndGathersTheirRecords()
	{
		// Services are separated by ']', each given as SERVICE=..;PORT=..; so two services give
		// two records in VALUES.
		Hashtable result = query("CMD_SEVICES_DISCOVERY", "SERVICE=SERVICES_TELNET;PORT=2323;]SERVICE=SERVICES_CUSTOM;PORT=2222;]");
		assertEquals("" + result, "IS", result.get("STATE"));
		assertEquals("" + result, 2, ((Hashtable)result.get("VALUES")).size());
	}
}
