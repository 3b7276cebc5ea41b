package com.lanrolin.asig.database;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Runs SQL, updates and stored procedures over JDBC and answers with the result XML the JDBC SO
 * parses: SERVICE holding RESULTSET (FIELDS, ROWDATA) and OUTPUT elements, or an ERROR element.
 * The connection comes from a JNDI DataSource (setPoolName) or from the address, port, database
 * (sid), user and password, the URL chosen by dbType.
 */
public class DbOptBase
{
	/**
	 * The header declares GBK, so whoever turns the returned string into bytes has to use GBK for
	 * a parser to read it the same way.
	 */
	private static final String XML_HEAD = "<?xml version=\"1.0\"  encoding=\"GBK\"?>\n<SERVICE>";

	private NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());

	private String poolName = null;
	private String url = null;
	private String user = null;
	private String password = null;

	public DbOptBase()
	{
	}

	public DbOptBase(String ip, String port, String sid, String user, String password, String dbType)
	{
		this.user = user;
		this.password = password;
		if (dbType.equalsIgnoreCase("oracle"))
		{
			url = "jdbc:oracle:thin:@" + ip + ":" + port + ":" + sid;
		}
		else
		{
			url = "jdbc:" + dbType.toLowerCase() + "://" + ip + ":" + port + "/" + sid;
		}
	}

	public void setPoolName(String poolName)
	{
		this.poolName = poolName;
	}

	/** The given connection, or a new one from the pool or the URL. */
	private Connection connect(Connection conn) throws Exception
	{
		// A caller's connection is used as it is, and release leaves it open; only connections
		// opened here get closed.
		if (conn != null)
		{
			return conn;
		}
		// Once a pool name is set it wins over the URL, and the JNDI lookup is repeated on every
		// call.
		if (poolName != null)
		{
			return ((DataSource) new InitialContext().lookup(poolName)).getConnection();
		}
		return DriverManager.getConnection(url, user, password);
	}

	private static void release(Connection own, Connection given)
	{
		if (own != null && own != given)
		{
			try
			{
				own.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	private String error(String op, Exception e)
	{
		log.error(op + " fail: " + e);
		// A null message becomes the text "null" rather than an empty attribute.
		return XML_HEAD + "<ERROR MESSAGE=\"" + NmaCollectorCommonFun.XMLCharTransfer(String.valueOf(e.getMessage()), true) + "\" /></SERVICE>";
	}

	public String executeQuery(String sql, Connection conn)
	{
		Connection c = null;
		try
		{
			c = connect(conn);
			Statement st = c.createStatement();
			StringBuffer xml = new StringBuffer(XML_HEAD + "\n");
			appendResultSet(xml, "RESULTSET1", st.executeQuery(sql));
			st.close();
			return xml.append("</SERVICE>").toString();
		}
		catch (Exception e)
		{
			return error("executeQuery[" + sql + "]", e);
		}
		finally
		{
			release(c, conn);
		}
	}

	/** The update count comes back as the OUTPUT named ROWCOUNT. */
	public String executeUpdate(String sql, Connection conn)
	{
		Connection c = null;
		try
		{
			c = connect(conn);
			Statement st = c.createStatement();
			int n = st.executeUpdate(sql);
			st.close();
			return XML_HEAD + "\n" + output("ROWCOUNT", String.valueOf(n)) + "</SERVICE>";
		}
		catch (Exception e)
		{
			return error("executeUpdate[" + sql + "]", e);
		}
		finally
		{
			release(c, conn);
		}
	}

	/**
	 * Calls {call name(?,...)} with one marker per parameter row {name, type, tag, value}: type is
	 * a JDBC type name (VARCHAR, INTEGER, ...), tag IN, OUT or INOUT. Result sets come back as
	 * RESULTSET1.., OUT values as OUTPUT elements.
	 */
	public String executeProcedure(String name, String[][] params, Connection conn)
	{
		Connection c = null;
		try
		{
			c = connect(conn);
			// Null params gives "{call name()}" with no markers.
			int n = params == null ? 0 : params.length;
			StringBuffer call = new StringBuffer("{call " + name + "(");
			for (int i = 0; i < n; i++)
			{
				call.append(i == 0 ? "?" : ",?");
			}
			CallableStatement cs = c.prepareCall(call.append(")}").toString());
			for (int i = 0; i < n; i++)
			{
				// The type name is upper-cased first, so "varchar" works. An unknown name throws,
				// and that comes back as an ERROR reply.
				int type = JDBCType.valueOf(params[i][1].toUpperCase()).getVendorTypeNumber();
				// A null tag counts as IN. INOUT is both set and registered.
				String tag = params[i][2] == null ? "IN" : params[i][2].toUpperCase();
				if (!tag.equals("OUT"))
				{
					cs.setObject(i + 1, params[i][3], type);
				}
				if (tag.endsWith("OUT"))
				{
					cs.registerOutParameter(i + 1, type);
				}
			}
			StringBuffer xml = new StringBuffer(XML_HEAD + "\n");
			boolean isSet = cs.execute();
			// The loop ends only when there is no result set and the update count is -1. Update
			// counts are skipped but still use up a number, so an update count followed by a set
			// gives RESULTSET2.
			for (int k = 1; isSet || cs.getUpdateCount() != -1; k++, isSet = cs.getMoreResults())
			{
				if (isSet)
				{
					appendResultSet(xml, "RESULTSET" + k, cs.getResultSet());
				}
			}
			// OUT values are read only after every result has been walked.
			for (int i = 0; i < n; i++)
			{
				if (params[i][2] != null && params[i][2].toUpperCase().endsWith("OUT"))
				{
					Object v = cs.getObject(i + 1);
					xml.append(output(params[i][0], v == null ? "" : v.toString()));
				}
			}
			cs.close();
			return xml.append("</SERVICE>").toString();
		}
		catch (Exception e)
		{
			return error("executeProcedure[" + name + "]", e);
		}
		finally
		{
			release(c, conn);
		}
	}

	private static String output(String name, String value)
	{
		return "<OUTPUT NAME=\"" + NmaCollectorCommonFun.XMLCharTransfer(name, true) + "\" VALUE=\""
				+ NmaCollectorCommonFun.XMLCharTransfer(value, true) + "\" />\n";
	}

	/** Field names are the column labels, which also name the ROW attributes. */
	private static void appendResultSet(StringBuffer xml, String name, ResultSet rs) throws Exception
	{
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		// Rows are built first because the ROWCOUNT attribute has to be written before them.
		StringBuffer rows = new StringBuffer();
		int count = 0;
		while (rs.next())
		{
			count++;
			rows.append("<ROW ");
			for (int i = 1; i <= cols; i++)
			{
				String v = rs.getString(i);
				// A SQL NULL comes out as an empty attribute, the same as an empty string.
				rows.append(md.getColumnLabel(i) + "=\"" + (v == null ? "" : NmaCollectorCommonFun.XMLCharTransfer(v, true)) + "\" ");
			}
			rows.append("/>\n");
		}
		xml.append("<RESULTSET NAME=\"" + name + "\" ROWCOUNT=\"" + count + "\">\n<FIELDS>\n");
		for (int i = 1; i <= cols; i++)
		{
			xml.append("<FIELD NAME=\"" + md.getColumnLabel(i) + "\" />\n");
		}
		xml.append("</FIELDS>\n<ROWDATA>\n").append(rows).append("</ROWDATA>\n</RESULTSET>\n");
		// The result set is closed here, so callers cannot use it afterwards.
		rs.close();
	}
}
