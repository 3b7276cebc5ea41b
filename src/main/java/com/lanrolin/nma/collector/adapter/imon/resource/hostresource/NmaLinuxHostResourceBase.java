/*
 * Turns single lines of Linux command output into host-resource figures. A vmstat sample gives CPU
 * use as the sum of two columns. A free -b Mem: or Swap: line gives either a utilisation
 * percentage or a total in a chosen unit. df lines are collected into three parallel lists, which
 * analyslsDiskUtilization later adds up. Every parser splits on whitespace through splitColumns
 * and returns null, or adds nothing, when a line is too short or not numeric, so header and prompt
 * lines drop out.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * 
 * <p>
 * 类描述：Linux平台，主机资源性能采集器的基类，解析vmstat、free -b、df -Pm等命令的输出
 * </p>
 * 
 */

public class NmaLinuxHostResourceBase
{
	private NmaLog4jProxy log = new NmaLog4jProxy(this.getClass().getName());// 日志处理类

	/**
	 * 解析vmstat的一行采样，CPU利用率 = us + sy (第13、14列)
	 * 
	 * @param line
	 *            vmstat采样行
	 * @return String CPU利用率，解析失败为null
	 */
	protected String analyslsCPUUtilization(String line)
	{
		String[] cols = splitColumns(line);
		// Lines with fewer than 15 columns are rejected before indexing, so headers and short
		// lines never reach the parse.
		if (cols.length < 15)
		{
			log.debug("analyslsCPUUtilization: invalid vmstat line:" + line);
			return null;
		}
		try
		{
			// Columns 13 and 14 (indexes 12 and 13) are added: us 7 and sy 3 give "10". A header
			// line with words there throws and returns null.
			int used = Integer.parseInt(cols[12]) + Integer.parseInt(cols[13]);
			return String.valueOf(used);
		}
		catch (NumberFormatException e)
		{
			log.debug("analyslsCPUUtilization: invalid vmstat line:" + line);
			return null;
		}
	}

	/**
	 * 解析free -b的内存行(Mem:)
	 * 
	 * @param column
	 *            1表示返回利用率，2表示返回总大小
	 * @param unit
	 *            表示返回值的单位，=1表示Byte,=2表示KByte,=3表示MByte
	 */
	protected String analyslsMemUtilization(String line, int column, int unit)
	{
		return analysisFreeLine(line, "Mem:", column, unit);
	}

	/**
	 * 解析free -b的交换内存行(Swap:)，参数同analyslsMemUtilization
	 */
	protected String analyslsSwapMemUtilization(String line, int column,
			int unit)
	{
		return analysisFreeLine(line, "Swap:", column, unit);
	}

	/**
	 * 把一行按空白分列，存为commandHash的"REC"+recNum，各列为VAL1..VALn
	 */
	protected void analysisDataTableUtilizaiton(Hashtable commandHash,
			String line, int recNum)
	{
		// A blank or null line stores nothing. A later call with the same recNum replaces the
		// earlier row; "a b" with recNum 2 gives REC2 = {VAL1=a, VAL2=b}.
		String[] cols = splitColumns(line);
		if (cols.length == 0)
		{
			return;
		}
		Hashtable row = new Hashtable();
		for (int i = 0; i < cols.length; i++)
		{
			row.put("VAL" + (i + 1), cols[i]);
		}
		commandHash.put("REC" + recNum, row);
	}

	/**
	 * 解析df -Pm(或df -Pi)的一行：第1列文件系统，第2列总量，第3列已用
	 */
	protected void analysisDiskSize(String line, LinkedList diskUsedSize,
			LinkedList diskTotalSize, LinkedList diskName)
	{
		String[] cols = splitColumns(line);
		// Lines with fewer than six columns, such as blank lines, are skipped.
		if (cols.length < 6)
		{
			return;
		}
		try
		{
			// Both numbers are parsed before any add, so a non-numeric line leaves all three lists
			// unchanged and still aligned index by index.
			long total = Long.parseLong(cols[1]);
			long used = Long.parseLong(cols[2]);
			diskTotalSize.add(new Long(total));
			diskUsedSize.add(new Long(used));
			diskName.add(cols[0]);
		}
		catch (NumberFormatException e)
		{
			// 标题行或提示符行
		}
	}

	/**
	 * 汇总各文件系统(同名的只计一次)
	 * 
	 * @param column
	 *            1表示返回利用率，2表示返回总大小
	 * @param unit
	 *            表示返回值的单位，=1表示Byte,=2表示KByte,=3表示MByte(df -Pm的原始单位)
	 */
	protected String analyslsDiskUtilization(LinkedList diskUsedSize,
			LinkedList diskTotalSize, LinkedList diskName, int column, int unit)
	{
		long used = 0;
		long total = 0;
		LinkedList counted = new LinkedList();
		// Only the first entry of each name counts. Names [a, b, a] with totals [100, 50, 100]
		// give a total of 150.
		for (int i = 0; i < diskName.size(); i++)
		{
			if (counted.contains(diskName.get(i)))
			{
				continue;
			}
			counted.add(diskName.get(i));
			used += ((Long) diskUsedSize.get(i)).longValue();
			total += ((Long) diskTotalSize.get(i)).longValue();
		}
		// No filesystems or a zero total gives null, which also keeps the division below from
		// dividing by zero.
		if (total <= 0)
		{
			return null;
		}
		if (column == 1)
		{
			// The percentage is computed in double: used 30 of total 120 gives 25, formatted by
			// toStringFromDouble.
			return NmaCollectorCommonFun.toStringFromDouble(used * 100d / total);
		}
		// Totals are taken as MB. Unit 1 scales to bytes (times 1024 twice), unit 2 to KB, and any
		// other value leaves MB, so 2048 with unit 2 gives 2097152.
		double size = total;
		if (unit == 1)
		{
			size = size * 1024 * 1024;
		}
		else if (unit == 2)
		{
			size = size * 1024;
		}
		return NmaCollectorCommonFun.toStringFromDouble(size, "0");
	}

	private String analysisFreeLine(String line, String name, int column,
			int unit)
	{
		String[] cols = splitColumns(line);
		// The label must be the first column, so a Mem: line passed to the Swap: parser returns
		// null.
		if ((cols.length < 3) || !cols[0].equals(name))
		{
			log.debug("analysisFreeLine: not a " + name + " line:" + line);
			return null;
		}
		double total;
		double used;
		try
		{
			// Column 2 is read as the total and column 3 as the used amount, both in bytes.
			total = Double.parseDouble(cols[1]);
			used = Double.parseDouble(cols[2]);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		if (column == 1)
		{
			// A zero total, for example a host with no swap, returns null instead of dividing by
			// zero.
			if (total <= 0)
			{
				return null;
			}
			return NmaCollectorCommonFun.toStringFromDouble(used * 100 / total);
		}
		// Bytes are scaled down: unit 2 gives KB, unit 3 gives MB, and any other value keeps
		// bytes, so 1073741824 with unit 3 gives 1024.
		if (unit == 2)
		{
			total = total / 1024;
		}
		else if (unit == 3)
		{
			total = total / 1024 / 1024;
		}
		return NmaCollectorCommonFun.toStringFromDouble(total, "0");
	}

	/**
	 * A null line gives an empty array, which every caller treats as too short.
	 */
	private static String[] splitColumns(String line)
	{
		if (line == null)
		{
			return new String[0];
		}
		StringTokenizer stk = new StringTokenizer(line);
		String[] cols = new String[stk.countTokens()];
		for (int i = 0; i < cols.length; i++)
		{
			cols[i] = stk.nextToken();
		}
		return cols;
	}
}
