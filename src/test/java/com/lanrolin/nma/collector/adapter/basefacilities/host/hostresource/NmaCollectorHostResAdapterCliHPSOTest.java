/*
 * Feeds fixed HP-UX top, print_manifest and bdf text to
 * NmaCollectorHostResAdapterCliHPSO.toHostResInfo and checks the hostresource table it builds. The
 * checks cover CPU use and count, memory size and use, and partition totals, including a bdf entry
 * whose device name wraps onto its own line. A second call uses a one-CPU top with an empty
 * manifest and bdf, and those parts come back absent rather than zero.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostresource;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/** The HP-UX host-resource SO's reading of top, print_manifest and bdf output (HP-UX output as test data: no HP-UX host here). */
public class NmaCollectorHostResAdapterCliHPSOTest
{
	/**
	 * There are two numbered CPU rows plus an avg row. The expected CPU use of 6 equals avg USER
	 * 4.0 plus SYS 2.0, and the count of 2 matches the numbered rows.
	 */
	private static final String TOP_2CPU = "System: hpux01                                        Thu Jun 10 10:21:07 2010\n"
		+ "Load averages: 0.05, 0.06, 0.06\n"
		+ "181 processes: 137 sleeping, 44 running\n"
		+ "Cpu states:\n"
		+ "CPU   LOAD   USER   NICE    SYS   IDLE  BLOCK  SWAIT   INTR   SSYS\n"
		+ " 0    0.07   2.0%   0.0%   1.0%  97.0%   0.0%   0.0%   0.0%   0.0%\n"
		+ " 1    0.03   6.0%   0.0%   3.0%  91.0%   0.0%   0.0%   0.0%   0.0%\n"
		+ "---   ----  -----  -----  -----  -----  -----  -----  -----  -----\n"
		+ "avg   0.05   4.0%   0.0%   2.0%  94.0%   0.0%   0.0%   0.0%   0.0%\n"
		+ "\n"
		+ "Memory: 1187752K (738648K) real, 2129216K (1398204K) virtual, 3145728K free  Page# 1/9\n"
		+ "\n"
		+ "CPU TTY     PID USERNAME PRI NI   SIZE    RES STATE    TIME %WCPU  %CPU COMMAND\n"
		+ " 0   ?     1215 root     152 20  2576K   756K sleep    0:10  0.40  0.40 syncer\n";

	/**
	 * This table has no CPU column, and its single row gives 7.9 + 2.0 = 9.9, which the test
	 * expects as 10.
	 */
	private static final String TOP_1CPU = "Cpu states:\n"
		+ " LOAD   USER   NICE    SYS   IDLE  BLOCK  SWAIT   INTR   SSYS\n"
		+ " 0.02   7.9%   0.0%   2.0%  90.1%   0.0%   0.0%   0.0%   0.0%\n"
		+ "\n"
		+ "Memory:  364060K (270524K) real,  441224K (328868K) virtual,  131072K free  Page# 1/7\n";

	/**
	 * The three filesystems hold kbytes 2097152 + 1048576 + 4194304 = 7340032, or 7168 MB. Their
	 * avail values add to 5505024 K, or 5376 MB.
	 */
	private static final String BDF = "Filesystem          kbytes    used   avail %used Mounted on\n"
		+ "/dev/vg00/lvol3    2097152  524288 1572864   25% /\n"
		+ "/dev/vg00/lvol1    1048576  262144  786432   25% /stand\n"
		+ "/dev/vg00/lvol_with_a_long_name\n"
		+ "                   4194304 1048576 3145728   25% /var\n";

	private static Hashtable part(Hashtable host, String name)
	{
		return (Hashtable)host.get(name);
	}

	@Test
	public void readsCpuMemoryAndDisksFromHpuxOutput()
	{
		// Main Memory gives 4096 MB. Free 3145728K is 3072 MB, so 1024 MB used of 4096 gives
		// 25.00.
		Hashtable host = (Hashtable)NmaCollectorHostResAdapterCliHPSO.toHostResInfo(TOP_2CPU, "    Main Memory:        4096 MB\n", BDF).get("hostresource");
		Hashtable resource = part(host, "resource"), performance = part(host, "performance");
		assertEquals("6", performance.get("P_CPUUtilization"));
		assertEquals("2", resource.get("R_LogicCPUCount"));
		assertEquals("4096", resource.get("R_PhysicMemorySize"));
		assertEquals("3072", performance.get("P_MemoryAvailableSize"));
		assertEquals("25.00", performance.get("P_MemoryUtilization"));
		assertEquals("3", resource.get("R_DiskPartionCount"));
		assertEquals("7168", resource.get("R_PhysicDiskSize"));
		assertEquals("5376", performance.get("P_DiskFreeSize"));
		// (7168 - 5376) / 7168 = 0.25, shown with one decimal, unlike memory's two.
		assertEquals("25.0", performance.get("P_DiskUtilizatione"));
		Hashtable var = (Hashtable)((Hashtable)part(host, "subObjects").get("DISK")).get("DISK_3");
		// The wrapped device name is joined to the figures on the next line: 4194304K is 4096 MB
		// total and 3145728K is 3072 MB free.
		assertEquals("/dev/vg00/lvol_with_a_long_name", part(var, "resource").get("R_Partion_Name"));
		assertEquals("4096", part(var, "resource").get("R_Partion_TotalSize"));
		assertEquals("3072", part(var, "performance").get("P_Partion_FreeSize"));

		host = (Hashtable)NmaCollectorHostResAdapterCliHPSO.toHostResInfo(TOP_1CPU, "", "").get("hostresource");
		// 9.9 rounds to 10, and with no CPU number column the count comes out as 1.
		assertEquals("10", part(host, "performance").get("P_CPUUtilization"));
		assertEquals("1", part(host, "resource").get("R_LogicCPUCount"));
		// no Main Memory line and no bdf table: those parts are left out
		assertEquals(null, part(host, "resource").get("R_PhysicMemorySize"));
		assertEquals(null, part(host, "resource").get("R_DiskPartionCount"));
	}
}
