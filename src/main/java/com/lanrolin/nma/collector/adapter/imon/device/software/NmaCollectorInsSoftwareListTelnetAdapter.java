/*
 * Collects the installed-package list of a host by logging in over Telnet, running rpm and parsing
 * its output into numbered records. The constructor copies the host, port, credentials, the three
 * prompt strings and the filter from the configuration. doWatch calls querySoftwareList, which
 * builds the command and hands it to execTelnetCmd. execTelnetCmd drives the login dialogue by
 * reading one byte at a time and matching prompts, and returns the command output, or null on
 * timeout, failed login or any exception. querySoftwareList re-decodes that text as GBK and drops
 * lines that are not package rows; doWatch then copies the rows into msg with STATE IS, or NA when
 * none remain.
 */
package com.lanrolin.nma.collector.adapter.imon.device.software;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

public class NmaCollectorInsSoftwareListTelnetAdapter extends
		NmaCollectorAdaptorBase
{
	// telnet所需参数
	private String host = "";

	private int port = 0;

	private String userName = "";

	private String password = "";

	/**
	 * Prompt strings the dialogue waits for; each is matched anywhere in the text read so far in
	 * the current phase, not only at its end.
	 */
	private String loginPrompt = "";

	private String passwordPrompt = "";

	private String cmdPrompt = "";

	private String filterName = "";

	public NmaCollectorInsSoftwareListTelnetAdapter(
			NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);

		host = cfgParam.getIp_addr();
		port = cfgParam.getTelnet_port();
		userName = cfgParam.getUser_name();
		password = cfgParam.getPassword();
		loginPrompt = cfgParam.getTelnet_login_prmt();
		passwordPrompt = cfgParam.getTelnet_passwd_prmt();
		cmdPrompt = cfgParam.getTelnet_cmd_prmt();
		filterName = NmaCollectorCommonFun
				.getValueByKey(
						cfgParam.getCmdParam(), "PARAM_NAME", ';');

	}

	@Override
	protected void doWatch()
	{
		Hashtable hSoftwareList = querySoftwareList();
		// An empty map covers a null result, a failed decode and output with no package rows
		// alike.
		if (hSoftwareList.keySet().size() <= 0)
		{
			// 没有可采集的信息
			value.put("DESCRIBE", "The TELNET request might have timed out");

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

		String szCmd = "/bin/rpm -qa --last ";

		// Single quotes in the filter become '\'' so grep receives it as one argument. grep
		// narrows by substring; the loop below keeps only exact name matches.
		if (!filterName.trim().equals(""))
		{
			// 过滤词用单引号包裹，避免被shell解释
			szCmd = szCmd + " |grep '" + filterName.replace("'", "'\\''") + "'";
		}

		String szResult = execTelnetCmd(host, port, userName, password,
				loginPrompt, passwordPrompt, cmdPrompt, szCmd);
		if ( (szResult != null) && (szResult.length() > 0))
		{
			// 开始按字符串的默认字符集ISO8859_1 缺省字符串则按GBK流行字符集解码
			String sUnicodeResult = "";
			try
			{
				// execTelnetCmd builds each char from one raw byte in the range 0 to 255, so
				// encoding back as ISO8859_1 restores the original bytes, which can then be
				// decoded as GBK. If this throws, the text stays empty and no rows are produced.
				sUnicodeResult = new String(szResult.getBytes("ISO8859_1"),
						"GBK");
			} catch (Exception e)
			{
				log.debug(new StringBuilder("Exception:").append(e
						.toString()).toString());

			}
			// 结束UNICODE解码处理

			String[] szaryLineTmp = sUnicodeResult.split("\r\n");

			int i = 0;
			int recIndex = 1;

			// ---------------------------------------------
			for (i = 0; i < szaryLineTmp.length; i++)
			{
				Hashtable rec = new Hashtable();

				// The line is trimmed first so that leading spaces do not produce an empty name;
				// the first space then separates the name from the install time.
				String[] szaryTmp = szaryLineTmp[i].trim().split(" ", 2);
				if (szaryTmp.length < 2)
				{
					log.debug("szaryTmp.length < 2");
					continue;
				}

				if ( (filterName != null) && !filterName.equals("")
						&& !szaryTmp[0].trim().equals(filterName))
				{
					log.debug("szMatchWord != null && !szMatchWord.equals(\"\") && !szaryTmp[0].trim().equals(szMatchWord)");
					continue;
				}

				// 去除随着空格离开...\r\n...的乱码情况
				if ( (szaryTmp[0].trim().length() <= 0)
						&& (szaryTmp[1].trim().length() <= 0))
				{
					log.debug("szaryTmp[0].trim().length() <= 0 && szaryTmp[1].trim().length() <= 0");
					continue;
				}

				// 去除随着空格离开...login...的提示字符串情况
				if (szaryTmp[0].trim().indexOf(userName) >= 0)
				{
					log.debug("szaryTmp[0].trim().length() <= 0 && szaryTmp[1].trim().length() <= 0");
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
		} else
		{
			// 查询TELNET请求超时
			log.debug("szResult == null || szResult.length() <= 0");
		}
		return rethSoftwareList;
	}

	/**
	 * 通过telnet方式远程执行命令
	 * 
	 * @return command实际返回字符串
	 */
	private String execTelnetCmd(String host, int port, String userName,
			String password, String loginPrompt, String passwordPrompt,
			String cmdPrompt, String command)
	{
		log.debug(new StringBuilder("getCmdResultData(")
				.append(host)
				.append(",")
				.append(port)
				.append(",")
				.append(userName)
				.append(",")
				.append("******")
				.append(",")
				.append(loginPrompt)
				.append(",")
				.append(passwordPrompt)
				.append(",")
				.append(cmdPrompt)
				.append(",")
				.append(command)
				.append(") begin ...")
				.toString());
		// Serves both as the deadline for the whole dialogue and as the socket read timeout, in
		// milliseconds. The 5000 ms default applies only until connect; after that, setSoTimeout
		// replaces it.
		int TELNET_TIMEOUT = 50000;
		InputStream reader = null;
		OutputStreamWriter writer = null;
		String strResult = null;
		TelnetClient t = new TelnetClient();
		t.setDefaultTimeout(5000);
		try
		{
			log.debug(new StringBuilder("connect(").append(host).append(
					",").append(port).append(") begin...").toString());
			// a dumb terminal, as the CLI driver object announces: no control sequences in the output
			t.addOptionHandler(new TerminalTypeOptionHandler("dumb", true, true, true, true));
			t.connect(host, port);
			log.debug(new StringBuilder("connect(").append(host).append(
					",").append(port).append(") return.").toString());
			reader = t.getInputStream();
			
			// Must come after connect, because it acts on the socket that connect opened.
			t.setSoTimeout(TELNET_TIMEOUT);
			
			writer = new OutputStreamWriter(t.getOutputStream());
			int phaseCount = 1;
			// Both loops check the same startTime, so the 50000 ms covers all phases together
			// rather than each phase separately.
			long startTime = System.currentTimeMillis();
			boolean bInWhileLoop = true;
			while ( (System.currentTimeMillis() - startTime) < TELNET_TIMEOUT)
			{
				// 阶段: 1.等待登录提示后发送用户名 2.等待密码提示后发送密码
				// 3.等待命令提示符后发送命令 4.等待命令提示符后取得结果
				StringBuffer sbOneLine = new StringBuffer();
				boolean bRecvPrompt = false;
				String sPrompt = "";
				while ( (System.currentTimeMillis() - startTime) < TELNET_TIMEOUT)
				{
					int[] aryBuffer = new int[1];
					// Reads one byte per pass so that prompts with no trailing newline are still
					// seen. At end of stream read returns -1, which is not a valid code point; the
					// String constructor below then throws, and the outer catch returns null.
					aryBuffer[0] = reader.read();
					if (aryBuffer[0] == -1)
					{
						log.debug("reader.read()==-1");
					}
					sPrompt = new String(aryBuffer, 0, 1);
					// A bare LF gets a CR inserted before it so the result can later be split on
					// CRLF: 'a\nb' is stored as 'a\r\nb'. An LF arriving as the first character of
					// the buffer is left unchanged.
					if ( (sbOneLine.length() > 0) && (sPrompt.charAt(0) == '\n'))
					{
						if (sbOneLine.charAt(sbOneLine.length() - 1) != '\r')
						{
							sbOneLine.append("\r");
						}
					}
					sbOneLine.append(sPrompt);

					// 只有收到命令提示符才算登录成功
					if ( (phaseCount >= 3) && (sbOneLine.indexOf(cmdPrompt) >= 0))
					{
						bRecvPrompt = true;
						break;
					}

					// In phases 1 and 2 the inner loop can also end on timeout without a prompt.
					// The user name or password is then written anyway, and the outer loop exits
					// with bInWhileLoop still true, which gives null.
					if ( ( (phaseCount == 1) && (sbOneLine.indexOf(loginPrompt) >= 0))
							|| ( (phaseCount == 2) && (sbOneLine
									.indexOf(passwordPrompt) >= 0))
							|| ( (phaseCount >= 3) && (sbOneLine
									.indexOf("Login incorrect") >= 0)))
					{
						break;
					}
				}// while read one line

				if (phaseCount == 1)
				{
					log.debug(new StringBuilder("write(")
							.append(userName)
							.append("\r\n)")
							.append(" begin...")
							.toString());
					writer.write(userName + "\r\n");

				} else if (phaseCount == 2)
				{
					log.debug(new StringBuilder("write(")
							.append("******")
							.append("\r\n)")
							.append(" begin...")
							.toString());
					writer.write(password + "\r\n");

				} else if ( (phaseCount == 3) && (bRecvPrompt))
				{
					log.debug(new StringBuilder("write(")
							.append(command)
							.append("\r\n)")
							.append(" begin...")
							.toString());
					writer.write(command + "\r\n");
				} else if ( (phaseCount == 3) && (!bRecvPrompt))
				{
					log.debug("phaseCount == 3) && (!isLogin)");
					// Reaching phase 3 without cmdPrompt means the inner loop stopped on 'Login
					// incorrect' or on timeout, so the dialogue ends with a null result.
					strResult = null;
					sbOneLine.delete(0, sbOneLine.length());
					bInWhileLoop = false;
					break;
				} else if ( (phaseCount == 4) && (bRecvPrompt))
				{
					log.debug("phaseCount == 4) && (isLogin)");
					// the echoed command line is not output
					strResult = sbOneLine.substring(sbOneLine.indexOf("\n") + 1);
					log.debug(new StringBuilder("strResult=[")
							.append(strResult)
							.append("]")
							.toString());
					bInWhileLoop = false;
					break;
				}

				// Sends what this phase wrote; after the phase 3 write, phase 4 reads the command
				// output up to the next prompt.
				writer.flush();
				phaseCount++;
				sbOneLine.delete(0, sbOneLine.length());
			}// while, timeout or done.

			// Still true only when the deadline passed before phase 4 finished, so partial output
			// is never returned.
			if (bInWhileLoop)
			{
				strResult = null;
			}

		} catch (IOException ex)
		{
			log.debug(new StringBuilder("getCmdResultData() IOException:")
					.append(ex.getMessage())
					.toString());
			strResult = null;
		} catch (Exception ex)
		{
			log.debug(new StringBuilder("getCmdResultData() Exception:")
					.append(ex.getMessage())
					.toString());
			strResult = null;
		} finally
		{
			// Each close is attempted separately so that a failure on one still lets the others
			// run; errors during cleanup are ignored.
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			} catch (IOException ex)
			{
			}
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			} catch (IOException ex)
			{
			}

			try
			{
				t.disconnect();
			} catch (IOException ex)
			{
			} catch (Exception ex)
			{
			}
		}

		return strResult;
	}


	public static void main(String[] args)
	{
		Hashtable rethSoftwareList = new Hashtable();
		NmaCollectorMonitorCfg cfg = new NmaCollectorMonitorCfg();
		NmaCollectorInsSoftwareListTelnetAdapter cp = new NmaCollectorInsSoftwareListTelnetAdapter(cfg);

		// Runs the dialogue against a fixed host and splits lines much as querySoftwareList does,
		// without the GBK re-decoding or the name filter.
		String szResult = cp.execTelnetCmd("203.0.113.10", 23, "demo_user",
				"<password>", "login:", ":", "$", "/bin/rpm -qa --last ");
		if ( (szResult == null) || (szResult.length() <= 0))
		{
			return;
		}
		System.out.println(szResult);
		String[] szaryLineTmp = szResult.split("\r\n");

		int i = 0;
		int recIndex = 1;
		System.out.println(szaryLineTmp.length);
		// ---------------------------------------------

		for (i = 0; i < szaryLineTmp.length; i++)
		{

			Hashtable rec = new Hashtable();
			String[] szaryTmp = szaryLineTmp[i].split(" ", 2);
			if (szaryTmp[0].trim().indexOf("demo_user") >= 0)
			{
				continue;
			}

			rec.put("VAL11", szaryTmp[0].trim());
			rec.put("VAL13", szaryTmp[1].trim());
			rec.put("VAL1", "");
			rec.put("VAL2", "");
			rec.put("VAL12", "");
			rethSoftwareList.put("REC" + recIndex, rec);
			System.out.println(new StringBuilder("put REC")
					.append(recIndex)
					.append("[")
					.append(rec.toString())
					.append("]")
					.toString());
			recIndex++;
		}
		System.out.print(rethSoftwareList.toString());
	}
}
