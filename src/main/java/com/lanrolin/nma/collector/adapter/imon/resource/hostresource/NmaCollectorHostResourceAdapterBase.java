/*
 * Runs one poll of a resource monitor. Monitors whose type is not RESOURCE are skipped, and the
 * monitor id picks the CPU, memory or disk hook. The hooks do nothing here and are meant to be
 * overridden. They report by putting VAL1 to VAL3 into rec1, or a DESCRIBE text into value. Once a
 * hook has run, a present VAL1 is published and turned into the monitor state.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

public class NmaCollectorHostResourceAdapterBase extends NmaCollectorAdaptorBase 
{
	public NmaCollectorHostResourceAdapterBase(NmaCollectorMonitorCfg cfgParam) 
	{
		super(cfgParam);
	}
	
	@Override
	protected void doWatch()
	{
		String algorithmID = this.cfgParam.getMon_type_id();
		if (!algorithmID.equals("RESOURCE"))
		{
			//非资源类型的监视器, 不处理
			return;
		}
		// The ids are tested in this order, so an id that holds both CPU and MEM is treated as
		// CPU.
		if (this.cfgParam.getMonitor_id().indexOf("CPU") >= 0)
		{
			//CPU
			this.getCpuStates();
		}
		else if (this.cfgParam.getMonitor_id().indexOf("MEM") >= 0)
		{
			//内存
			this.getMemoryStates();
		}
		else if (this.cfgParam.getMonitor_id().indexOf("DISK") >= 0)
		{
			//磁盘
			this.getDiskStates();
		}
		else
		{
			//监视器类型无效
			this.value.put("DESCRIBE", "monitorid(" + this.cfgParam.getMonitor_id() + ") is invalid!");
			this.log.error("无效的监视器类型:" + this.cfgParam.getMonitor_id());
		}
		
		if (this.rec1.get("VAL1") != null)
		{
			//如果有百分号, 去掉百分号后转换成double
			this.msg.put("REC1", this.rec1);
			String value1 = this.rec1.get("VAL1").toString();
			if (value1.endsWith("%"))
			{
				// Only one trailing percent sign is removed, so "87.5%" becomes "87.5" before it
				// is turned into a number.
				value1 = value1.substring(0, value1.length() - 1);
			}
			
			//获取当前状态值 Begin
			double value = NmaCollectorCommonFun.toDoubleFromObject(value1);
			this.setState(value);
			//获取当前状态值 End
		}
		//数值截取成最多带2位小数的字符串
		String value1;
		if ((this.rec1.get("VAL1")) != null)
		{
			value1 = (String) this.rec1.get("VAL1");
			// This truncates without rounding. For "45.6789" the dot is at 2, which is below 7 -
			// 3, so the value becomes "45.67"; "45.6" stays as it is. Values must be Strings here,
			// or the cast fails.
			if ((value1.indexOf(".")) > 0 && value1.indexOf(".") < value1.length() - 3)
			{
				value1 = value1.substring(0, value1.indexOf(".") + 3);
				this.rec1.put("VAL1", value1);
			}
		}
		String value2;
		if (this.rec1.get("VAL2") != null)
		{
			value2 = (String) this.rec1.get("VAL2");
			if ((value2.indexOf(".")) > 0 && value2.indexOf(".") < value2.length() - 3)
			{
				value2 = value2.substring(0, value2.indexOf(".") + 3);
				this.rec1.put("VAL2", value2);
			}
		}
		String value3;
		if (this.rec1.get("VAL3") != null) {
			value3 = (String) this.rec1.get("VAL3");
			if ((value3.indexOf(".")) > 0 && value3.indexOf(".") < value3.length() - 3) {
				value3 = value3.substring(0, value3.indexOf(".") + 3);
				this.rec1.put("VAL3", value3);
			}
		}
	}
	/**
	 * 监控CPU状态
	 */
	protected void getCpuStates() 
	{
	}
	/**
	 * 监控内存状态
	 */
	protected void getMemoryStates()
	{
	}
	/**
	 * 监控磁盘状态
	 */
	protected void getDiskStates() 
	{
		
	}
}
