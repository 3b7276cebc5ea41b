/*
 * Collects Linux host metrics over SSH: each metric call opens its own connection, runs one shell
 * command (vmstat, free, df, iostat, ps, netstat, or a read of /proc/net/dev), and passes the
 * standard output to parsing helpers inherited from the base class. openConnection sets the shared
 * connected flag, and each runner clears it again when it closes the session and connection. The
 * runners read stdout line by line, stopping at end of output or after 50 seconds. Table results
 * are Hashtables of rows keyed REC1..RECn, each holding columns VAL1, VAL2 and so on. If no
 * connection can be made, the result is null.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 
 * <p>
 * 类描述：Linux平台，主机资源性能采集SSH方式实现性能采集器
 * </p>
 * 
 */

public class NmaLinuxHostResourceSSHAdapter extends NmaLinuxHostResourceBase

{
	private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());// 日志处理类

	private String host = null; // 主机地址

	private int port; // 主机端口

	private String user = null; // 登录用户

	/**
	 * Used for password login, or as the passphrase of the key file when sshLoginKeyFileName is
	 * set.
	 */
	private String password = null; // 密码

	/**
	 * Only a successful openConnection sets this to true, and every runner resets it when it
	 * closes. Metric methods open a connection only while it is false, so if it stayed true they
	 * would get no connection and return null.
	 */
	private boolean connected = false; // SSH服务器是否已经连接

	private String sshLoginKeyFileName = ""; // SSH密钥文件名称：如~/.ssh/id_rsa1.key，如果为null或者“”，则表示密码登录，否则为密钥登录

	public NmaLinuxHostResourceSSHAdapter(String host, int port, String user,
			String password, String sshLoginKeyFileName)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.connected = false;
		this.sshLoginKeyFileName = sshLoginKeyFileName;
	}

	public String getSshLoginKeyFileName()
	{
		return sshLoginKeyFileName;
	}

	/**
	 * Takes effect at the next openConnection, since every metric call builds a new connection.
	 */
	public void setSshLoginKeyFileName(String sshLoginKeyFileName)
	{
		this.sshLoginKeyFileName = sshLoginKeyFileName;
	}

	/**
	 * 获取CPU利用率总的值
	 * 
	 * @return String CPU利用率总的值
	 */
	public String getCPUUtilitiation()
	{
		String strCPUUtilization = null;
		Connection conn = null;

		// 进行连接操作
		if (connected == false)
		{
			conn = openConnection();
		}

		// conn is still null if connected was already true or if openConnection failed; in either
		// case no command runs.
		if (conn == null)
		{
			return null;
		}
		Session sess = null;
		try
		{
			// vmstat with arguments 1 3 takes three one-second samples, printed after two header
			// lines, so the fifth output line is the last sample.
			String commond = "/usr/bin/vmstat 1 3";
			sess = conn.openSession();
			sess.execCommand(commond);
			BufferedReader brRead = new BufferedReader(new InputStreamReader(
					new StreamGobbler(sess.getStdout())));
			int lineNumber = 1;
			String line = null;
			long begin = System.currentTimeMillis();
			// The 50-second limit is checked only between reads, so a readLine that blocks waiting
			// for output is not cut short.
			while (System.currentTimeMillis() - begin < 50000)
			{
				line = brRead.readLine();
				if (line != null)
				{
					// Breaking here leaves line holding the fifth line for the parser.
					if (lineNumber == 5) // 取第3次采样所在行
					{
						break;
					}
					lineNumber++;
				}
				else
				{
					// A null read still advances lineNumber. For example, if output ends after
					// three lines, the null read at count 4 is logged and counted, and the null
					// read at count 5 breaks with line null.
					if (lineNumber < 5)
					{
						log
								.error("error:continue:lineCount < 5:"
										+ commond
										+ ":System.currentTimeMillis() - begin="
										+ (System.currentTimeMillis() - begin));
						lineNumber++;
						continue;
					}
					break;
				}
			}

			// lineNumber can be below 5 here only when the time limit ended the loop.
			if (lineNumber < 5)
			{
				log.error("error:break:lineCount < 3:" + commond
						+ ":System.currentTimeMillis() - begin="
						+ (System.currentTimeMillis() - begin));
			}

			strCPUUtilization = analyslsCPUUtilization(line);
			sess.close();
			conn.close();
			// Every call closes its own connection, so the next metric call connects again.
			connected = false;
		}
		catch (IOException e)
		{
			log.debug("getCPUUtilization() is exception :" + e.getMessage());
			// On an I/O failure, whatever was opened is closed, and the method returns null.
			if (sess != null)
			{
				sess.close();
			}
			if (conn != null)
			{
				conn.close();
				connected = false;
			}
		}

		return strCPUUtilization;
	}

	/**
	 * 获取内存利用率
	 * 
	 * @return String 内存利用率
	 */
	public String getMemUtilization()
	{
		return runFreeCommand(2, 1, 0);
	}

	/**
	 * 获取内存总数
	 * 
	 * @return String 内存总量
	 */
	public String getMemTotalSize(int unit)
	{
		return runFreeCommand(2, 2, unit);
	}

	/**
	 * 获取交换内存利用率
	 * 
	 * @return String 交换内存利用率
	 */
	public String getSwapMemUtilization()
	{
		// The fourth line of the free -b output goes to the swap parser instead of the memory
		// parser.
		return runFreeCommand(4, 1, 0);
	}

	/**
	 * 获取交换内存总数
	 * 
	 * @return String 交换内存总量
	 */
	public String getSwapMemTotalSize(int unit)
	{
		return runFreeCommand(4, 2, unit);
	}

	/**
	 * 获取磁盘利用率
	 * 
	 * @return String 磁盘利用率
	 */
	public String getDiskUtilization()
	{
		// The -P option keeps each filesystem on one POSIX-format line, and -m reports sizes in
		// megabytes.
		return runDiskCommand("df -Pm", 1, 0);
	}

	/**
	 * 获取磁盘总大小
	 * 
	 * @return String 磁盘总大小
	 */
	public String getDiskTotalSize(int unit)
	{
		return runDiskCommand("df -Pm", 2, unit);
	}

	/**
	 * 获取磁盘详细信息
	 * 
	 * @return Hashtable 磁盘详细信息
	 */
	public Hashtable getDiskDetailStat()
	{
		// With startLine 1 no line is skipped, so only the grep filter for '/' decides which
		// output lines become rows.
		return runCommandTable("df -Pm |grep /", 1);
	}

	/**
	 * 获取INode利用率
	 * 
	 * @return String INode总利用率
	 */
	public String getINodeUtilization()
	{
		// The -i option reports inode counts instead of blocks, and they go through the same df
		// parsing as disk usage.
		return runDiskCommand("df -Pi", 1, 0);
	}

	/**
	 * 获取INode详细状态
	 * 
	 * @return Hashtable INode详细状态
	 */
	public Hashtable getINodeDetailStat()
	{
		return runCommandTable("df -Pi", 2);
	}

	/**
	 * 获取磁盘IO详细状态
	 * 
	 * @return Hashtable 磁盘IO详细状态
	 */
	public Hashtable getDiskIODetailStat()
	{
		// Rows begin at the fourth output line, so the first three lines of iostat -d output are
		// dropped.
		return runCommandTable("iostat -d", 4);
	}

	/**
	 * 获取网络接口详细信息
	 * 
	 * @return Hashtable 网络接口详细状态
	 */
	public Hashtable getInterfaceDetailStat()
	{
		// Rows begin at the third line, past the two header lines of /proc/net/dev.
		Hashtable detailStat = runCommandTable("/bin/cat /proc/net/dev", 3);

		if (detailStat == null)
		{
			return detailStat;
		}

		// 对结果进行转换
		for (int i = 1; i <= detailStat.size(); i++)
		{
			Hashtable dataRowHash = (Hashtable) detailStat.get("REC" + i);
			String value = (String) dataRowHash.get("VAL1");

			// If the first token does not end with ':', the interface name and first counter
			// arrived joined. For example, VAL1 "eth0:123" becomes VAL1 "eth0" and VAL2 "123".
			if (value.charAt(value.length() - 1) != ':')
			{
				Hashtable newDataRowHash = new Hashtable();
				int index = value.indexOf(":");
				newDataRowHash.put("VAL1", value.substring(0, index));
				newDataRowHash.put("VAL2", value.substring(index + 1, value.length()));

				// Each original column from VAL2 onward moves one place right to make room for the
				// split-off counter.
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
				// Otherwise the name stood alone, as in "eth0:", and only its trailing colon is
				// removed.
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
		Hashtable detailStat = runCommandTable(
				"/bin/ps -eo pid,fname,pcpu,pmem,command", 2);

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
			// A command containing spaces is split across VAL5, VAL6 and so on. For example, VAL5
			// "/bin/ps", VAL6 "-eo" and VAL7 "pid,fname,pcpu,pmem,command" join into one VAL5, and
			// the extra keys are removed.
			int j = 5;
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

			// A row with no fifth column gets an empty VAL5.
			dataRowHash.put("VAL5", sBuffer.toString());
		}

		// 删除ps命令本身所在的行
		boolean isPSInfo = false;
		String tmpPid;
		// Scans backward from the last row, skipping rows with an empty command, and stops at the
		// first row whose command matches this ps invocation.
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

		// Removes the matched row by shifting the rows after it down one place. For example, with
		// 4 rows and a match at 2, REC2 takes REC3, REC3 takes REC4, and REC4 is removed.
		if (isPSInfo)
		{
			int size = detailStat.size();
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
		return runCommandTable("netstat -route", 3);
	}

	/**
	 * 连接到SSH服务器上
	 * 
	 * @return Connection SSH连接
	 */
	private Connection openConnection()
	{
		Connection conn = null;
		boolean isAuthenok = false;

		// 不进行连接操作
		if ((host == null) || (host.length() == 0))
		{
			conn = null;
		}
		else
		{
			// The connect call uses the known-hosts verifier from NmaCollectorCommonFun, a 5000 ms
			// connect timeout and a 10000 ms key-exchange timeout.
			conn = new Connection(host, port);
			try
			{
				// 建立连接
				conn.connect(NmaCollectorCommonFun.knownHostsVerifier(), 5000, 10000);

				// 验证用户身份
				if ((sshLoginKeyFileName != null)
						&& (!sshLoginKeyFileName.equals("")))
				{
					isAuthenok = conn.authenticateWithPublicKey(user, new File(
							sshLoginKeyFileName), password);
				}
				else
				{
					isAuthenok = conn.authenticateWithPassword(user, password);
				}

				// A failed login closes the connection and returns null, just as a connect error
				// does.
				if (isAuthenok == false)
				{
					log.debug("conn.authenticateWithPassword is failed!!!");
					conn.close();
					conn = null;
					connected = false;
				}
				else
				{
					connected = true;
				}
			}
			catch (IOException e)
			{
				log.debug("conn.connect() exception : " + e.getMessage());
				conn.close();
				conn = null;
				connected = false;
			}
		}

		return conn;
	}

	// =====================================================================================
	// 内部处理方法
	// =====================================================================================
	/**
	 * 执行free命令
	 * 
	 * @param commandLine
	 *            取值所在行：2为内存所在行，4为交换内存所在行
	 * @param column
	 *            1表示返回利用率，2表示返回总大小
	 * @param unit
	 *            表示返回值的单位，=1表示Byte,=2表示KByte,=3表示MByte
	 * @return String
	 */
	private String runFreeCommand(int commandLine, int column, int unit)
	{
		String utilization = null;
		Connection conn = null;

		// 进行连接操作
		if (connected == false)
		{
			conn = openConnection();
		}

		if (conn == null)
		{
			return null;
		}
		Session sess = null;
		try
		{
			sess = conn.openSession();
			// The -b option reports all sizes in bytes.
			String commond = "free -b";
			sess.execCommand(commond);
			BufferedReader brRead = new BufferedReader(new InputStreamReader(
					new StreamGobbler(sess.getStdout())));
			int lineNumber = 1;
			String line = null;
			long begin = System.currentTimeMillis();
			while (System.currentTimeMillis() - begin < 50000)
			{
				line = brRead.readLine();
				if (line == null)
				{
					break;
				}
				if (lineNumber == commandLine)
				{
					break;
				}
				lineNumber++;
			}
			// Any commandLine other than 2 or 4 yields null, although the command still runs.
			if (commandLine == 2)
			{
				utilization = analyslsMemUtilization(line, column, unit);
			}
			else if (commandLine == 4)
			{
				utilization = analyslsSwapMemUtilization(line, column, unit);
			}
			else
			{
				utilization = null;
			}
			sess.close();
			conn.close();
			connected = false;
		}
		catch (IOException e)
		{
			log.debug("analysisCommonMemoryUtilization() is exception :"
					+ e.getMessage());
			if (sess != null)
			{
				sess.close();
			}
			if (conn != null)
			{
				conn.close();
				connected = false;
			}
		}

		return utilization;
	}

	/**
	 * 执行命令，从起始行开始把输出解析为表格数据
	 * 
	 * @param command
	 *            命令名称
	 * @param startLine
	 *            开始行
	 * @return Hashtable 返回值Hashtable
	 */
	private Hashtable runCommandTable(String command, int startLine)
	{
		Connection conn = null;

		// 进行连接操作
		if (connected == false)
		{
			conn = openConnection();
		}

		if (conn == null)
		{
			return null;
		}
		Session sess = null;
		Hashtable commandHash = null;

		try
		{
			sess = conn.openSession();
			sess.execCommand(command);
			BufferedReader brRead = new BufferedReader(new InputStreamReader(
					new StreamGobbler(sess.getStdout())));
			int lineNumber = 1;
			String line;
			long begin = System.currentTimeMillis();
			while (System.currentTimeMillis() - begin < 50000)
			{
				line = brRead.readLine();
				if (line != null)
				{
					// 进行取数据操作
					if (lineNumber >= startLine)
					{
						// The table is created only when the first row arrives, so output shorter
						// than startLine lines gives null rather than an empty table.
						if (commandHash == null)
						{
							commandHash = new Hashtable();
						}

						analysisDataTableUtilizaiton(commandHash, line,
								lineNumber - startLine + 1);
					}

					lineNumber++;
				}
				else
				{
					break;
				}
			}

			sess.close();
			conn.close();
			connected = false;
		}
		catch (IOException e)
		{
			log.debug("analysisCommonDetailStat() is exception :"
					+ e.getMessage());
			if (sess != null)
			{
				sess.close();
			}
			if (conn != null)
			{
				conn.close();
				connected = false;
			}
		}

		return commandHash;
	}

	/**
	 * 执行df命令，取磁盘或INode的使用情况
	 * 
	 * @param filesystemCommand
	 *            命令名称
	 * @param column
	 *            1表示返回利用率，2表示返回总大小
	 * @param unit
	 *            表示返回值的单位，=1表示Byte,=2表示KByte,=3表示MByte
	 * @return String 使用情况字符串
	 */
	private String runDiskCommand(String filesystemCommand, int column, int unit)
	{
		String utilization = null;
		Connection conn = null;

		// 进行连接操作
		if (connected == false)
		{
			conn = openConnection();
		}

		if (conn == null)
		{
			return null;
		}
		Session sess = null;
		try
		{
			sess = conn.openSession();
			sess.execCommand(filesystemCommand);
			BufferedReader brRead = new BufferedReader(new InputStreamReader(
					new StreamGobbler(sess.getStdout())));
			int lineNumber = 1;
			// Parallel lists that analysisDiskSize fills from each data line and that
			// analyslsDiskUtilization later combines according to column and unit.
			LinkedList diskName = new LinkedList();
			LinkedList diskUsedSize = new LinkedList();
			LinkedList diskTotalSize = new LinkedList();
			String line;
			long begin = System.currentTimeMillis();
			while (System.currentTimeMillis() - begin < 50000)
			{
				line = brRead.readLine();
				if (line != null)
				{
					// 进行分析操作
					if (lineNumber > 1)
					{
						analysisDiskSize(line, diskUsedSize, diskTotalSize,
								diskName);
					}
					lineNumber++;
				}
				else
				{
					break;
				}
			}
			// Runs even when the time limit ended the loop, using only the lines read so far.
			utilization = analyslsDiskUtilization(diskUsedSize, diskTotalSize,
					diskName, column, unit);
			sess.close();
			conn.close();
			connected = false;
		}
		catch (IOException e)
		{
			log.debug("analysisCommonDiskUtilization() is exception :"
					+ e.getMessage());
			if (sess != null)
			{
				sess.close();
			}
			if (conn != null)
			{
				conn.close();
				connected = false;
			}
		}
		return utilization;
	}
}
