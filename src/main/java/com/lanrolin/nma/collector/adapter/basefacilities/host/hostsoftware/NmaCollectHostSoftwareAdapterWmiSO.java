/*
 * Collects installed software from a Windows host through WMI. initParameters requires a non-empty
 * IP address and a nonzero WMI port, then builds the WMI driver. openSession connects it, and
 * getSoftwareInfo runs the listSoftware.vbs script and parses its output. Unlike the CLI and SNMP
 * operators, initParameters and openSession return 0 on success; every failure returns -1.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostsoftware;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorWmiDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/**
 * NMA_采集适配器_主机软件信息_适配器业务逻辑类(WMI接口)
 */
public class NmaCollectHostSoftwareAdapterWmiSO extends NmaCollectHostSoftwareAdapterBaseSO {

	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	private NmaCollectorAdapterInputParameter inputParameter = null;
	private String[] softwareLines = null;
	private String ipAddress = "";
	private int wmiPort = 0;
	private NmaCollectorWmiDO wmiDriver = null;

	public NmaCollectHostSoftwareAdapterWmiSO(){
		super();		
	}
	
	/**
	 * 基于输入参数的对业务逻辑类参数初始化的工作
	 * 
	 * @return int
	 */	
	public int initParameters(NmaCollectorAdapterInputParameter inputParameter) {
		// Each failed check returns -1 before wmiDriver is set, so a failed call leaves the driver
		// null.
		if (null == inputParameter){
			logger.debug("[NmaCollectorSoftwareAdapterWmiSO] initialized failed!!!");
			return -1;
		}
		this.inputParameter = inputParameter;
		
		if (null==this.inputParameter.getIpAddress() || this.inputParameter.getIpAddress().equals("")){
			logger.debug("Config Error!Cann't get the dest host-computer's IP Address!!!");
			return -1;
		}
		this.ipAddress = this.inputParameter.getIpAddress();		
		if (this.inputParameter.getWmiPort() == 0){
			logger.debug("Config Error!Cann't get the dest host-computer's WMI-Port !!!");
			return -1;
		}
		this.wmiPort = this.inputParameter.getWmiPort();
		//设置驱动层类
		wmiDriver = new NmaCollectorWmiDO(this.ipAddress, this.wmiPort);
		return 0;
	}
    
	protected Hashtable getSoftwareInfo() {
		String resultStr = wmiDriver.getResultData("listSoftware.vbs", "", null, 200000L);
		

		/* 返回值 */
	    Hashtable tableWmi=new Hashtable();
	    Hashtable tableSub=new Hashtable();
	    // Each non-blank line, separated by CRLF, describes one package. Its fields are read by
	    // key through getValueByKey, with ';' as the separator.
	    String[] softwareLines=resultStr.split("\r\n");
	    for(int i=0;i<softwareLines.length;i++){
		    if(!(softwareLines[i]==null) && softwareLines[i].trim().length()>0){
		    	tableSub=new Hashtable();
				tableSub.put("R_Version", NmaCollectorCommonFun.getValueByKey(softwareLines[i], "R_Version", ';'));				
				tableSub.put("R_SoftInstallDate", NmaCollectorCommonFun.getValueByKey(softwareLines[i], "R_SoftInstallDate", ';'));
				tableSub.put("R_SoftwareName", NmaCollectorCommonFun.getValueByKey(softwareLines[i], "R_SoftwareName", ';'));
				tableSub.put("R_Manufacturer", NmaCollectorCommonFun.getValueByKey(softwareLines[i], "R_Manufacturer", ';'));
				// Keys use the raw line index, so blank lines leave gaps. For example, output with
				// a blank first line puts the first package under software_1, not software_0.
				tableWmi.put("software_"+i, tableSub);
		    }
	    }
	    Hashtable returntable = new Hashtable();
	    returntable.put("software", tableWmi);
		return returntable;
	}
	
	/**
	 * 关闭连接
	 * 
	 * @return int
	 */
	public int closeSession() {

		if (wmiDriver != null) {
			wmiDriver.closeSession();
		}
		
		return 0;
	}
	
	/**
	 * 打开连接
	 * 
	 * @return int
	 */
	public int openSession() {
		// wmiDriver is set only by a successful initParameters, so that call must come before this
		// one.
		boolean isOpened = this.wmiDriver.openSession();
		if(isOpened){
			logger.debug("[NmaCollectorSoftwareAdapterWmiSO] Open Session success!");
			return 0;
		}		
		return -1;
	}

	
}
