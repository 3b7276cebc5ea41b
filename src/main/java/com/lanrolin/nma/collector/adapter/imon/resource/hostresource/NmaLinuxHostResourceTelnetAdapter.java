/*
 * Collects Linux host metrics over telnet: each public getter logs in afresh through
 * runTelnetCommand, runs one shell command (vmstat, free, df, iostat, ps, netstat or a read of
 * /proc/net/dev), cuts the reply into CRLF-terminated lines with splitLines and passes chosen
 * lines to parsing routines inherited from NmaLinuxHostResourceBase. Table-shaped results come
 * back as a Hashtable keyed "REC1", "REC2"… whose values are row tables keyed "VAL1", "VAL2"…, and
 * the interface and process getters rewrite those rows afterwards. The only shared state is the
 * connection settings fixed by the constructor, so getters can run in any order, each costing a
 * full login. Connection, login and read failures in runTelnetCommand come back from the getters
 * as null.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * 
 * <p>
 * 类描述：Linux平台，主机资源性能采集TELNET方式实现性能采集器
 * </p> 
 * 
 */

public class NmaLinuxHostResourceTelnetAdapter extends
		NmaLinuxHostResourceBase
{
	private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());// 日志处理类
	
	private String host = null; // 主机地址
	
	private int port; // 主机端口
	
	private String user = null; // 登录用户
	
	private String password = null; // 密码
	
	/**
	 * Matched as a substring anywhere in the text read during the current phase, not only at a
	 * line start; the same holds for the password and shell prompts.
	 */
	private String userPrompt; // 用户登录提示符，例如：login:

	private String passwordPrompt; // 密码提示符,例如Password:

	/**
	 * Also marks the end of command output: after the command is sent, reading stops at the next
	 * occurrence of this text.
	 */
	private String shellPrompt; // Shell提示符，例如$

	/**
	 * Only stores the settings; no connection is opened until a getter runs.
	 */
	public NmaLinuxHostResourceTelnetAdapter(String host, int port, String user,
			String password, String userPrompt, String passwordPrompt,
			String shellPrompt)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.userPrompt = userPrompt;
		this.passwordPrompt = passwordPrompt;
		this.shellPrompt = shellPrompt;
	}

	/**
	 * 获取CPU利用率总的值
	 * 
	 * @return String CPU利用率总的值
	 */
	public String getCPUUtilitiation()
	{
		String commondContetnt = runTelnetCommand("/usr/bin/vmstat 1 3");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		String line = null;
		// With the echoed command already stripped, the lines are vmstat's two header lines and
		// then one line per sample, so index 4 is the third sample; the first sample reports
		// averages since boot. With fewer than five lines, line stays null and null goes to the
		// parser.
		for (int i = 1; i <= lineStrings.size(); i++)
		{
			if (i == 5) // 取第3次采样所在行
			{
				line = (String) lineStrings.get(4);
				break;
			}
		}
		return analyslsCPUUtilization(line);
	}

	/**
	 * 获取内存利用率
	 * 
	 * @return String 内存利用率
	 */
	public String getMemUtilization()
	{
		String commondContetnt = runTelnetCommand("free -b");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return extractMemoryValue(
				lineStrings,
				2,
				1,
				0);
	}

	/**
	 * 获取内存总数
	 * 
	 * @return String 内存总量
	 */
	public String getMemTotalSize(int unit)
	{

		String commondContetnt = runTelnetCommand("free -b");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return extractMemoryValue(
				lineStrings,
				2,
				2,
				unit);
	}

	/**
	 * 获取交换内存利用率
	 * 
	 * @return String 交换内存利用率
	 */
	public String getSwapMemUtilization()
	{

		String commondContetnt = runTelnetCommand("free -b");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return extractMemoryValue(
				lineStrings,
				4,
				1,
				0);
	}

	/**
	 * 获取交换内存总数
	 * 
	 * @return String 交换内存总量
	 */
	public String getSwapMemTotalSize(int unit)
	{

		String commondContetnt = runTelnetCommand("free -b");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return extractMemoryValue(
				lineStrings,
				4,
				2,
				unit);
	}

	/**
	 * 获取磁盘利用率
	 * 
	 * @return String 磁盘利用率
	 */
	public String getDiskUtilization()
	{

		// -P keeps each file system on one line and -m reports sizes in megabytes; parseDiskValue
		// skips the header and combines the rest.
		String commondContetnt = runTelnetCommand("df -Pm");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return parseDiskValue(
				lineStrings,
				1,
				0);
	}

	/**
	 * 获取磁盘总大小
	 * 
	 * @return String 磁盘总大小
	 */
	public String getDiskTotalSize(int unit)
	{

		String commondContetnt = runTelnetCommand("df -Pm");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return parseDiskValue(
				lineStrings,
				2,
				unit);
	}

	/**
	 * 获取磁盘详细信息
	 * 
	 * @return Hashtable 磁盘详细信息
	 */
	public Hashtable getDiskDetailStat()
	{
		String commondContetnt = runTelnetCommand("df -Pm");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return parseTable(lineStrings, 2);
	}

	/**
	 * 获取INode利用率
	 * 
	 * @return String INode总利用率
	 */
	public String getINodeUtilization()
	{
		String commondContetnt = runTelnetCommand("df -Pi");
		if (commondContetnt == null)
		{
			return null;
		}		
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return parseDiskValue(
				lineStrings,
				1,
				0);
	}

	/**
	 * 获取INode详细状态
	 * 
	 * @return Hashtable INode详细状态
	 */
	public Hashtable getINodeDetailStat()
	{
		String commondContetnt = runTelnetCommand("df -Pi");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return parseTable(lineStrings, 2);
	}

	/**
	 * 获取磁盘IO详细状态
	 * 
	 * @return Hashtable 磁盘IO详细状态
	 */
	public Hashtable getDiskIODetailStat()
	{
		String commondContetnt = runTelnetCommand("iostat -d");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return parseTable(lineStrings, 4);
	}

	/**
	 * 获取网络接口详细信息
	 * 
	 * @return Hashtable 网络接口详细状态
	 */
	public Hashtable getInterfaceDetailStat()
	{
		
		String commondContetnt = runTelnetCommand("/bin/cat /proc/net/dev");

		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;

		Hashtable detailStat = parseTable(
				lineStrings,
				3);

		if (detailStat == null)
		{
			return detailStat;
		}

		// 对结果进行转换
		for (int i = 1; i <= detailStat.size(); i++)
		{
			// Rows are fetched as REC1..RECn, so this relies on parseTable numbering records
			// without gaps.
			Hashtable dataRowHash = (Hashtable) detailStat.get("REC" + i);
			String value = (String) dataRowHash.get("VAL1");

			// A name followed by a space leaves its colon on VAL1 ("eth0:"), which is just
			// trimmed; otherwise the colon joins the name to the first counter, as in "eth0:1234",
			// and the token is split.
			if (value.charAt(value.length() - 1) != ':')
			{
				Hashtable newDataRowHash = new Hashtable();
				int index = value.indexOf(":");
				newDataRowHash.put("VAL1", value.substring(0, index));
				newDataRowHash.put("VAL2", value.substring(index + 1, value.length()));

				// Later columns shift right by one, e.g. VAL1 "eth0:1234", VAL2 "10" become VAL1
				// "eth0", VAL2 "1234", VAL3 "10".
				int j = 3;
				int k = 2;
				while (dataRowHash.get("VAL" + k) != null)
				{					
					newDataRowHash.put("VAL" + j, dataRowHash.get("VAL" + k));
					j++;
					k++;
				}
				detailStat.remove("REC" + i);
				detailStat.put("REC" + i, newDataRowHash);
			}
			else
			{
				value = value.substring(0, value.length() - 1);
				dataRowHash.put("VAL1", value);
			}
		}

		return detailStat;
	}

	/**
	 * 获取进程详细信息
	 * 
	 * @return Hashtable 进程详细状态
	 */
	public Hashtable getProcessDetailStat()
	{
		// The command column comes last so spaces in it can be regrouped below; this exact string
		// is matched later to drop the ps process's own row.
		String commondContetnt = runTelnetCommand("/bin/ps -eo pid,fname,pcpu,pmem,command");

		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		Hashtable detailStat = parseTable(
				lineStrings,
				2);
		
		if (detailStat == null)
		{
			return null;
		}

		// 命令带空格时处理
		Hashtable dataRowHash;
		for (int i = 1; i <= detailStat.size(); i++)
		{
			dataRowHash = (Hashtable) detailStat.get("REC" + i);

			// 把第5列及之后的各列合并为完整的命令
			StringBuffer sBuffer = new StringBuffer("");
			String value;
			int j = 5;
			// A command with arguments arrives spread over VAL5, VAL6 and onward; they are joined
			// with single spaces, e.g. "sshd:" and "root" become VAL5 "sshd: root". A row with no
			// VAL5 gets an empty string.
			while ((value = (String) dataRowHash.get("VAL" + j)) != null)
			{
				if (j != 5)
				{
					sBuffer.append(" ");
				}

				sBuffer.append(value);
				dataRowHash.remove("VAL" + j);

				j++;
			}

			dataRowHash.put("VAL5", sBuffer.toString());
		}

		// 删除ps命令本身所在的行
		boolean isPSInfo = false;
		String tmpPid;
		// Scans backwards from the last record, skipping empty commands, until the ps command's
		// own row is found; the comparison ignores case.
		int j = detailStat.size();
		while (j > 0)
		{
			dataRowHash = (Hashtable) detailStat.get("REC" + j);
			tmpPid = (String) dataRowHash.get("VAL5");
			if ((tmpPid == null) || (tmpPid.length() <= 0))
			{
				j--;
				continue;
			}

			if (tmpPid
					.equalsIgnoreCase("/bin/ps -eo pid,fname,pcpu,pmem,command"))
			{
				isPSInfo = true;
				break;
			}

			j--;
		}

		if (isPSInfo)
		{
			int size = detailStat.size();
			// Rows after the match move down one key, e.g. 100 records with a match at REC98:
			// REC98 takes REC99, REC99 takes REC100, then REC100 is removed, keeping numbering
			// contiguous.
			for (int k = j; k < size; k++)
			{
				detailStat.put("REC" + k, detailStat.get("REC" + (k + 1)));
			}
			detailStat.remove("REC" + size);
		}

		return detailStat;
	}

	/**
	 * 获取路由表状态
	 * 
	 * @return Hashtable 路由表状态
	 */
	public Hashtable getRouteTableDetailState()
	{
		
		String commondContetnt = runTelnetCommand("netstat -route");
		if (commondContetnt == null)
		{
			return null;
		}
		LinkedList lineStrings = splitLines(commondContetnt);
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		return parseTable(
				lineStrings,
				3);
	}

	// ================================================================
	// 内部处理方法
	// ================================================================
	/**
	 * 以Telnet方式，输入主机名称、用户名称和用户密码连接到相应LINUX主机上，并执行相应的命令；
	 * 
	 * @param command
	 *            字符串，表示需要执行的命令
	 * @return String 命令执行结果，如果获取出错则为null
	 */
	private String runTelnetCommand(String command)
	{
		String resultData = null;
		InputStream inStr = null; // 读输入流
		OutputStreamWriter writer = null;
		// A new client per command: every getter pays for connect, login and logout.
		TelnetClient telnet = new TelnetClient();
		// 10-second connect timeout; setSoTimeout below makes a single read fail with an
		// IOException after 50 seconds.
		telnet.setDefaultTimeout(10000);
		try
		{
			telnet.connect(host, port);
			inStr = telnet.getInputStream();
			telnet.setSoTimeout(50000);
			writer = new OutputStreamWriter(telnet.getOutputStream());
			// looptime is the phase: 1 waits for the login prompt, 2 for the password prompt, 3
			// for the shell prompt or a login failure, 4 for the prompt after the command output.
			// All phases share one 50-second budget from begin, checked before each one-character
			// read.
			int looptime = 1;
			long begin = System.currentTimeMillis();
			while (System.currentTimeMillis() - begin < 50000)
			{
				StringBuffer cmdResultData = new StringBuffer();
				boolean loginSuccess = false;
				while ((System.currentTimeMillis() - begin < 50000))
				{
					int[] readData = new int[1];
					// -1 means the server closed the stream; it is turned into an IOException so
					// the catch returns null.
					readData[0] = inStr.read();

					if (readData[0] == -1)
					{
						log.debug("reader.read()==-1");
						throw new IOException("reader.read()==-1");
					}
					// Each byte becomes one char of the same value, so multi-byte characters are
					// not decoded.
					String readDataString = new String(readData, 0, 1);
					if (cmdResultData.length() > 0)
					{
						// A bare LF (10) gets a CR inserted before it, so lines end in CRLF as
						// splitLines requires.
						if ((readDataString.charAt(0) == 10)
								&& (cmdResultData.charAt(cmdResultData
										.length() - 1) != '\r'))
						{
							cmdResultData.append("\r");
						}
					}
					cmdResultData.append(readDataString);
					if ((looptime == 1) && (cmdResultData.indexOf(userPrompt) >= 0))
					{
						break;
					}
					if ((looptime == 2)
							&& (cmdResultData.indexOf(passwordPrompt) >= 0))
					{
						break;
					}
					if ((looptime >= 3)
							&& (cmdResultData.indexOf(shellPrompt) >= 0))
					{
						loginSuccess = true;
						break;
					}
					// Login incorrect ends phase 3 without loginSuccess, which the dispatch below
					// turns into a null result.
					if ((looptime >= 3)
							&& (cmdResultData.indexOf("Login incorrect") >= 0))
					{
						break;
					}
				}
				// After each phase its reply is sent: user, password, then the command once the
				// shell prompt was seen. A failed login, including running out of time in phase 3,
				// leaves resultData null and ends the loop.
				if (looptime == 1)
				{
					writer.write(user + "\r\n");
				}
				else if (looptime == 2)
				{
					writer.write(password + "\r\n");
				}
				else if ((looptime == 3) && (loginSuccess))
				{
					writer.write(command + "\r\n");
				}
				else if ((looptime == 3) && (!loginSuccess))
				{
					resultData = null;
					cmdResultData.delete(0, cmdResultData.length());
					break;
				}
				else if ((looptime == 4) && (loginSuccess))
				{
					// 去掉回显的命令行
					resultData = cmdResultData.substring(cmdResultData.indexOf("\n") + 1);
					// resultData holds everything after the first LF, dropping the echoed command;
					// the trailing shell prompt has no CRLF, so splitLines discards it.
					break;
				}
				// Without flush the reply stays buffered in the writer and the server never sees
				// it.
				writer.flush();
				looptime++;
				// Clearing the buffer makes the next phase match only new output, so an earlier
				// prompt cannot satisfy it.
				cmdResultData.delete(0, cmdResultData.length());
			}
		}
		catch (IOException e)
		{
			// Connect errors, read timeouts and end of stream all land here and yield null.
			log.debug("getCmdResultData() Exception:" + e.getMessage());
			resultData = null;
		}
		finally
		{
			try
			{
				if (inStr != null)
					inStr.close();
			}
			catch (IOException e)
			{
			}

			try
			{
				if (writer != null)
					writer.close();
			}
			catch (IOException e)
			{
			}

			try
			{
				telnet.disconnect();
			}
			catch (IOException e)
			{
			}
			catch (Exception e2)
			{
			}
		}
		return resultData;
	}

	/**
	 * 分割行
	 * 
	 * @param commandContent
	 *            要分割的命令结果字符串
	 * @return LinkedList 分割出来的行集合
	 */
	private static LinkedList splitLines(String commandContent)
	{
		// Null for null or empty input, which each getter treats like a failed command.
		if ((commandContent == null) || (commandContent.length() == 0))
			return null;
		LinkedList linestring = new LinkedList();
		int lineindex = 0;
		String line;
		// Cuts at each CRLF; text after the last one is dropped, e.g. "a\r\nb\r\n$ " yields ["a",
		// "b"], and consecutive CRLFs give empty lines.
		while ((line = commandContent.substring(lineindex,
				commandContent.length()))
				.indexOf("\r\n") >= 0)
		{

			int end = line.indexOf("\r\n");
			String s = line.substring(0, end);
			linestring.add(new String(s));
			lineindex = lineindex + end + 2;
		}
		return linestring;
	}

	/**
	 * 从内存的行集合中提取内存的数值
	 * 
	 * @param lineStrings
	 *            要处理的行集合
	 * @param lineNumber
	 *            行号：2为内存所在行，4为交换内存所在行
	 * @param column
	 *            1表示返回利用率，2表示返回总大小
	 * @param unit
	 *            表示返回值的单位，=1表示Byte,=2表示KByte,=3表示MByte
	 * @return String 内存数值
	 */
	private String extractMemoryValue(LinkedList lineStrings, int lineNumber,
			int column, int unit)
	{
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		String line = null;
		// Takes 1-based line lineNumber when the list is that long; otherwise line stays null and
		// null reaches the parser.
		for (int i = 1; i <= lineStrings.size(); i++)
		{
			if (i == lineNumber)
			{
				line = (String) lineStrings.get(i - 1);
				break;
			}
		}
		String memUtilization;
		// Only 2 and 4 are recognised: 2 goes to the memory parser, 4 to the swap parser, anything
		// else returns null.
		if (lineNumber == 2)
		{
			memUtilization = analyslsMemUtilization(line, column, unit);
		}
		else if (lineNumber == 4)
		{
			memUtilization = analyslsSwapMemUtilization(line, column, unit);
		}
		else
		{
			memUtilization = null;
		}
		return memUtilization;
	}

	/**
	 * 从内存的行集合中提取Hash集合
	 * 
	 * @param lineStrings
	 *            要处理的行集合
	 * @param start
	 *            起始行
	 * @return Hashtable 行信息内容
	 */
	private Hashtable parseTable(LinkedList lineStrings, int start)
	{
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		String line;
		Hashtable commandHash = null;
		for (int i = 1; i <= lineStrings.size(); i++)
		{
			line = (String) lineStrings.get(i - 1);
			// 进行取数据操作
			if (i >= start)
			{
				// Created only when some line reaches start, so output shorter than start lines
				// returns null rather than an empty table.
				if (commandHash == null)
				{
					commandHash = new Hashtable();
				}
				analysisDataTableUtilizaiton(commandHash, line, i - start + 1);
			}
		}
		return commandHash;
	}

	/**
	 * 从df命令输出的行集合中提取磁盘或INode的使用情况
	 * 
	 * @param lineStrings
	 *            要处理的行集合
	 * @param column
	 *            1表示返回利用率，2表示返回总大小
	 * @param unit
	 *            表示返回值的单位，=1表示Byte,=2表示KByte,=3表示MByte
	 * @return String 磁盘使用情况字符串
	 */
	private String parseDiskValue(LinkedList lineStrings, int column, int unit)
	{
		if ((lineStrings == null) || (lineStrings.size() == 0))
			return null;
		LinkedList diskName = new LinkedList();
		LinkedList diskUsedSize = new LinkedList();
		LinkedList diskTotalSize = new LinkedList();
		String line;
		for (int i = 1; i <= lineStrings.size(); i++)
		{
			line = (String) lineStrings.get(i - 1);
			if (i > 1)
			{
				analysisDiskSize(line, diskUsedSize, diskTotalSize, diskName);
			}
		}
		return analyslsDiskUtilization(diskUsedSize, diskTotalSize, diskName,
				column, unit);
	}
	
	/**
	 * Manual timing harness: fetches the total disk size once with unit 3 and prints elapsed
	 * milliseconds and the result.
	 */
	public static void main(String[] args)
	{
		NmaLinuxHostResourceTelnetAdapter adapter = new NmaLinuxHostResourceTelnetAdapter("203.0.113.10",0,"","","","","");
		System.out.println ("----------begin");
		long beginTime = System.currentTimeMillis();		
		String utDisk = adapter
		.getDiskTotalSize(3);
		long endTime = System.currentTimeMillis();
		System.out.println ("----------end");
		
		System.out.println (endTime - beginTime + "----" + utDisk);
	}
}
