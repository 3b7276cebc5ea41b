/*
 * Collects the list of installed software from a host and packs it into the adapter's result set.
 * createSo picks a CLI, SNMP or WMI service operator from the login mode and OS type.
 * executeOperator asks that operator for "getSoftwareInfo" and keeps the returned table in
 * softwareInfo. summarize then turns that table into the result map with a package count. Until
 * executeOperator runs, softwareInfo is an empty table, so the count comes out 0.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostsoftware;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase;
import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/**
 * NMA_采集适配器_主机软件信息_适配器类
 */
public class NmaCollectHostSoftwareAdapter extends NmaCollectorAdapterBase {

	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	private Hashtable resultMap = new Hashtable();
	private Hashtable softwareInfo = new Hashtable();
	private Hashtable softwareTable;

	public NmaCollectHostSoftwareAdapter() {
	}

	/**
	 * 覆盖父类方法，完成采集适配器最主要的采集工作
	 */
	protected void executeOperator() {
		logger.debug("executeOperator begin. ");
		softwareInfo = (java.util.Hashtable) so.doOperation("getSoftwareInfo");
		logger.debug("executeOperator end. ");
	}

	/**
	 * 覆盖父类方法，作数据规约及结果汇总
	 */
	protected int summarize() {
		// 将数据分类放入Hashtable中
		Hashtable resource = new Hashtable();
		// The key "software" holds a Hashtable when the SO found any packages; its size
		// becomes the installed-package count, or 0 when the key is absent.
		softwareTable = (Hashtable) softwareInfo.get("software");
		resource.put("R_InstallNumber", (softwareTable == null ? 0 : softwareTable.size()) + "");

		// The whole per-package table is passed on unchanged as subObjects, and only the count is
		// derived; performance and alarm are left as empty strings.
		this.resultMap.put("subObjects", this.softwareInfo);
		this.resultMap.put("resource", resource);
		this.resultMap.put("performance", "");
		this.resultMap.put("alarm", "");
		this.result.setResultSet(resultMap);

		return 0;
	}

	/**
	 * Service Operator的创建工厂
	 * 
	 * @return NmaCollectorAdapterSoInf
	 */
	protected NmaCollectorAdapterSoInf createSo() {
		String lm = inputParameter.getLoginMode();
		String ostype=inputParameter.getOsTypeErr();

		logger.debug("bo.createSo[" + lm + "] begin. ");
		NmaCollectHostSoftwareAdapterBaseSO hbo = null;

		// At most one branch can match because the mode strings differ. SNMP needs LINUX or one of
		// the listed Windows types, SSH and Telnet need LINUX, and WMI accepts any OS type. Any
		// other combination leaves hbo null, and that null is returned.
		if (lm.equalsIgnoreCase("SNMP")) {
			//判断主机操作系统类型
			if (ostype.equalsIgnoreCase("LINUX")||ostype.equalsIgnoreCase("WIN2000")||ostype.equalsIgnoreCase("WINXP")||ostype.equalsIgnoreCase("WIN2003")||ostype.equalsIgnoreCase("VISTA")){
			hbo = new NmaCollectHostSoftwareAdapterSnmpSO();
			}
		}
		
		if (lm.equalsIgnoreCase("SSH") || lm.equalsIgnoreCase("Telnet")) {
			//判断主机操作系统类型
			if (ostype.equalsIgnoreCase("LINUX")){
			hbo = new NmaCollectHostSoftwareAdapterCliSO();
			}
		}
		
		if (lm.equalsIgnoreCase("WMI") ) {
				hbo = new NmaCollectHostSoftwareAdapterWmiSO();
				}
		
		logger.debug("bo.createSo[" + lm + "] end. ");

		return hbo;

	}

}
