/*
 * Moves mail rows through spreadsheet queues under one folder, shared by a single lazily created
 * instance. writeEmail turns its arguments into a 20-column row and appends it to a daily
 * queue.send sheet per appId.itemId. readEmailInBox reads last week's and then this week's
 * queue.receive sheets, hands each row not yet done to the class named in its reader column, and
 * stores the outcome in a matching receive.deal.record sheet so that later runs skip handled rows.
 * Column positions are fixed by the colindex_ constants and excelTitle, and the cached local IPv4
 * lookup is stamped into each sent mail's sequence.
 */
package com.lanrolin.emacd.agent;

import com.lanrolin.nma.collector.common.ExcelUtil;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/** 
 * <p>功能描述: Email呼叫分配代理类。
 * 用来分配发送发给某业务（邮件）；
 * 收取业务邮箱中的邮件,调用对应处理接收邮件的类(例如业务处理的逻辑，引擎的回调等);
 * 被调用的对象需要实现IEMACDAgentReceiveProcessing接口。</p>
 * @Title: EMACDAgent.java
 */
public class EMACDAgent {
	/**
	 * Created by the first getInstance call; later calls return it unchanged.
	 */
	private static EMACDAgent instance = null;
	/**
	 * Counter glued onto each sent mail's sequence; it is only incremented inside writeEmail while
	 * writeLock is held, so it rises by one per mail starting from 1.
	 */
	private static long sequence = 0;
	/**
	 * Empty means not looked up yet; once getLocalHostAddress stores a value, every later call
	 * returns it without touching the network.
	 */
	private static String localHostAddressCache = "";// just for getLocalHostAddress()
	/**
	 * Root of the queue folders. readEmailInBox and writeEmail add a trailing '/' before building
	 * paths, so a value set without one still works.
	 */
	private String emailACDAgentFolder = "/opt/java/mule-standalone-link/setup/EMailACDAgent/";
	protected NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());
	/**
	 * Joins a row's cells into one string that is split again later; a cell value containing this
	 * text would shift every later column.
	 */
	private String columnSeparator = "&&IMONCOLUMNSEPARATOR&&";
	/**
	 * Holds 20 titles, one per colindex_ constant. It is passed to ExcelUtil.write before rows are
	 * appended, which is why the readers start at row index 1.
	 */
	public static final String[] excelTitle = new String[] { "系统ID", "项目ID", "邮件序列号", "子文件夹", "邮件服务器IP", "邮件服务器端口", "邮件服务帐号",
			"邮件服务密码", "发件人", "收件人", "抄送", "暗送", "标题", "日期", "正文格式", "正文内容", "文件服务器IP", "附件", "阅读器", "处理标记" };

	// column indexes of a mail row
	public static final int colindex_appId = 0;
	public static final int colindex_itemId = 1;
	public static final int colindex_emailId = 2;
	public static final int colindex_queueSubPath = 3;
	public static final int colindex_host = 4;
	public static final int colindex_port = 5;
	public static final int colindex_username = 6;
	public static final int colindex_password = 7;
	public static final int colindex_from = 8;
	public static final int colindex_to = 9;
	public static final int colindex_cc = 10;
	public static final int colindex_bcc = 11;
	public static final int colindex_title = 12;
	public static final int colindex_createdate = 13;
	public static final int colindex_contentstytle = 14;
	public static final int colindex_content = 15;
	public static final int colindex_affixFileServerIp = 16;
	public static final int colindex_affixFileName = 17;
	public static final int colindex_reader = 18;
	/**
	 * Holds the deal result as "<code>,<time>", for example "0,<time>" after a successful
	 * callback; hasDealRecord reads the code before the comma.
	 */
	public static final int colindex_mark = 19;

	// for readEmailInBox
	private static final Object readLock = new Object();

	// for writeEmail
	private static final Object writeLock = new Object();

	/**
	 * Keeps the default folder when the argument is null or empty.
	 */
	private EMACDAgent(String emailACDAgentFolderParam) {
		if (emailACDAgentFolderParam != null && !emailACDAgentFolderParam.equals("")) {
			this.emailACDAgentFolder = emailACDAgentFolderParam;
		}
	}

	/**
	 * Synchronized so that two first callers cannot create two instances. The folder argument only
	 * counts on the first call; later calls ignore it, and setEmailACDAgentFolder changes it
	 * instead.
	 */
	public static synchronized EMACDAgent getInstance(String emailACDAgentFolderParam) {
		if (instance == null) {
			instance = new EMACDAgent(emailACDAgentFolderParam);
		}
		return instance;
	}

	/**
	 * 方法描述:接收Email业务方法。
	 * @param appId
	 * @param itemId
	 * @return int
	 */
	public int readEmailInBox(String appId, String itemId) {
		// readSuccedCount is the return value (callback results >= 0), readTotal counts rows
		// actually processed, and total counts every row seen, including those skipped as done.
		int readSuccedCount = 0;
		int readTotal = 0;
		int total = 0;
		log.debug("readEmailInBox(" + appId + "," + itemId + ") begin ....");
		// The static readLock serializes whole reads, so two threads in this JVM never process
		// rows here at the same time before their deal records are written.
		synchronized (readLock) {
			if (!this.emailACDAgentFolder.endsWith("/") && !this.emailACDAgentFolder.endsWith("\\")) {
				this.emailACDAgentFolder = this.emailACDAgentFolder + "/";
			}
			String tmpSubPath = appId + "." + itemId;

			// 从上星期取
			String excelFullPath = this.emailACDAgentFolder + "queue.receive/" + tmpSubPath + "/" + tmpSubPath
					+ ".queue.receive." + ExcelUtil.getLastWeekDescription() + ".xls";
			// Paths look like
			// <folder>queue.receive/<appId>.<itemId>/<appId>.<itemId>.queue.receive.<week>.xls,
			// with a .receive.deal.record.<week>.xls beside it. Last week is read first so that
			// rows left from the previous week are still handled.
			String dealRecFullPath = this.emailACDAgentFolder + "queue.receive/" + tmpSubPath + "/" + tmpSubPath
					+ ".receive.deal.record." + ExcelUtil.getLastWeekDescription() + ".xls";
			// A null table makes the loop run zero times; i starts at 1 to skip the title row.
			String[][] tab1 = ExcelUtil.readExcelToTable(excelFullPath, "queue.receive");
			for (int i = 1; tab1 != null && i < tab1.length; i++) {
				total++;

				// Rows whose deal record holds a result >= 0 are skipped; rows with no record, or
				// with a negative result, are processed again.
				if (hasDealRecord(tab1[i], dealRecFullPath)) {
					continue;
				}

				int lfHresult = processEmail(tab1[i]);
				if (lfHresult >= 0) {
					readSuccedCount++;
				}
				readTotal++;
				String dealRecVal = lfHresult + "," + ExcelUtil.getTimeDescription();
				// Stores for example "0,<time>" into column 19 of this row, which recordDeal then
				// writes to the deal-record sheet. Each row must therefore have at least 20 cells.
				tab1[i][19] = dealRecVal;
				recordDeal(tab1[i], dealRecFullPath);
			}

			// 从这星期取
			excelFullPath = this.emailACDAgentFolder + "queue.receive/" + tmpSubPath + "/" + tmpSubPath
					+ ".queue.receive." + ExcelUtil.getWeekDescription() + ".xls";
			dealRecFullPath = this.emailACDAgentFolder + "queue.receive/" + tmpSubPath + "/" + tmpSubPath
					+ ".receive.deal.record." + ExcelUtil.getWeekDescription() + ".xls";
			// Repeats the same steps for this week's files; each week's rows are checked only
			// against that week's own deal record.
			tab1 = ExcelUtil.readExcelToTable(excelFullPath, "queue.receive");
			for (int i = 1; tab1 != null && i < tab1.length; i++) {
				total++;

				if (hasDealRecord(tab1[i], dealRecFullPath)) {
					continue;
				}

				int lfHresult = processEmail(tab1[i]);
				if (lfHresult >= 0) {
					readSuccedCount++;
				}
				readTotal++;
				String dealRecVal = lfHresult + "," + ExcelUtil.getTimeDescription();
				tab1[i][19] = dealRecVal;
				recordDeal(tab1[i], dealRecFullPath);
			}
		}

		log.debug("readEmailInBox(" + appId + "," + itemId + ") end.readSuccedCount = " + readSuccedCount
				+ ",readTotal=" + readTotal + ",total=" + total);
		return readSuccedCount;
	}

	/**
	 * 方法描述:发送邮件。
	 * @param appId
	 * @param itemId
	 * @param emailId
	 * @param from
	 * @param to
	 * @param cc
	 * @param bcc
	 * @param title
	 * @param htmlContent
	 * @param textContent
	 * @param affixFileServerIp
	 * @param affixFileName
	 * @return int 写入失败返回-2，成功返回0
	 */
	public synchronized int writeEmail(String appId, String itemId, String emailId, String from, String to, String cc,
			String bcc, String title, String htmlContent, @Deprecated String textContent, String affixFileServerIp,
			String affixFileName) {
		// Both the instance monitor and the static writeLock are held, so sequence increments and
		// file appends by concurrent writers happen one at a time.
		synchronized (writeLock) {
			// Build the mail row.
			StringBuffer taskStrBuff = new StringBuffer();

			taskStrBuff.delete(0, taskStrBuff.length());
			taskStrBuff.append(appId);
			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(itemId);
			taskStrBuff.append(this.columnSeparator);
			// No separator follows emailId, so the mail sequence is glued onto it. With emailId
			// "m1", pid 1234, thread 1 and the seventh mail, column 2 becomes "m1-<ip>-1234-1-7".
			taskStrBuff.append(emailId);
			// Build mail sequence
			String pidStr = "";
			String mailSequence = "";
			pidStr = ManagementFactory.getRuntimeMXBean().getName();
			// The runtime name is read as "<pid>@<host>", so "1234@box" gives "1234"; a name
			// without '@' would throw here.
			pidStr = pidStr.substring(0, pidStr.indexOf('@'));
			++EMACDAgent.sequence;
			mailSequence = mailSequence + "-" + getLocalHostAddress() + "-" + pidStr + "-" + Thread.currentThread().getId()
					+ "-" + EMACDAgent.sequence;
			taskStrBuff.append(mailSequence);
			if (!this.emailACDAgentFolder.endsWith("/") && !this.emailACDAgentFolder.endsWith("\\")) {
				this.emailACDAgentFolder = this.emailACDAgentFolder + "/";
			}
			taskStrBuff.append(this.columnSeparator);
			// Column 3 receives itemId alone.
			taskStrBuff.append(itemId);
			taskStrBuff.append(this.columnSeparator);
			// index 4, for queue.send col 4
			String host = "";
			// Columns 4 to 7 (host, port, account, password) are always written empty; split keeps
			// these empty cells because non-empty cells follow them.
			taskStrBuff.append(host);

			// index 5, for queue.send col 5
			String port = "";
			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(port);

			// index 6, for queue.send col 6
			String user = "";
			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(user);

			// index 7, for queue.send col 7
			String passwd = "";
			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(passwd);

			taskStrBuff.append(this.columnSeparator);
			// A null argument here or in the following columns is appended as the text "null".
			taskStrBuff.append(from);

			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(to);

			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(cc);

			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(bcc);

			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(title);

			taskStrBuff.append(this.columnSeparator);
			// Column 13 is the creation time; together with columns 0 to 3 it forms the key that
			// hasDealRecord and recordDeal match on.
			taskStrBuff.append(ExcelUtil.getTimeDescription());

			taskStrBuff.append(this.columnSeparator);
			String isHtml = "text";
			// Non-empty HTML wins: column 14 becomes "html" and column 15 the HTML. Otherwise
			// column 14 is "text" and column 15 is textContent, or an empty string when
			// textContent is null.
			if (htmlContent != null && !htmlContent.equals("")) {
				isHtml = "html";

				taskStrBuff.append(isHtml);

				taskStrBuff.append(this.columnSeparator);
				if (htmlContent == null) {
					htmlContent = "";
				}
				taskStrBuff.append(htmlContent);
			} else {
				taskStrBuff.append(isHtml);

				taskStrBuff.append(this.columnSeparator);
				if (textContent == null) {
					textContent = "";
				}
				taskStrBuff.append(textContent);
			}

			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(affixFileServerIp);

			String subValue = taskStrBuff.toString();
			String tmpArr[] = subValue.split(this.columnSeparator);
			taskStrBuff.append(this.columnSeparator);
			taskStrBuff.append(affixFileName);

			taskStrBuff.append(this.columnSeparator);
			// Column 18 is the reader column that processEmail later splits on ':' to find a
			// callback class.
			String mailReader = "POP3";
			taskStrBuff.append(mailReader);

			taskStrBuff.append(this.columnSeparator);
			// Column 19 starts as "UNKNOW"; on the receive side, readEmailInBox overwrites this
			// column with the deal result.
			String needReportStr = "UNKNOW";
			taskStrBuff.append(needReportStr);

			// The last cell is never empty, so split returns all 20 cells as long as no argument
			// contains the separator; strArr[0] and strArr[1] (appId, itemId) name the target
			// folder and file.
			String[] strArr = taskStrBuff.toString().split(this.columnSeparator);
			// write strArr into queue.send,assume period is one day,so file name is one day
			String dirPath = this.emailACDAgentFolder;
			// Each folder level is created if it is missing: the root, then queue.send/, then
			// <appId>.<itemId>.
			File fileFolder = new File(dirPath);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			dirPath = dirPath + "queue.send/";
			fileFolder = new File(dirPath);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			dirPath = dirPath + strArr[0] + "." + strArr[1];
			fileFolder = new File(dirPath);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			// Uses one file per day; for appId a and itemId b this is
			// <folder>queue.send/a.b/a.b.queue.send.<day>.xls.
			String todaysTaskFilePath = dirPath + "/" + strArr[0] + "." + strArr[1] + ".queue.send."
					+ ExcelUtil.getDayDescription() + ".xls";
			// The title goes through ExcelUtil.write first; the mail row is then appended, and a
			// negative append result becomes -2.
			ExcelUtil.write(todaysTaskFilePath, "queue.send", excelTitle);
			int resultValue = ExcelUtil.append(todaysTaskFilePath, "queue.send", strArr);
			this.log.debug("ExcelUtil.append(" + todaysTaskFilePath + "-queue.send) return " + resultValue);

			if (resultValue < 0)
				return -2;
			else
				return 0;
		}
	}

	/**
	 * 方法描述:调用阅读器列中指定的处理类处理邮件。
	 * @param emailInf
	 * @return int 处理类的返回值，异常时返回-1
	 */
	private int processEmail(String[] emailInf) {
		try {
			// Column 18 must look like "<prefix>:<class name>"; a value without ':' throws on
			// stmp[1] and ends in the -1 of the catch.
			String processingClass = emailInf[18];
			this.log.debug("processingClass=" + processingClass);
			String[] stmp = processingClass.split(":");
			String className = stmp[1];
			this.log.debug("processingClass=" + className);
			// The class is loaded without being initialized. A class that does not implement
			// IEMACDAgentReceiveProcessing is rejected with -1 before any instance is created.
			Class processingClazz = Class.forName(className, false, EMACDAgent.class.getClassLoader());
			if (!IEMACDAgentReceiveProcessing.class.isAssignableFrom(processingClazz)) {
				this.log.error("dealEMail Exception:" + className + " does not implement "
						+ IEMACDAgentReceiveProcessing.class.getName());
				return -1;
			}
			// Needs an accessible no-argument constructor; a fresh instance is made for every
			// mail.
			IEMACDAgentReceiveProcessing obj = (IEMACDAgentReceiveProcessing) processingClazz.newInstance();

			int ret = obj.dealEMail(emailInf);
			return ret;

		} catch (Exception e) {
			e.printStackTrace();
			this.log.error("dealEMail Exception:" + e.toString());
			return -1;
		}
	}

	/**
	 * Finds the first deal-record data row that matches on columns 0, 1, 2, 3 and 13. A match
	 * whose column 19 has no comma after position 0 is passed over. Otherwise the number before
	 * the comma decides: "0,<time>" gives true, while "-1,<time>" gives false so the mail is
	 * retried. No deciding match gives false.
	 */
	private static boolean hasDealRecord(String[] emailInf, String excelFullPath) {
		String[][] tab = ExcelUtil.readExcelToTable(excelFullPath, "receive.deal.record");
		for (int i = 1; tab != null && i < tab.length; i++) {
			if (!emailInf[0].equals(tab[i][0])) {
				continue;
			}
			if (!emailInf[1].equals(tab[i][1])) {
				continue;
			}
			if (!emailInf[2].equals(tab[i][2])) {
				continue;
			}
			if (!emailInf[3].equals(tab[i][3])) {
				continue;
			}
			if (!emailInf[13].equals(tab[i][13])) {
				continue;
			}
			// find the record
			String strCell = tab[i][19];
			if (strCell == null || strCell.indexOf(",") <= 0) {
				continue;
			}
			strCell = strCell.substring(0, strCell.indexOf(","));
			// failure record allow retry
			int result = Integer.parseInt(strCell);
			if (result < 0) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates or adds a row's result. The first deal-record row with the same key (columns 0, 1,
	 * 2, 3, 13) gets its column 19 edited in place at row i and the edit result is returned. With
	 * no match, the title is written and the whole row appended, and 0 is returned whatever the
	 * append returned.
	 */
	private int recordDeal(String[] emailInf, String excelFullPath) {
		String[][] tab = ExcelUtil.readExcelToTable(excelFullPath, "receive.deal.record");
		for (int i = 1; tab != null && i < tab.length; i++) {
			if (!emailInf[0].equals(tab[i][0])) {
				continue;
			}
			if (!emailInf[1].equals(tab[i][1])) {
				continue;
			}
			if (!emailInf[2].equals(tab[i][2])) {
				continue;
			}
			if (!emailInf[3].equals(tab[i][3])) {
				continue;
			}
			if (!emailInf[13].equals(tab[i][13])) {
				continue;
			}
			// find the record
			int resultValue = ExcelUtil.edit(excelFullPath, "receive.deal.record", emailInf[19], i, 19, -1, -1, null, null);
			return resultValue;
		}
		ExcelUtil.write(excelFullPath, "receive.deal.record", excelTitle);
		int eResult = ExcelUtil.append(excelFullPath, "receive.deal.record", emailInf);
		this.log.debug("ExcelUtil.append(" + excelFullPath + "-deal.record) return " + eResult);
		return 0;
	}

	public String getEmailACDAgentFolder() {
		return emailACDAgentFolder;
	}

	/**
	 * A null folder would throw at the next read or write, where endsWith is called; a missing
	 * trailing '/' is added there.
	 */
	public void setEmailACDAgentFolder(String emailACDAgentFolder) {
		this.emailACDAgentFolder = emailACDAgentFolder;
	}

	/**
	 * Builds an HTML table for a reply or forward: a header row, a row with the new content, then
	 * a row with the sender label and the original content. The original is cut to start at its
	 * first document tag, tried in the order <!DOCTYPE HTML, <!doctype html, <HTML>, <html>, so
	 * "quoted header <html>body" becomes "<html>body"; other spellings leave it whole. A null
	 * origContent throws.
	 */
	public static String SetBackOrForwardContent(String content, String from, String origContent) {
		StringBuffer newContent = new StringBuffer();
		newContent.delete(0, newContent.length());
		newContent.append("<div>");
		newContent.append("<table border=\"1\">");
		newContent.append("<tbody>");
		newContent.append("<tr>");

		newContent.append("<th scope=\"col\">类型</th>");
		newContent.append("<th scope=\"col\">内容</th>");
		newContent.append("</tr>");

		newContent.append("<tr>");
		newContent.append("<td>正文</td>");
		newContent.append("<td>");
		newContent.append(content);
		newContent.append("</td>");
		newContent.append("</tr>");

		newContent.append("</tr>");
		newContent.append("<td>原邮件</td>");
		newContent.append("<td>");
		if (origContent.indexOf("<!DOCTYPE HTML") >= 0) {
			origContent = origContent.substring(origContent.indexOf("<!DOCTYPE HTML"));
		} else if (origContent.indexOf("<!doctype html") >= 0) {
			origContent = origContent.substring(origContent.indexOf("<!doctype html"));
		} else if (origContent.indexOf("<HTML>") >= 0) {
			origContent = origContent.substring(origContent.indexOf("<HTML>"));
		} else if (origContent.indexOf("<html>") >= 0) {
			origContent = origContent.substring(origContent.indexOf("<html>"));
		}
		newContent.append("来自" + from + ":<p>" + origContent);
		newContent.append("</tbody>");
		newContent.append("</table>");
		newContent.append("</div>");

		return (newContent.toString());
	}

	/**
	 * 方法描述: 取本机IPV4地址，结果缓存。
	 * @return String
	 */
	public static String getLocalHostAddress() {
		String firstIface = "";
		NmaLog4jProxy log = new NmaLog4jProxy(EMACDAgent.class.getName());

		// The cache is checked first. The first result of any kind, loopback or IPv6 included, is
		// stored and returned from then on.
		if (!localHostAddressCache.equals("")) {
			return localHostAddressCache;
		}
		InetAddress inet = null;
		try {
			inet = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
		}
		String ip;
		if ((ip = (inet == null ? "127.0.0.1" : inet.getHostAddress())).equals("127.0.0.1") && ip.indexOf(":") < 0) {
			Enumeration e = null;
			try {
				// If listing fails, e stays null and the call on it below throws; the catch after
				// the loop absorbs this and the scan is skipped.
				e = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException eSockExp) {
				// SKIP
			}
			try {
				while (e.hasMoreElements()) {
					NetworkInterface ni = (NetworkInterface) e.nextElement();
					Enumeration e2 = ni.getInetAddresses();
					// Only the first address of each interface is looked at; an interface with no
					// addresses throws here and ends the whole scan through the catch below.
					InetAddress iAddress = (InetAddress) e2.nextElement();

					// 判别的条件IPV4的地址,有":"的地址是IPV6
					if (!iAddress.isSiteLocalAddress() && !iAddress.isLoopbackAddress()
							&& iAddress.getHostAddress().indexOf(":") == -1) {
						// A public IPv4 address (not site-local, not loopback) stops the scan and
						// is used.
						ip = iAddress.getHostAddress();
						try {
							log.info("iAddress.getHostAddress()=" + ip + ",getLocalHost()=" + InetAddress.getLocalHost());
						} catch (UnknownHostException eUknowUH) {
							log.info("iAddress.getHostAddress()=" + ip + ",getLocalHost()=" + eUknowUH.toString());
							eUknowUH.printStackTrace();
						}
						break;
					}

					// Otherwise ip is overwritten with this address, so after the loop ip holds
					// the last address examined.
					ip = iAddress.getHostAddress();
					try {
						log.info("NetworkInterface.getNetworkInterfaces()." + "nextElement().getInetAddresses()."
								+ "nextElement().getHostAddress()=" + ip + ",getLocalHost()=" + InetAddress.getLocalHost());
					} catch (UnknownHostException eUknowUH) {
						log.info("NetworkInterface.getNetworkInterfaces()." + "nextElement().getInetAddresses()."
								+ "nextElement().getHostAddress()=" + ip + ",getLocalHost()=" + eUknowUH.toString());
						eUknowUH.printStackTrace();
					}

					// remember the last usable IPV4 address
					if (!ip.equals("127.0.0.1") && ip.split("\\.").length == 4 && ip.indexOf(":") < 0) {
						firstIface = ip;
					}
				}
			} catch (Exception eLocalHA) {
				eLocalHA.printStackTrace();
			}

			// Take interfaces lo (loopback) and then eth0 with a site-local IPv4 address: neither
			// one breaks the loop, ip ends as the eth0 address, passes this check and is cached.
			if (!ip.equals("127.0.0.1") && ip.split("\\.").length == 4 && ip.indexOf(":") < 0) {// IPV6should not contain ":"
				localHostAddressCache = ip;
				return ip;
			}
			// Reached when the last address examined was loopback or IPv6. firstIface then holds
			// the last usable IPv4 address seen; if none was seen it stays empty and fails this
			// test.
			if (!firstIface.equals("127.0.0.1") && firstIface.split("\\.").length == 4 && firstIface.indexOf(":") < 0) {
				localHostAddressCache = firstIface;
				return firstIface;
			}

			// Still no IPV4 address: look in the first interface named eth0 or bond0 for a non-IPV6 address
			try {
				// In this third pass only the first interface named eth0 or bond0 is searched,
				// through all of its non-IPv6 addresses in order. The break after the inner loop
				// stops at that interface even when none of its addresses qualifies.
				Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
				while (true) {
					if (!ifaces.hasMoreElements()) {
						break;
					}
					NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
					String ifaceName = iface.getName();
					if (!(ifaceName.equals("eth0") || ifaceName.equals("bond0"))) {
						log.info("NetworkInterface.getNetworkInterfaces().nextElement().getName()=" + ifaceName);
						continue;
					}

					for (Enumeration addresses = iface.getInetAddresses(); addresses.hasMoreElements();) {
						InetAddress inetAddress = (InetAddress) addresses.nextElement();
						if (inetAddress instanceof Inet6Address) {
							continue;
						}
						ip = inetAddress.getHostAddress();
						try {
							log.info("NetworkInterface.getNetworkInterfaces():" + iface.getName()
									+ ".getInetAddresses().nextElement().getHostAddress()=" + ip + ",getLocalHost()="
									+ InetAddress.getLocalHost());
						} catch (UnknownHostException eUknowUH) {
							log.info("NetworkInterface.getNetworkInterfaces():" + iface.getName()
									+ ".getInetAddresses().nextElement().getHostAddress()=" + ip + ",getLocalHost()="
									+ eUknowUH.toString());
							eUknowUH.printStackTrace();
						}
						if (!ip.equals("127.0.0.1") && ip.split("\\.").length == 4 && ip.indexOf(":") < 0) {
							localHostAddressCache = ip;
							return ip;
						}
					}
					break;
				}
			} catch (SocketException sExp) {
				sExp.printStackTrace();
			}
			if (!ip.equals("127.0.0.1") && ip.split("\\.").length == 4 && ip.indexOf(":") < 0) {
				localHostAddressCache = ip;
				return ip;
			}
			localHostAddressCache = ip;
			return ip;
		}
		localHostAddressCache = ip;
		log.info("java.net.InetAddress.getLocalHost().getHostAddress()=" + ip);
		return ip;
	}
}
