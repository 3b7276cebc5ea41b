package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Ping(状态)采集器业务对象类. Ping(状态)采集器业务流程处理.
 * 
 */
public class NmaCollectorPingSO extends NmaCollectorSOBase {

	/**
	 * 构造函数
	 */
	public NmaCollectorPingSO() {
		super();
	}

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter inputParameter) {
		return 0;
	}

	@Override
	public Hashtable doOperationByCmdConfig(String operName, Hashtable cmdConfig) {
		log.debug("begin doOperationByCmdConfig(" + operName + "," + cmdConfig + ")");

		// 本链接Ping的IP地址
		String ipAddr = "";
		// When neither params nor PARAM is present, ipAddr stays empty and the fallback below
		// applies.
		if (cmdConfig.get("params") != null && (cmdConfig.get("params") instanceof Hashtable) && ((Hashtable) cmdConfig.get("params")).size() > 0) {
			ipAddr = (String) ((Hashtable) cmdConfig.get("params")).get("IP");
		} else if (cmdConfig.get("PARAM") != null) {
			ipAddr = (String) ((Hashtable) cmdConfig.get("PARAM")).get("IP_ADDR");
		}
		// An empty IP from either map falls back to the top-level ipAddress entry, which may
		// itself be null.
		if ((ipAddr == null) || ipAddr.equals("")) {
			ipAddr = (String) cmdConfig.get("ipAddress");
		}

		// 发包数
		int numPackages = 5;
		// 字节数
		int sizePackage = 100;
		// 每个包的超时毫秒数
		int timeout = 7;
		// A missing or non-Hashtable params throws inside this block; values already assigned stay
		// and the rest keep their defaults of 5, 100 and 7.
		try {
			numPackages = NmaCollectorCommonFun.toIntFromObject(((Hashtable) cmdConfig.get("params")).get("count"), 5);
			sizePackage = NmaCollectorCommonFun.toIntFromObject(((Hashtable) cmdConfig.get("params")).get("size"), 100);
			timeout = NmaCollectorCommonFun.toIntFromObject(((Hashtable) cmdConfig.get("params")).get("timeout"), 7);
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.debug("begin pingIp(" + ipAddr + "," + numPackages + "," + sizePackage + "," + timeout + ")");
		Hashtable rec = pingIp(ipAddr, numPackages, sizePackage, timeout);
		log.debug("rec.toString()= " + rec);
		// pingIp returns null when the target fails the single-argument check or the ping command
		// cannot be run or read; both null cases end the operation without a state.
		if (rec == null) {
			log.error("PING " + ipAddr + " occur error!");
			return null;
		} else if (((Hashtable) rec.get("REC1")) == null) {
			log.error("PING " + ipAddr + " occur error!");
			return null;
		}

		// 发送包数目
		NmaCollectorCommonFun.toIntFromObject(((Hashtable) rec.get("REC1")).get("VAL1"));
		// 接收包数目
		NmaCollectorCommonFun.toIntFromObject(((Hashtable) rec.get("REC1")).get("VAL2"));
		// 丢包率
		double lostPackagesPercentage = NmaCollectorCommonFun.toDoubleFromObject(((Hashtable) rec.get("REC1")).get("VAL3"));

		Hashtable message = new Hashtable();
		Hashtable result = new Hashtable();
		result.put("message", message);

		Hashtable ping = new Hashtable();
		// The raw REC1 table is kept alongside the named fields, so consumers can read either
		// form.
		ping.putAll(rec);
		message.put("ping", ping);
		ping.put("sendPackagesNum", "" + ((Hashtable) rec.get("REC1")).get("VAL1"));
		ping.put("recePackagesNum", "" + ((Hashtable) rec.get("REC1")).get("VAL2"));
		ping.put("lostPackagesPercentage", "" + ((Hashtable) rec.get("REC1")).get("VAL3"));
		// 最大、最小、平均时间(maxTime),(minTime),(averageTime)
		ping.put("maxTime", "" + ((Hashtable) rec.get("REC1")).get("VAL4"));
		ping.put("minTime", "" + ((Hashtable) rec.get("REC1")).get("VAL5"));
		// Unlike the other fields this one is stored without string conversion, so it keeps
		// whatever object REC1 held.
		ping.put("averageTime", ((Hashtable) rec.get("REC1")).get("VAL6"));
		// 设置状态
		setState(lostPackagesPercentage, cmdConfig, result);
		return result;
	}

	/**
	 * 函数：pingIp(String ipAddress,int numPackages,int sizePackage,int timeout) 描述：PING IP
	 * 算法： 调用系统的ping命令并解析其输出 参数： @param: ipAddress 要ping的ip地址 @param: numPackages
	 * 发包个数,Windows与Linux通用此参数. @param: sizePackage
	 * 字节数,设置发送字节大小 @param:
	 * timeout 超时毫秒数,Windows参数,设置每个包的超时毫秒数,Linux下除以1000后作为发包间隔秒数
	 * 
	 * @return
	 * 
	 * Hashtable;
	 * 例如：{REC1={VAL1=5,VAL2=5,VAL3=0,VAL4=10,VAL5=0,VAL6=3}}
	 * "VAL1":发包数,"VAL2":收包数,"VAL3":丢包率,"VAL4":最大时间,"VAL5":最小时间,"VAL6":平均时间
	 */
	public Hashtable pingIp(String ipAddress, int numPackages, int sizePackage, int timeout) {
		if (ipAddress != null) {
			ipAddress = ipAddress.trim();
		}
		// An empty target, or one starting with "-" or holding whitespace, would be dropped, split
		// or read as an option by the ping command, so it is refused.
		if (!isSingleHostArgument(ipAddress)) {
			log.error("invalid ping target [" + ipAddress + "]");
			return null;
		}
		// 调用系统和本地信息
		String osName = System.getProperty("os.name");
		log.debug("os.name is [" + osName + "]");
		String messageTail = "";
		String messageHead = "";
		String pingCmd = "";
		// 如果是windows系统
		if (osName.toLowerCase().startsWith("windows")) {
			pingCmd = "ping -n " + numPackages + " -l " + sizePackage + " -w " + timeout + " " + ipAddress;
			messageTail = "(100% loss)";
			messageHead = "Ping statistics";
		}
		// 如果是linux系统，包括Mac OS系统和linux
		else {
			String adjustTimeout = "0";
			// timeout / 1000 is integer division before ceil, so 7 ms gives 0.0 and 2500 ms gives
			// 2.0, not 3.0.
			adjustTimeout = String.valueOf(Math.ceil(timeout / 1000));
			// Any interval under 0.2 seconds, including the 0.0 from small timeouts, is raised to
			// 0.2.
			if (Double.valueOf(adjustTimeout).doubleValue() < 0.2)
				adjustTimeout = "0.2";
			// "-s"为数据载荷字节数，扣除8字节
			pingCmd = "ping -c " + numPackages + " -s " + (sizePackage - 8) + " -i " + adjustTimeout + " " + ipAddress;
			messageTail = "100% packet loss";
			messageHead = "ping statistics";
		}

		// 执行 Ping，并收集结果到out中
		StringBuffer out = new StringBuffer();
		// The buffer is new and already empty, so this delete has no effect.
		out.delete(0, out.length());
		// A return flag of -1 means the command could not be run or read; otherwise the parsers
		// below work from whatever text was collected.
		if (runPingCommand(pingCmd, messageTail, messageHead, out) == -1) {
			log.error("ping command [" + pingCmd + "] could not be run or read");
			return null;
		}
		log.debug("out.toString() is [" + out.toString() + "]");

		// 如果是windows系统
		// pinging response from "203.0.113.19" with 32 bytes of data
		// Ping statistics for 192.168.22.65:
		// "    Packets: Sent = X, Received = Y, Lost = Z (M% loss),"
		// "Approximate round trip times in milli-seconds:"
		// "    minimum = Nms, maximum = Nms, average = Nms"
		if (osName.toLowerCase().startsWith("windows")) {
			String mssage = out.toString();

			String loss = "0.0";
			String multiaxial = "0.0";
			Hashtable rec = new Hashtable();
			// 发包数、收包数
			String sendPackagesNum = NmaCollectorCommonFun.getSubstringFromString(mssage, "Packets: Sent =", ", Received =");
			String recePackagesNum = NmaCollectorCommonFun.getSubstringFromString(mssage, ", Received =", ", Lost =");
			/**
			 * @param "Received、Sent"为中文字段时可以采集
			 *            数据包: 已发送 = 5，已接收 = 5，丢失 = 0 (0% 丢失)，
			 */
			if ((sendPackagesNum == null || sendPackagesNum.equals(""))
					&& (recePackagesNum == null || recePackagesNum.equals(""))) {
				// The markers use full-width commas, matching the Chinese output.
				sendPackagesNum = NmaCollectorCommonFun.getSubstringFromString(mssage, "数据包: 已发送 =", "，已接收 =");
				recePackagesNum = NmaCollectorCommonFun.getSubstringFromString(mssage, "，已接收 =", "，丢失 =");
			}
			// 丢包数
			int lossata = mssage.indexOf(", Lost =");
			// Index 0 is treated as not found, since the marker can never start the output.
			if (lossata <= 0) {
				lossata = mssage.indexOf("，丢失 =");
			}
			if (lossata > 0) {
				int multiaxeata = mssage.indexOf(" (", lossata);
				if (multiaxeata > 0) {
					int multiaxeatb = mssage.indexOf("% loss)", multiaxeata);
					if (multiaxeatb > 0) {
						// 25% loss
						multiaxial = mssage.substring(multiaxeata + 2, multiaxeatb).trim();
					} else {
						multiaxeatb = mssage.indexOf("% 丢失)", multiaxeata);
						if (multiaxeatb > 0) {
							// 25% 丢失)
							multiaxial = mssage.substring(multiaxeata + 2, multiaxeatb).trim();
						}
					}
				}
			}
			// 丢包率
			loss = multiaxial;
			/* 对最大、最小和平均时间采集 */
			String maxTimes = NmaCollectorCommonFun.getSubstringFromString(mssage, ", Maximum =", "ms, Average =");// VAL4存放最大时间
			String minTimes = NmaCollectorCommonFun.getSubstringFromString(mssage, "Minimum =", ", Maximum =");// VAL5存放最小时间
			String aveTimes = NmaCollectorCommonFun.getSubstringFromString(mssage, "ms, Average =", "ms");// VAL6存放平均时间

			// These trim calls assume getSubstringFromString never returns null; a null here would
			// throw.
			rec.put("VAL1", sendPackagesNum.trim());// 发包数
			rec.put("VAL2", recePackagesNum.trim());// 收包数
			rec.put("VAL3", loss.trim());// 丢包率

			rec.put("VAL4", maxTimes.trim());
			rec.put("VAL5", minTimes.trim());
			rec.put("VAL6", aveTimes.trim());

			Hashtable result = new Hashtable();
			result.put("REC1", rec);
			return result;

		}

		// 如果是linux系统，包括Mac OS系统和linux
		else {
			return parseLinuxPingOutput(out.toString());
		}
	}

	/**
	 * 判断目标地址能否作为ping命令的单个主机参数
	 */
	private static boolean isSingleHostArgument(String host) {
		if (host == null) {
			// A null host passes this check and the command is built with the text "null" as its
			// target.
			return true;
		}
		if (host.length() == 0 || host.startsWith("-")) {
			return false;
		}
		for (int i = 0; i < host.length(); i++) {
			if (Character.isWhitespace(host.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 执行PING命令
	 * 
	 * @param out
	 */
	private int runPingCommand(String pingCmd, String messageTail,
			String messageHead, StringBuffer out) {
		int returnflag = -2;
		Runtime r;
		try {
			r = Runtime.getRuntime();

			log.debug("ping cmd is [" + pingCmd + "]");
			Process p = r.exec(pingCmd);

			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// Lines are appended without separators, so markers that span lines must match across
			// the joined text.
			while ((line = br.readLine()) != null) {
				out.append(line);
				log.debug(line);
				// Ping statistics
				if (line.indexOf(messageHead) >= 0) {
					returnflag = 1;
				}
				// 100% packet loss
				if (line.indexOf(messageTail) >= 0) {
					returnflag = 0;
					break;
				}
			}
			// The process itself is neither waited on nor destroyed, and its error stream is not
			// read.
			is.close();
			isr.close();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			returnflag = -1;
		}
		return returnflag;
	}

	/**
	 * 解析Linux ping命令返回的结果
	 * 
	 * @param msg
	 * @return
	 */
	private static Hashtable parseLinuxPingOutput(String msg) {
		Hashtable rec = new Hashtable();
		String maxTime = "0";
		String minTime = "0";
		String aveTime = "0";
		// 客户机--》5 packets transmitted, 0 received, +1 errors, 100% packet loss,
		// time 4000ms
		// 服务器--》1 packets transmitted, 1 received, 0% packet loss, time
		// 0ms,minus
		// rtt min/avg/max/mdev = 47.680/47.680/47.680/0.000 ms,once times is
		// 47ms

		// 发包数目
		String sendPackagesNum = NmaCollectorCommonFun.getSubstringFromString(msg, "ping statistics ---", "packets transmitted,");
		// 收包数目
		String recePackagesNum = NmaCollectorCommonFun.getSubstringFromString(msg, "packets transmitted,", "received,");
		// 丢包率
		String lossPackagesPercentage = NmaCollectorCommonFun.getSubstringFromString(msg, "received,", "% packet loss, time");

		// Without a pipe count the end marker is absent and the rest of the text is taken; the
		// trailing " ms" then only stays on mdev, which is not used.
		String ipPercentage = NmaCollectorCommonFun.getSubstringFromString(msg, "min/avg/max/mdev =", "ms, pipe");

		if (!ipPercentage.equals("")) {
			// For "47.680/47.680/47.680/0.000" the order is min/avg/max/mdev, so index 2 is max
			// and 0 is min.
			String ipPercentages[] = ipPercentage.split("/");
			try {
				maxTime = ipPercentages[2];// VAL4存放最大时间
				minTime = ipPercentages[0];// VAL5存放最小时间
				aveTime = ipPercentages[1];// VAL6存放平均时间
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rec.put("VAL1", sendPackagesNum.trim());
		rec.put("VAL2", recePackagesNum.trim());
		// Output with "+1 errors," puts the error count before the loss value; everything up to
		// that marker is dropped.
		if (lossPackagesPercentage.indexOf("errors,") > 0) {
			lossPackagesPercentage = lossPackagesPercentage.substring(lossPackagesPercentage.indexOf("errors,") + "errors,".length());
		}
		rec.put("VAL3", lossPackagesPercentage.trim());
		// 最大、最小、平均时间(maxTime),(minTime),(aveTime)
		rec.put("VAL4", maxTime.trim());// 最大
		rec.put("VAL5", minTime.trim());// 最小
		rec.put("VAL6", aveTime.trim());// 平均
		Hashtable result = new Hashtable();
		result.put("REC1", rec);
		return result;
	}

	/**
	 * 说明：根据丢包率与params中定义的各状态级别阀值(Warning、Minor、Major、Critical)比较，
	 * 将对应的状态放入结果Hashtable里的STATE、IMON_COLLECTOR_STATE_CODE和errorCode域中
	 */
	protected void setState(double percentage, Hashtable cmdConfig,
			Hashtable result) {
		if (cmdConfig.get("params") == null || !(cmdConfig.get("params") instanceof Hashtable)) {
			return;
		}
		// 获取此IP状态级别的阀值
		Hashtable cmdParam = (Hashtable) cmdConfig.get("params");
		String warningStr = (String) cmdParam.get("Warning");
		String minor = (String) cmdParam.get("Minor");
		String major = (String) cmdParam.get("Major");
		String critical = (String) cmdParam.get("Critical");
		double warning = NmaCollectorCommonFun.toDoubleFromObject(warningStr);
		double minorValue = NmaCollectorCommonFun.toDoubleFromObject(minor);
		double majorValue = NmaCollectorCommonFun.toDoubleFromObject(major);
		// Critical is parsed as an int, so a threshold of "50.5" compares as 50.
		double criticalValue = NmaCollectorCommonFun.toIntFromObject(critical);
		// 根据此IP的ping状态设置此实体的当前状态
		result.put("STATE", "IS");
		result.put("IMON_COLLECTOR_STATE_CODE", "IS");
		result.put("errorCode", "0");
		// 根据丢包率和各个阀值做比较,设置运行状态
		if ((percentage > warning) && (warningStr != null) && (!warningStr.equals(""))) {
			result.put("STATE", "Warning");
			result.put("IMON_COLLECTOR_STATE_CODE", "Warning");
			result.put("errorCode", "-1");
		}
		// A missing threshold key gives null and, like an empty string, is skipped.
		if ((percentage > minorValue) && (minor != null) && (!minor.equals(""))) {
			result.put("STATE", "Minor");
			result.put("IMON_COLLECTOR_STATE_CODE", "Minor");
			result.put("errorCode", "-2");
		}
		if ((percentage > majorValue) && (major != null) && (!major.equals(""))) {
			result.put("STATE", "Major");
			result.put("IMON_COLLECTOR_STATE_CODE", "Major");
			result.put("errorCode", "-3");
		}
		if ((percentage > criticalValue) && (critical != null) && (!critical.equals(""))) {
			result.put("STATE", "Critical");
			result.put("IMON_COLLECTOR_STATE_CODE", "Critical");
			result.put("errorCode", "-4");
		}
		return;

	}

}
