/*
 * Builds a JDBC task for the PostgreSQL test database with collect and runs it as
 * CMD_MONITOR_QUERY through the collector's interface-query MBean. resultXml then reads the result
 * XML from the SO's RESULT entry. The tests cover a select that returns rows, an update count and
 * a procedure OUT parameter each returned as ROW elements, and a bad column name reported as error
 * -7 in the response.
 */
package com.lanrolin.nma.collector.adapter.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.NmaCollectorTestSupport;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JDBC tasks (loginMode JDBC, NmaCollectorJdbcSO, the shipped scripts/jdbc.xml) run as
 * CMD_MONITOR_QUERY through the running collector's NmaCollectorInterfaceQuery, against the
 * PostgreSQL test database that .ci/hosts.sh sets up on 127.0.0.1.
 */
public class NmaCollectorJdbcSOTest {

	@BeforeClass
	public static void start() {
		NmaCollectorTestSupport.startCollector();
	}

	/**
	 * so is both the SO key under the db node and the suffix of the task id; params become the
	 * SO's params, such as sql, or procName and paramSet.
	 */
	private static Hashtable collect(String so, Hashtable params) {
		Hashtable soDef = new Hashtable();
		soDef.put("type", "cmd");
		soDef.put("params", params);
		Hashtable node = new Hashtable();
		node.put(so, soDef);
		Hashtable soSet = new Hashtable();
		soSet.put("db", node);
		Hashtable opt = new Hashtable();
		// SOCONFIGFILE names the driver file and DRIVERID picks the driver inside it.
		opt.put("SOCONFIGFILE", "jdbc.xml");
		opt.put("DRIVERID", "JDBC");
		Hashtable task = new Hashtable();
		task.put("loginMode", "JDBC");
		task.put("collectBO", "com.lanrolin.nma.collector.adapter.bo.NmaCollectorCommonBO");
		task.put("sessionSO", "com.lanrolin.nma.collector.adapter.so.NmaCollectorJdbcSO");
		task.put("ipAddress", "127.0.0.1");
		task.put("dbPort", "5432");
		task.put("dbType", "postgresql");
		task.put("dbInstance", "nmatest");
		task.put("dbUsername", "nma");
		task.put("dbPassword", "nma");
		task.put("optionParams", opt);
		task.put("collectSoSet", soSet);
		Hashtable args = new Hashtable();
		// The task id is jdbc- followed by the SO key, e.g. jdbc-query.
		args.put("jdbc-" + so, task);
		return (Hashtable) new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceQuery", null, null, null)
				.call1String1Hashtable("doQuery", "CMD_MONITOR_QUERY", args);
	}

	private static Hashtable sql(String sql) {
		Hashtable p = new Hashtable();
		p.put("sql", sql);
		return p;
	}

	private static String resultXml(Hashtable rs, String so) {
		Hashtable db = (Hashtable) ((Hashtable) rs.get("message")).get("db");
		// Walks message, db, the SO key, RESULT and xml; a missing level throws a
		// NullPointerException, so a failing query is checked through response instead.
		return (String) ((Hashtable) ((Hashtable) db.get(so)).get("RESULT")).get("xml");
	}

	@Test
	public void queryReturnsRows() {
		String xml = resultXml(collect("query", sql("SELECT id, name FROM nma_item ORDER BY id")), "query");
		// Exactly two rows are expected from nma_item, id 1 named alpha and id 2 named beta, each
		// rendered as a self-closing ROW with its columns as attributes.
		assertTrue(xml, xml.contains("ROWCOUNT=\"2\""));
		assertTrue(xml, xml.contains("<ROW id=\"1\" name=\"alpha\" />") && xml.contains("<ROW id=\"2\" name=\"beta\" />"));
	}

	@Test
	public void updateCountAndProcedureOutputComeBackAsRows() {
		String xml = resultXml(collect("update", sql("UPDATE nma_item SET name = name WHERE id <= 2")), "update");
		// An update comes back as one ROW whose ROWCOUNT attribute is the number of rows changed,
		// here 2 for id <= 2.
		assertTrue(xml, xml.contains("<ROW ROWCOUNT=\"2\" />"));

		// the procedure name and its parameter set come from the task through $$var$$
		Hashtable p = new Hashtable();
		p.put("procName", "nma_item_count");
		// The param set declares prefix as an IN VARCHAR with value b and total as an OUT INTEGER;
		// the OUT value comes back as the ROW attribute total, 1 with this data.
		p.put("paramSet", "<params><param name=\"prefix\" type=\"VARCHAR\" tag=\"IN\" value=\"b\"/>"
				+ "<param name=\"total\" type=\"INTEGER\" tag=\"OUT\"/></params>");
		xml = resultXml(collect("procedure", p), "procedure");
		assertTrue(xml, xml.contains("<ROW total=\"1\" />"));
	}

	@Test
	public void badSqlComesBackAsTheSoError() {
		Hashtable rs = collect("query", sql("SELECT nosuch FROM nma_item"));
		Hashtable response = (Hashtable) rs.get("response");
		// The error text is checked only up to the column name, because the database's message
		// continues after it.
		assertEquals("-7", response.get("errorCode"));
		assertTrue("" + response, ("" + response.get("errorDescription")).contains("executeQuery[SELECT nosuch FROM nma_item] fail, error message is [ERROR: column \"nosuch\" does not exist"));
	}
}
