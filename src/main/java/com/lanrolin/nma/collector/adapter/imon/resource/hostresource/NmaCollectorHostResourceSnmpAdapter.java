/*
 * Collects host CPU, memory and disk figures over SNMP. For each poll it opens a connection object
 * from the monitor's version, address, port and community. It then hands control to the base
 * doWatch, which dispatches to one of the overrides below. Each override queries through the
 * shared snmpDO field, so the field is usable only while doWatch runs. The overrides write their
 * figures into rec1, or a failure text into value. The connection is closed in the finally block
 * however the poll ends.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Set;

public class NmaCollectorHostResourceSnmpAdapter extends NmaCollectorHostResourceAdapterBase 
{
	/**
	 * This is replaced by a new connection on every doWatch call and closed at the end of it, so
	 * the hook methods must not be called outside doWatch.
	 */
	private NmaCollectorSnmpDO snmpDO;

	public NmaCollectorHostResourceSnmpAdapter(NmaCollectorMonitorCfg cfgParam) 
	{
		super(cfgParam);
	}
	@Override
	protected void doWatch() 
	{
		//只支持SNMP v1, v2c, v3
		if (this.cfgParam.getSnmp_ver() != 1
		       && this.cfgParam.getSnmp_ver() != 2
		       	    	&& this.cfgParam.getSnmp_ver() != 3)
		{
			//snmp协议类型不匹配
			this.value.put("DESCRIBE", "SNMP version(" + this.cfgParam.getSnmp_ver() + ") error");
			return;
		}
		try
		{
			// A failed open sets the same version-error DESCRIBE text as an unsupported version
			// does, so the two cases cannot be told apart from value.
			this.snmpDO = new NmaCollectorSnmpDO(this.cfgParam.getSnmp_ver(), this.cfgParam.getIp_addr(),
							this.cfgParam.getSnmp_port(), this.cfgParam.getSnmp_comm());
			if (!this.snmpDO.open())
			{
				this.snmpDO.close();
				this.value.put("DESCRIBE", "SNMP version(" + this.cfgParam.getSnmp_ver() + ") error");
				return;
			}
			//协议可用, 由父类的doWatch做统一处理
			super.doWatch();
		}
		catch (Exception e) 
		{
			//忽略异常, 在finally中关闭连接
		}
		finally
		{
			try
			{
				this.snmpDO.close();
			}
			catch (Exception e2) 
			{
			}
		}
	}
	/**
	 *  CPU状态 (SNMP)
	 */
	@Override
	protected void getCpuStates() 
	{
		//如果监视器是linux-ucd, 则直接使用ucd的数据
		if (this.cfgParam.getMonitor_id().equals("LINUX_CPU_SNMP_UCD"))
		{
			//此时, 是LINUX-UCD的snmp模式的查询
			double cpuUsage = 0.0d;
			// In the UCD branch VAL1 comes from a single scalar read. An empty or missing answer
			// ends the method with only a DESCRIBE entry, so the base class leaves the state
			// unset.
			String tmpCpuUsage = this.snmpDO.doSingleGetRequest("1.3.6.1.4.1.2021.11.9.0");
			if (tmpCpuUsage == null || tmpCpuUsage.equals(""))
			{
				this.log.debug("[LINUX_SNMP_UCD_CPU] monitor working at:(" + this.cfgParam.getIp_addr() + ") failed!");
				this.value.put("DESCRIBE", "Query failed in Linux-UCD-CPU");
				return;
			}
			cpuUsage = NmaCollectorCommonFun.toDoubleFromObject(tmpCpuUsage);
			this.rec1.put("VAL1", NmaCollectorCommonFun.toStringFromDouble(cpuUsage));
		}
		else
		{
			// Each table row holds three columns, and the load figure is taken from index 2.
			String[][] cpuResult = this.snmpDO.getTable("1.3.6.1.2.1.25.3.3.1", 3);
			if ( cpuResult == null || cpuResult.length <= 0
					|| cpuResult[0] == null || cpuResult[0].length <= 0)
			{
				this.log.debug("Cann't query the [CPU] by SNMP protocol!" + this.cfgParam.getIp_addr());
				this.value.put("DESCRIBE", "query fail by SNMP");
			}
			else
			{
				//各CPU利用率的平均值
				int cpuUsage = 0;
				for (int i = 0; i < cpuResult.length; i++)
				{
					if (cpuResult[i][2] == null)
					{
						continue;
					}
					try 
					{
						// Any row that cannot be parsed as an int aborts the whole CPU reading,
						// and no VAL1 is written.
						cpuUsage += NmaCollectorCommonFun.toIntFromObject(cpuResult[i][2]);
					}
					catch (Exception e) 
					{
						this.log.debug("Cann't get the usage of the [CPU] by SNMP protocol!(" + this.cfgParam.getIp_addr() + ")("+ this.cfgParam.getResId() + ")");
						this.value.put("DESCRIBE", "Query fail by SNMP");
						return;	
					}
				}
				// Integer division truncates the average. Rows of 10, 20 and 25 sum to 55, which
				// gives 55 / 3 = 18.
				cpuUsage = cpuUsage / cpuResult.length;
				this.rec1.put("VAL1", cpuUsage + "");
			}
		}
	}
	/**
	 * 内存状态 (SNMP)
	 */
	@Override
	protected void getMemoryStates() 
	{
		double cpuMemUsage = 0.0d, cpuMemTotal = 0.0d;
		if (this.cfgParam.getMonitor_id().equals(
				"LINUX_SNMP_UCD_MEM")) 
		{
			// In the UCD branch the first reading is used as the total and the second as the free
			// amount.
			String memUsed = this.snmpDO
					.doSingleGetRequest("1.3.6.1.4.1.2021.4.5.0");// 存储区总数
			String memFree = this.snmpDO
					.doSingleGetRequest("1.3.6.1.4.1.2021.4.6.0");
			if (memUsed == null || memUsed.equals("")) 
			{// 数据获取失败
				this.log
						.debug("Query Memory's total size by UCD at("
								+ this.cfgParam.getIp_addr() + ") failed!");
				this.value.put("DESCRIBE",
						"Query fail by SNMP");
				return;
			}
			if (memFree == null || memFree.equals("")) 
			{// 数据获取失败
				this.log.debug("Query Memory's used size by UCD at("
						+ this.cfgParam.getIp_addr() + ") failed!");
				this.value.put("DESCRIBE",
						"Query fail by SNMP");
				return;
			}
			cpuMemTotal = NmaCollectorCommonFun.toDoubleFromObject(memUsed);
			// A negative converted value is treated as a failed conversion.
			if (cpuMemTotal < 0.0d) 
			{
				this.log.debug("Query Memory's States("
						+ this.cfgParam.getIp_addr() + ") failed!");
				this.value.put("DESCRIBE",
						"Query fail by SNMP");
				return;
			}
			double memFreeD = NmaCollectorCommonFun.toDoubleFromObject(memFree);
			if (memFreeD < 0.0d)
			{// If exception happened while transform the data
				this.log.debug("Query Memory's States("
						+ this.cfgParam.getIp_addr() + ") failed!");
				this.value.put("DESCRIBE",
						"Query fail by SNMP");
				return;
			}
			if (cpuMemTotal != 0.0d) 
			{
				// VAL1 is the used percentage, VAL3 total minus free.
				cpuMemUsage = (double) ((cpuMemTotal - memFreeD) * 100 / cpuMemTotal); // 内存利用率
			}
			// A zero total or nothing used leaves this at 0 and is reported as a failed query.
			if (cpuMemUsage <= 0.0d)
			{
				this.log.debug("Query Memory's States("
						+ this.cfgParam.getIp_addr() + ") failed!");
				this.value.put("DESCRIBE",
						"Query fail by SNMP");
				return;
			}
			this.rec1.put("VAL1", NmaCollectorCommonFun.toStringFromDouble(cpuMemUsage));
			this.rec1.put("VAL2", cpuMemTotal + "");
			this.rec1.put("VAL3", (cpuMemTotal - memFreeD) + "");
			return;
		}
		// Each row has eight columns. Index 2 is the storage type, 4 the allocation-unit size, 5
		// the unit count and 6 the used unit count.
		String[][] memoryResources = this.snmpDO.getTable("1.3.6.1.2.1.25.2.3.1", 8);
		if (memoryResources != null && memoryResources.length > 0) 
		{
			double allPhysicalMemSize = 0;// 物理内存总容量(M)
			double usedPhysicalMemSize = 0; //已使用物理内存容量(M)
			for (int i = 0; i < memoryResources.length; i++) 
			{
				//累加所有RAM类型存储的容量
				if (memoryResources[i][1] != null && !memoryResources[i][1].equals("")) 
				{
					// Only rows whose index-1 column is not empty get here. A null type would
					// throw at the next line.
					String tmpStoreType = memoryResources[i][2];
					if (tmpStoreType.equals("1.3.6.1.2.1.25.2.1.2"))
					{//此时, 是内存RAM的数据, 则进行累加
						double allunits = NmaCollectorCommonFun.toDoubleFromObject(memoryResources[i][5]);// 单位是个数
						double size = NmaCollectorCommonFun.toDoubleFromObject(memoryResources[i][4]);// 分配单元大小
						// Units times unit size, divided by 1024 twice, gives megabytes. For
						// example, 262144 units of 4096 gives 1024.
						double eachSize = (double)(allunits * size / 1024 / 1024);
						allPhysicalMemSize += eachSize;
						usedPhysicalMemSize += NmaCollectorCommonFun.toDoubleFromObject(memoryResources[i][6]) * size / 1024 / 1024;
					}
					else
					{//非RAM类型的存储, 不处理
						continue;
					}
				}
			}
			if (allPhysicalMemSize > 0) 
			{
				cpuMemUsage = (double) (usedPhysicalMemSize * 100 / allPhysicalMemSize);
			}
			// Despite the variable's name, the value stored as VAL3 is free RAM in megabytes. If
			// no RAM row matched, VAL1 and VAL2 are both zero.
			cpuMemTotal = allPhysicalMemSize - usedPhysicalMemSize;
			// This percentage is not formatted here, so the base class's two-decimal truncation
			// decides its final form.
			this.rec1.put("VAL1", cpuMemUsage+"");
			this.rec1.put("VAL2", allPhysicalMemSize+"");
			this.rec1.put("VAL3", cpuMemTotal+"");
		}
		else 
		{
			this.log.debug("getMemoryStates(1.3.6.1.2.1.25.2.3.1) fail.");
			this.value.put("DESCRIBE", "The SNMP request might have timed out.");
		}
	}
	/**
	 * 磁盘状态 (SNMP)
	 */
	@Override
	protected void getDiskStates() 
	{
		// Rows are read with ten columns: index 2 is the type, 3 the partition name, 4 the unit
		// size, 5 the unit count and 6 the used unit count.
		String[][] diskResources = this.snmpDO.getTable("1.3.6.1.2.1.25.2.3.1", 10);
		if (diskResources == null || diskResources.length <= 0)
		{
			// 失败的数据处理
			this.log.debug("Can't get Disk's detailed information by snmp");
			this.value.put("DESCRIBE", "Query fail by SNMP");
		}
		else 
		{
			double totalAllSize = 0;// 总空间大小
			double totalUsedSize = 0;// 总使用空间大小
			int i = 0; // 记录磁盘分区数目
			
			// This is the optional partition filter. It is read from the command parameters under
			// the key PARAM_PARTITION, with ';' as the separator.
			String tmpPartionName = NmaCollectorCommonFun.getValueByKey(this.cfgParam.getCmdParam(), 
					"PARAM_PARTITION", ';');
			Hashtable<String, Hashtable<String, String>> diskResultTable = new Hashtable<String, Hashtable<String, String>>();
			for (int index = 0; index < diskResources.length; index++) 
			{
				if (!diskResources[index][2].equals("1.3.6.1.2.1.25.2.1.4")) 
				{			
					// 过滤掉不是固定磁盘的数据
					continue;
				}
				// 获取磁盘分区的总容量
				Hashtable eachDiskPartitionTable = new Hashtable();
				// A row with an empty or zero unit size is skipped and adds nothing to the totals.
				String totalunitsStr = diskResources[index][4];
				// 分配单元大小
				if (totalunitsStr.equals("") || totalunitsStr.equals("0")) 
				{
					continue;
				}
				else
				{
					double totalallsize = 0.0; // 总容量
					if (diskResources[index][5] != null 
							&& !diskResources[index][5].equals("")) 
					{
						// Unit count times unit size, e.g. 26214400 units of 4096 bytes, gives
						// 107374182400 bytes.
						totalallsize = NmaCollectorCommonFun.toDoubleFromObject(diskResources[index][5])
							* NmaCollectorCommonFun.toDoubleFromObject(diskResources[index][4]);
					}
					
					
					double totalusedsize = 0.0; // 使用的容量大小
					if (diskResources[index][6] != null 
							&& !diskResources[index][6].equals("")) 
					{
						
						// 获取磁盘分区使用容量
						totalusedsize = NmaCollectorCommonFun.toDoubleFromObject(diskResources[index][6])
							* NmaCollectorCommonFun.toDoubleFromObject(diskResources[index][4]);
					}
					totalAllSize = totalAllSize + totalallsize;
					totalUsedSize = totalUsedSize + totalusedsize;
					String storeNameString = diskResources[index][3];// 磁盘分区名称
					// 未使用空间, 单位G
					double unUsedSize = (totalallsize - totalusedsize) / 1.073741824E09;
					String disk_percent = "";
					if (totalallsize != 0.0) 
					{
						disk_percent = String.valueOf(NmaCollectorCommonFun.toStringFromDouble(
								totalusedsize * 100 / totalallsize));
					}
					String disk_total = String.valueOf(
							NmaCollectorCommonFun.toStringFromDouble(totalallsize / 1.073741824E09));
					String disk_used = String.valueOf(NmaCollectorCommonFun.toStringFromDouble(unUsedSize));
					eachDiskPartitionTable.put("VAL1", disk_percent);
					eachDiskPartitionTable.put("VAL2", disk_total);
					// Although it is named disk_used, VAL3 holds the free space in GB.
					eachDiskPartitionTable.put("VAL3", disk_used);
					eachDiskPartitionTable.put("VAL4", storeNameString);
					i++;
					// Partitions are keyed by name, so a repeated name replaces the earlier entry,
					// while the count i still counts both.
					diskResultTable.put(storeNameString, eachDiskPartitionTable); // 分区分别存放在每个位置
				}
			}
			double totalUnUsedSize = totalAllSize - totalUsedSize;
			// This branch is taken when no fixed-disk row was usable, even if no filter was given.
			if (totalAllSize <= 0.0d)
			{
				this.value.put("DESCRIBE",
						"Query the disk-partion(" + tmpPartionName + ") fail!Because the disk-partion doesn't match!");
				return;
			}
			else
			{
				//全部磁盘的汇总数据
				Hashtable<String, String> totalResultTable = new Hashtable<String, String>();
				totalResultTable.put("VAL1", 
						NmaCollectorCommonFun.toStringFromDouble(totalUsedSize * 100 / totalAllSize) + "");
				totalResultTable.put("VAL2", 
						NmaCollectorCommonFun.toStringFromDouble(
								totalAllSize / 1.073741824E09)+"");
				totalResultTable.put("VAL3", 
						(totalUnUsedSize / 1.073741824E09)+"");
				// VAL4 of the summary entry is the partition count, whereas in a partition entry
				// VAL4 is the name.
				totalResultTable.put("VAL4", i+""); //返回磁盘数目
				diskResultTable.put("totalDisk", totalResultTable);
				if (this.cfgParam.getMonitor_id().startsWith("CMD"))
				{
					if (tmpPartionName != null && !tmpPartionName.equals(""))
					{
						//此时, 指定到具体单个盘
						if (diskResultTable.get(tmpPartionName) == null 
								|| !(diskResultTable.get(tmpPartionName) instanceof Hashtable<?, ?>))
						{
							this.log.debug("Cann't query this disk-partion's (" + tmpPartionName + ") detailed information!"
									+ "(" + this.cfgParam.getResId() + ")");
							this.value.put("DESCRIBE", "Query fail by SNMP");
						}
						else
						{
							// With a filter set, only that partition's VAL fields are merged into
							// rec1.
							NmaCollectorCommonFun.joinHashtable(this.rec1, diskResultTable.get(tmpPartionName));
						}
					}
					else
					{
						//此时, 全部的盘
						int msgIndex = 2;
						// Hashtable iteration order is not defined, so which partition ends up in
						// which REC number can change between runs.
						Set<String> keySet = diskResultTable.keySet();
						for (String key : keySet)
						{
							if (key.equals("totalDisk"))
							{
								// The summary always goes into rec1, and each partition becomes
								// its own REC entry starting at REC2.
								NmaCollectorCommonFun.joinHashtable(this.rec1, diskResultTable.get("totalDisk"));
							}
							else
							{
								this.msg.put("REC" + msgIndex, diskResultTable.get(key));
								msgIndex++;
							}
						}
					}
				}
				else
				{
					if (tmpPartionName != null && !tmpPartionName.equals("")) 
					{
						if (diskResultTable.get(tmpPartionName) == null || !(diskResultTable
								.get(tmpPartionName) instanceof Hashtable<?, ?>)) 
						{
							// Monitors whose id does not start with CMD report a single record:
							// the filtered partition or else the summary.
							this.value.put("DESCRIBE", "partion not found");
							return;
						}
						NmaCollectorCommonFun.joinHashtable(this.rec1, diskResultTable
								.get(tmpPartionName));
					}
					else 
					{
						NmaCollectorCommonFun.joinHashtable(this.rec1, diskResultTable
								.get("totalDisk"));
					}
				}
			}
		}
	}
}
