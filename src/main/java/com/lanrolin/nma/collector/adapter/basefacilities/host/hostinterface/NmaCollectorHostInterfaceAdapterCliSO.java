/*
 * Collects per-interface traffic counters, addresses and default gateways from a Linux-style host
 * by running shell commands through one CLI session and parsing their text output. initParameters
 * must run first to build the session object for SSH or Telnet, then openSession connects it, and
 * each getInf* method sends its own command. The first getInf* call also runs "/sbin/ip addr" and
 * caches name-to-index, MAC and up/down tables in one shared field that later calls reuse; only
 * interfaces found in that cache are reported. Each result is a Hashtable keyed "interface1",
 * "interface2" and so on, each value a Hashtable of field names to strings.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostinterface;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/********************************************************************************  
 Collects host interface information by running shell commands over SSH or Telnet.
********************************************************************************/
public class NmaCollectorHostInterfaceAdapterCliSO extends NmaCollectorHostInterfaceAdapterBaseSO {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	
	/**
	 * Built only by initParameters; it stays null when the login mode is neither SSH nor Telnet,
	 * and openSession then returns -1.
	 */
	private NmaCollectorCliDO cliDO = null;
	/**
	 * Holds three tables under the keys "index", "physAddr" and "status", each keyed by interface
	 * name. It stays null while loading fails, so the next getInf* call retries the load.
	 */
	private Hashtable interfaceInfoCache = null;

	public NmaCollectorHostInterfaceAdapterCliSO() {
	}

