/*
 * Runs three shell commands on an HP-UX host through a CLI driver object and turns their text into
 * nested Hashtables of resource, performance and alarm maps. initParameters must run first,
 * because it builds the SSH or Telnet driver. openSession then opens that driver. getHostResInfo
 * sends top, print_manifest and bdf and hands the three outputs to toHostResInfo. The parser is
 * static and works only on the strings, so when one output is null or unreadable, only the keys
 * built from it are left out.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Collects CPU, memory and disk data of an HP-UX host over SSH or Telnet ("top -d 1 -n 1",
 * "print_manifest | grep 'Main Memory'", "bdf"), in the same result shape as the Linux SO.
 */
public class NmaCollectorHostResAdapterCliHPSO extends NmaCollectorHostResAdapterBaseSO {
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());

	/**
	 * Set only by initParameters and stays null for a login mode other than SSH or Telnet; in that
	 * case openSession returns -1 and getHostResInfo returns null.
	 */
	private NmaCollectorCliDO cliDO = null;

	public int openSession() {
		if (this.cliDO != null && this.cliDO.openSession()) {
			return 1;
		}
		this.logger.debug("NmaCollectorHostResAdapterCliHPSO Open Session Failed!!!");
		return -1;
	}

	public int closeSession() {
		if (this.cliDO != null) {
			this.cliDO.closeSession();
		}
		return 0;
	}

	/**
	 * Returns -2 when the chosen mode's port is zero or negative and 1 otherwise, including for an
	 * unrecognised mode, which creates no driver.
	 */
	public int initParameters(NmaCollectorAdapterInputParameter inputParameter) {
		String loginMode = inputParameter.getLoginMode();
		if (loginMode.equalsIgnoreCase("SSH")) {
			if (inputParameter.getSshPort() <= 0) {
				logger.debug("The port [ " + inputParameter.getSshPort() + " ] for SSH is invalid!");
				return -2;
			}
			this.cliDO = new NmaCollectorCliDO(inputParameter.getIpAddress(), inputParameter.getSshPort(),
					inputParameter.getSshUsername(), inputParameter.getSshPassword(),
					inputParameter.getSshLoginPrompt(), inputParameter.getSshPassPrompt(),
					inputParameter.getSshCmdPrompt(), NmaCollectorCliDO.SSH);
			// Only the SSH driver gets the extra session parameters; the Telnet branch sets none.
			this.cliDO.setExtSessionParam(inputParameter.getExtSessionParam());
		} else if (loginMode.equalsIgnoreCase("Telnet")) {
			if (inputParameter.getTelnetPort() <= 0) {
				logger.debug("The port [ " + inputParameter.getTelnetPort() + " ] for TELNET is invalid!");
				return -2;
			}
			this.cliDO = new NmaCollectorCliDO(inputParameter.getIpAddress(), inputParameter.getTelnetPort(),
					inputParameter.getTelnetUsername(), inputParameter.getTelnetPassword(),
					inputParameter.getTelnetLoginPrompt(), inputParameter.getTelnetPassPrompt(),
					inputParameter.getTelnetCmdPrompt(), NmaCollectorCliDO.TELNET);
		}
		return 1;
	}

	protected Hashtable getHostResInfo() {
		if (this.cliDO == null) {
			logger.debug("NmaCollectorCliDO is null!!");
			return null;
		}
		return toHostResInfo(cliDO.getCmdResultData("top -d 1 -n 1"),
				cliDO.getCmdResultData("print_manifest | grep 'Main Memory'"),
				cliDO.getCmdResultData("bdf"));
	}

	/**
	 * Builds {hostresource:{resource, performance, alarm, subObjects}} from the three outputs;
	 * a part whose output can't be read is left out.
	 */
	static Hashtable toHostResInfo(String top, String manifest, String bdf) {
		Hashtable resourceTable = new Hashtable();
		Hashtable performanceTable = new Hashtable();
		Hashtable subObjectTable = new Hashtable();
		String[] topLines = lines(top);

		// "Cpu states:" table: the "avg" row (several CPUs) or the only row gives IDLE
		int idleCol = -1;
		int cpuCount = 0;
		String idle = null;
		// The first line with an IDLE token fixes idleCol. After it, each row whose idleCol token
		// ends in % overwrites idle and counts one CPU, and an avg row stops the scan without
		// being counted. Blank lines and lines starting with --- are passed over, and any other
		// line ends the table. Rows 0 at 98.0% and 1 at 97.0% followed by avg at 97.5% give idle
		// 97.5 and cpuCount 2. A one-CPU table has no avg row, so its single row gives idle and a
		// count of 1.
		for (int i = 0; i < topLines.length; i++) {
			String[] cols = tokens(topLines[i]);
			if (idleCol < 0) {
				for (int j = 0; j < cols.length; j++) {
					if (cols[j].equals("IDLE")) {
						idleCol = j;
					}
				}
			} else if (cols.length > idleCol && cols[idleCol].endsWith("%")) {
				idle = cols[idleCol].substring(0, cols[idleCol].length() - 1);
				if (cols[0].equals("avg")) {
					break;
				}
				cpuCount++;
			} else if (cols.length > 0 && !cols[0].startsWith("---")) {
				break;
			}
		}
		if (idle != null) {
			// Utilization is 100 minus idle, so idle 97.5 gives 2.5, formatted with the pattern
			// "0"; with no parsable row, both CPU keys are left out.
			double used = 100 - NmaCollectorCommonFun.toDoubleFromObject(idle);
			performanceTable.put("P_CPUUtilization", NmaCollectorCommonFun.toStringFromDouble(used, "0"));
			resourceTable.put("R_LogicCPUCount", String.valueOf(cpuCount));
		}

		// "Main Memory:  4096 MB" and top's "Memory: ... 6106356K free"
		long totalMb = 0;
		// "Main Memory:" is 12 characters, so the first token after it is the size in MB: "Main
		// Memory:  4096 MB" gives 4096.
		int m = (manifest == null) ? -1 : manifest.indexOf("Main Memory:");
		if (m >= 0) {
			String[] mem = tokens(manifest.substring(m + 12));
			totalMb = (mem.length > 0) ? (long) NmaCollectorCommonFun.toDoubleFromObject(mem[0]) : 0;
		}
		long freeKb = -1;
		// Every line whose first token is Memory: is scanned for a number ending in K just before
		// the word free. A later match replaces an earlier one, and -1 means none was found.
		for (int i = 0; i < topLines.length; i++) {
			String[] cols = tokens(topLines[i]);
			for (int j = 1; j < cols.length && cols[0].equals("Memory:"); j++) {
				if (cols[j].equals("free") && cols[j - 1].endsWith("K")) {
					freeKb = (long) NmaCollectorCommonFun.toDoubleFromObject(cols[j - 1].substring(0, cols[j - 1].length() - 1));
				}
			}
		}
		// Both values must be known. Integer arithmetic drops fractions, so 4096 MB total and
		// 1048576K free give 1024 MB free and (4096 - 1024) * 100 / 4096 = 75.
		if (totalMb > 0 && freeKb >= 0) {
			long freeMb = freeKb / 1024;
			resourceTable.put("R_PhysicMemorySize", String.valueOf(totalMb));
			performanceTable.put("P_MemoryUtilization", NmaCollectorCommonFun.toStringFromDouble((totalMb - freeMb) * 100 / totalMb));
			performanceTable.put("P_MemoryAvailableSize", String.valueOf(freeMb));
		}

		// bdf: Filesystem kbytes used avail %used Mounted on; a long name stands alone on its line
		Hashtable partitionTable = new Hashtable();
		long diskTotal = 0;
		long diskUsed = 0;
		long diskAvailable = 0;
		String name = null;
		String[] bdfLines = lines(bdf);
		// A one-token line is a file system name too long for its row and is held for the next
		// line. The header line never passes the % test, because its fifth token is %used.
		for (int i = 0; i < bdfLines.length; i++) {
			String[] cols = tokens(bdfLines[i]);
			if (cols.length == 1) {
				name = cols[0];
				continue;
			}
			// k shifts the columns. A five-token line is a continuation row whose numbers start at
			// index 0, and it needs a pending name. A line of six or more tokens carries the name
			// first. Any rejected line clears the pending name.
			int k = (cols.length == 5) ? -1 : 0;
			if (cols.length < 5 || !cols[k + 4].endsWith("%") || (k < 0 && name == null)) {
				name = null;
				continue;
			}
			// The cast binds before the division, so each kilobyte count is cut to whole MB:
			// 1048576 kbytes gives 1024.
			long total = (long) NmaCollectorCommonFun.toDoubleFromObject(cols[k + 1]) / 1024;
			long used = (long) NmaCollectorCommonFun.toDoubleFromObject(cols[k + 2]) / 1024;
			long avail = (long) NmaCollectorCommonFun.toDoubleFromObject(cols[k + 3]) / 1024;
			diskTotal += total;
			diskUsed += used;
			diskAvailable += avail;
			Hashtable resource = new Hashtable();
			Hashtable performance = new Hashtable();
			resource.put("R_Partion_Name", k < 0 ? name : cols[0]);
			resource.put("R_Partion_TotalSize", String.valueOf(total));
			performance.put("P_Partion_Utilization", cols[k + 4]);
			performance.put("P_Partion_UsedSize", String.valueOf(used));
			performance.put("P_Partion_FreeSize", String.valueOf(avail));
			Hashtable diskInfo = new Hashtable();
			diskInfo.put("resource", resource);
			diskInfo.put("performance", performance);
			diskInfo.put("alarm", new Hashtable());
			// Keys run DISK_1, DISK_2 in bdf order, since each accepted line adds exactly one
			// entry.
			partitionTable.put("DISK_" + (partitionTable.size() + 1), diskInfo);
			name = null;
		}
		// Without an accepted bdf line, no disk keys and no DISK sub-object are added.
		if (diskTotal > 0) {
			resourceTable.put("R_PhysicDiskSize", String.valueOf(diskTotal));
			resourceTable.put("R_DiskPartionCount", String.valueOf(partitionTable.size()));
			// diskUsed * 100 / diskTotal is long division, so 300 used of 1024 total gives 29
			// before formatting with "0.0".
			performanceTable.put("P_DiskUtilizatione", NmaCollectorCommonFun.toStringFromDouble(diskUsed * 100 / diskTotal, "0.0"));
			performanceTable.put("P_DiskFreeSize", String.valueOf(diskAvailable));
			subObjectTable.put("DISK", partitionTable);
		}

		Hashtable hostResourceTable = new Hashtable();
		hostResourceTable.put("resource", resourceTable);
		hostResourceTable.put("performance", performanceTable);
		hostResourceTable.put("alarm", new Hashtable());
		hostResourceTable.put("subObjects", subObjectTable);
		Hashtable soHostTable = new Hashtable();
		soHostTable.put("hostresource", hostResourceTable);
		return soHostTable;
	}

	private static String[] lines(String data) {
		// Null output reads as no lines, which is how a failed command drops its part.
		return data == null ? new String[0] : data.split("\r?\n");
	}

	/**
	 * Splits on whitespace, so a blank line gives an empty array, which the parsing loops pass
	 * over.
	 */
	private static String[] tokens(String line) {
		StringTokenizer stk = new StringTokenizer(line);
		String[] cols = new String[stk.countTokens()];
		for (int i = 0; i < cols.length; i++) {
			cols[i] = stk.nextToken();
		}
		return cols;
	}
}