	@Override
	public int closeSession() {
		if (cliDO != null)
			cliDO.closeSession();

		return 0;
	}

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter inParameter) {
		String ipaddress = inParameter.getIpAddress();
		int sshport=0, telnetport=0;
		String username, password;

		if (inParameter.getLoginMode().equalsIgnoreCase("SSH")) {
			sshport = NmaCollectorCommonFun.toIntFromObject(inParameter
					.getSshPort());
			// Returning here happens before any session object is built, so cliDO keeps whatever
			// value it had.
			if (sshport <= 0) {
				logger.debug("port(" + sshport + ") is invalid. ");
				return -2;
			}
			username = inParameter.getSshUsername();
			password = inParameter.getSshPassword();
			String loginPrompt = inParameter.getSshLoginPrompt();
			String passPrompt = inParameter.getSshPassPrompt();
			String cmdPrompt = inParameter.getSshCmdPrompt(); 			
			
			// connection type 1: SSH
			cliDO = new NmaCollectorCliDO(ipaddress, sshport, username,
					password, loginPrompt, passPrompt, cmdPrompt,
					NmaCollectorCliDO.SSH);
			cliDO.setExtSessionParam(inParameter.getExtSessionParam());

		} else if (inParameter.getLoginMode().equalsIgnoreCase("Telnet")) {

			telnetport = NmaCollectorCommonFun.toIntFromObject(inParameter
					.getTelnetPort());
			if (telnetport <= 0) {
				logger.debug("port(" + telnetport + ") is invalid. ");
				return -2;
			}
			username = inParameter.getTelnetUsername();
			password = inParameter.getTelnetPassword();

			String loginPrompt = inParameter.getTelnetLoginPrompt();
			String passPrompt = inParameter.getTelnetPassPrompt();
			String cmdPrompt = inParameter.getTelnetCmdPrompt(); 		
			
			// connection type 2: Telnet
			cliDO = new NmaCollectorCliDO(ipaddress, telnetport, username,
					password, loginPrompt, passPrompt, cmdPrompt,
					NmaCollectorCliDO.TELNET);
			cliDO.setExtSessionParam(inParameter.getExtSessionParam());
		}

		return 1;
	}

	@Override
	public int openSession() {
		// Returns 1 only when a session object exists and its openSession reports true, otherwise
		// -1.
		if ((cliDO != null) && (cliDO.openSession()))
			return 1;
		return -1;
	}

	@Override
	protected Hashtable getInfFlowInfo() {

		Hashtable inflow = new Hashtable();
		
		if (interfaceInfoCache == null) {
			interfaceInfoCache = loadInterfaceTables();
		}
		if (interfaceInfoCache == null)
			return null;
		String command="/bin/cat /proc/net/dev";
		String result = cliDO.getCmdResultData(command);

		if (result != null && result.length() > 0) {
			// Output is split on CRLF, so output with bare LF line ends stays one line, the loop
			// below never runs, and an empty table is returned.
			String[] lines = result.split("\r\n");
			if (lines != null && lines.length > 0) {
				
				int tmpIndex = 1;
				
				// the first two lines are headers
				for (int i = 2; i < lines.length; i++) {
					// A data line such as "eth0: 1000 10 0 2 ..." splits into the name and the
					// counter text.
					String[] statistics = lines[i].split(":");
					if (statistics.length >= 2) {
					    statistics[0] = statistics[0].trim();
						// Interfaces absent from the "ip addr" index are dropped, including
						// loopback, which loadInterfaceTables skips.
						Object obj = ((Hashtable) (interfaceInfoCache.get("index")))
							.get(statistics[0].toString());
						if (obj != null) {
							statistics[1] = statistics[1].trim();
							// Collapsing runs of spaces makes the split yield one token per
							// counter, eight receive columns followed by eight transmit columns.
							statistics[1] = statistics[1].replaceAll("  *", " ");
							String[] temp = statistics[1].split(" ");
							// Tokens map as receive bytes 0, packets 1, errors 2, drops 3, and
							// transmit bytes 8, packets 9, errors 10, drops 11. For "1000 10 0 2 0
							// 0 0 0 500 5 1 0 ..." this gives ifInOctets 1000, ifInDiscards 2,
							// ifOutOctets 500 and ifOutErrors 1.
							if (temp.length >= 16) {
								Hashtable valueNameTable = new Hashtable();
								// /proc/net/dev carries no link speed, so ifSpeed is left empty.
								valueNameTable.put("ifSpeed", "");
								valueNameTable.put("ifInOctets", NmaCollectorCommonFun.toStringFromObject(temp[0]));
								valueNameTable.put("ifInUcastPkts", NmaCollectorCommonFun.toStringFromObject(temp[1]));
								valueNameTable.put("ifInDiscards", NmaCollectorCommonFun.toStringFromObject(temp[3]));
								valueNameTable.put("ifInErrors", NmaCollectorCommonFun.toStringFromObject(temp[2]));		
								valueNameTable.put("ifOutOctets", NmaCollectorCommonFun.toStringFromObject(temp[8]));
								valueNameTable.put("ifOutUcastPkts", NmaCollectorCommonFun.toStringFromObject(temp[9]));
								valueNameTable.put("ifOutDiscards", NmaCollectorCommonFun.toStringFromObject(temp[11]));
								valueNameTable.put("ifOutErrors", NmaCollectorCommonFun.toStringFromObject(temp[10]));
								
								String name = NmaCollectorCommonFun.toStringFromObject(statistics[0]);
								valueNameTable
										.put("ifIndex",
												NmaCollectorCommonFun.toStringFromObject(((Hashtable) (interfaceInfoCache
														.get("index")))
														.get(name)));
								valueNameTable.put("ifName",  name);
								valueNameTable
										.put("ifPhysAddr",
												NmaCollectorCommonFun.toStringFromObject(((Hashtable) (interfaceInfoCache
														.get("physAddr")))
														.get(name)));
								valueNameTable
										.put("ifStatus",
												NmaCollectorCommonFun.toStringFromObject(((Hashtable) (interfaceInfoCache
														.get("status")))
														.get(name)));
																								
								// N counts accepted lines only, so it is not the kernel index;
								// that is stored in ifIndex.
								String tmpName = "interface" + tmpIndex;
								tmpIndex++;
								inflow.put(tmpName, valueNameTable);
							}
						}
						
					}

				}
				return inflow;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}		

	/**
	 * Parses header lines such as "2: eth0: <BROADCAST,UP,LOWER_UP> ..." into index "2" under name
	 * "eth0", with status "up" when UP appears among the flags. Lines starting with a space are
	 * detail lines, and lines containing LOOPBACK are skipped. Returns null only when the command
	 * yields null.
	 */
	private Hashtable loadInterfaceTables() {
		Hashtable result = new Hashtable();
		Hashtable index = new Hashtable();
		Hashtable physAddr = new Hashtable();
		Hashtable status = new Hashtable();
		String command = "/sbin/ip addr";
		
		String data = cliDO.getCmdResultData(command);
		logger.debug("getCmdResultData(\"/sbin/ip addr\") return [" + data + "]");
		if (data == null)
			return null;
		
		String[] lines = data.split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].indexOf("LOOPBACK") < 0 && !lines[i].startsWith(" ")) {
				String[] nameInfo = lines[i].split(": ");
				if (nameInfo.length >= 2) {
					String name = nameInfo[1].toString();
					index.put(name, nameInfo[0]);
					if (lines[i].indexOf(",UP>") >= 0 || lines[i].indexOf(",UP,") >= 0)
						status.put(name, "up");
					else
						status.put(name, "down");
					// the MAC address follows "link/ether " on the next line
					String str = lines[i + 1];
					String subStr = "link/ether";
					int startIdx = 0;
					if ((startIdx = str.indexOf(subStr)) >= 0) {
						startIdx += (subStr.length() + 1);
						// A MAC written as six colon-separated hex pairs is 6*2+5 = 17 characters
						// long.
						int endIdx = startIdx + 17;
						String physAddrStr = str.substring(startIdx, endIdx);
						physAddr.put(nameInfo[1].toString(), physAddrStr);
					}
				}
			}
		}
		result.put("index", index);
		result.put("physAddr", physAddr);
		result.put("status", status);
		return result;
	}

	@Override
	protected Hashtable getInfGatewayInfo() {
		if (interfaceInfoCache == null)
			interfaceInfoCache = loadInterfaceTables();
		
		Hashtable result = new Hashtable();

		String command = "/bin/netstat -r | grep default";
		String data = cliDO.getCmdResultData(command);
		if (interfaceInfoCache == null || data == null)
			return result;

		// The output is split on bare LF, which can leave a trailing CR on the last column; the
		// trim below removes it.
		String[] lines = data.split("\n");
		int tmpIndex = 1;
		for (int i = 0; i< lines.length; i++) {
			String line = NmaCollectorCommonFun.toStringFromObject(lines[i]);
			if (line.startsWith("default")) {
				lines[i] = lines[i].replaceAll("  *", " ");
				String[] temp = lines[i].split(" ");

				// In "netstat -r" columns, token 1 is the gateway and token 7 the interface name,
				// which must be in the cached index to be reported.
				if (temp.length >= 8) {
						temp[7]=temp[7].trim();
						if (((Hashtable) interfaceInfoCache.get("index"))
								.get(temp[7].toString()) != null) {
							Hashtable valueNameTable = new Hashtable();
							valueNameTable
									.put("ifIndex",
											NmaCollectorCommonFun.toStringFromObject(((Hashtable) interfaceInfoCache
													.get("index"))
													.get(temp[7].toString())));
							valueNameTable.put("ifGateway",
									NmaCollectorCommonFun.toStringFromObject(temp[1]));
							
							String tmpName = "interface" + tmpIndex;
							tmpIndex++;
							result.put(tmpName, valueNameTable);
						}
				}
			}
		}
		return result;

	}

	@Override
	protected Hashtable getInfIPInfo() {
		Hashtable inip = new Hashtable();
		if (interfaceInfoCache == null) {
			interfaceInfoCache = loadInterfaceTables();
		}

		String command = "/sbin/ifconfig -a";
		String data = cliDO.getCmdResultData(command);
		if (interfaceInfoCache == null || data == null)
			return inip;
		String[] lines = data.split("\r\n\r\n");
		int tmpIndex = 1;

		for (int i = 0; i < lines.length; i++) {
			boolean isLoopback = false;
			if (lines[i].indexOf("Link encap:Local Loopback") >= 0) {
				isLoopback = true;
			}
			if (!isLoopback) {
				String temp = NmaCollectorCommonFun.getSubstringFromString(lines[i], "", " ");				
				temp = temp.trim();
				
				if (((Hashtable) interfaceInfoCache.get("index")).get(temp.toString()) != null) {
					Hashtable valueNameTable = new Hashtable();
					// Address and mask are read from the "inet addr:" and "Mask:" labels of the
					// older ifconfig layout.
					valueNameTable.put("ifIP", NmaCollectorCommonFun.getSubstringFromString(
							lines[i], "inet addr:", " "));
					valueNameTable
							.put("ifIndex",
									NmaCollectorCommonFun.toStringFromObject(((Hashtable) interfaceInfoCache
											.get("index"))
											.get(temp.toString())));
					valueNameTable.put("ifNetMask", NmaCollectorCommonFun.getSubstringFromString(
							lines[i], "  Mask:", "\n   "));

					String tmpName = "interface" + tmpIndex;
					tmpIndex++;
					inip.put(tmpName, valueNameTable);
				}
			}
		}

		return inip;
	}

}
