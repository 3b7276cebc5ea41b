/*
 * Reads installed software from a host's SNMP agent. initParameters accepts only SNMP version 1 or
 * 2 and a positive port, returning -1 or -2 otherwise and 1 on success. It builds the SNMP driver,
 * which openSession then connects. getSoftwareInfo walks the hrSWInstalledEntry table and keeps
 * each row's name and install date, storing version and manufacturer as empty strings.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostsoftware;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorSnmpDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

/**
 * NMA_采集适配器_主机软件信息_适配器业务逻辑类(Snmp接口)
 */
public class NmaCollectHostSoftwareAdapterSnmpSO extends NmaCollectHostSoftwareAdapterBaseSO {

	private NmaCollectorSnmpDO snmpDriver = null;
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	public NmaCollectHostSoftwareAdapterSnmpSO() {
		super();
	}

	/**
	 * 关闭连接
	 * 
	 * @return int
	 */
	public int closeSession() {

		if (snmpDriver != null) {
			snmpDriver.closeSession();
		}

		return 0;
	}
	
	/**
	 * 打开连接
	 * 
	 * @return int
	 */
	public int openSession() {
		
		//打开snmp连接
		if (snmpDriver != null) {
			if (snmpDriver.openSession()){
				return 1; //成功
			}
			return -1; //驱动层出错
		}
		
		return -1;
	}
	
	/**
	 * 基于输入参数的对业务逻辑类参数初始化的工作
	 * 
	 * @return int
	 */		
	public int initParameters(NmaCollectorAdapterInputParameter inputParameter) {
		int rv=0;
		int ver=0;
		//从供应采集参数类对象中取其中信息

		ver= NmaCollectorCommonFun.toIntFromObject(inputParameter.getSnmpVersion());
		switch (ver) {
		case 1:
		case 2:
			break;
		default:
			logger.debug("SNMP version(" + ver + ") error. ");
			return -1; //错误的SNMP版本
		}
		
		String ipAddr = inputParameter.getIpAddress();	
        int port00= NmaCollectorCommonFun.toIntFromObject(inputParameter.getSnmpPort());
        if (port00<=0) {
        	logger.debug("SNMP port(" + port00 + ") is invalid. ");
        	return -2; //端口不合法
        }

	    String community = inputParameter.getSnmpCommunity();

	    snmpDriver = new NmaCollectorSnmpDO(ver, ipAddr, port00, community);
        
		rv=1;
		return rv;
	}

		protected Hashtable getSoftwareInfo() {
			Hashtable result = new Hashtable();
			Hashtable table = new Hashtable();

			String[][] softwareResourse;
			// HOST-RESOURCES-MIB hrSWInstalledEntry
			softwareResourse = snmpDriver.getTable(
					"1.3.6.1.2.1.25.6.3.1", 5);

			int c = softwareResourse.length;
			int z = 1;
			try {
				for (int x = 0; x < c; x++) {
					Hashtable tableSub = new Hashtable();
					//补全以0x开头的十六进制值
					if (softwareResourse[x][2].startsWith("0x") && softwareResourse[x][2].indexOf(":")==4 && !softwareResourse[x][2].endsWith("00")){
						// A name value such as "0x41:42", whose first colon sits at index 4 and
						// which does not end in 00, gets ":00" appended, giving "0x41:42:00". This
						// happens before toStringFormSnmpValue converts it.
						softwareResourse[x][2] = softwareResourse[x][2] + ":00";
					}
					//软件安装日期
					tableSub.put("R_SoftInstallDate",
							NmaCollectorSnmpDO.toDateStringFormSnmpValue(
									softwareResourse[x][5], null));
					//软件名称
					tableSub.put("R_SoftwareName",
							NmaCollectorCommonFun
									.toStringFormSnmpValue(softwareResourse[x][2]));
					//取版本信息
					tableSub.put("R_Version", "");
					//制造商
					tableSub.put("R_Manufacturer", "");

					// z starts at 1 and rises after each stored row, so keys follow row order as
					// software_1, software_2, and so on.
					table.put("software_" + z, tableSub);
					if (tableSub.size() != 0)
						z++;
				}//for
			} catch (Exception e) {
				// Any exception, such as a row shorter than the indexes read, ends the loop. Rows
				// already stored are kept and still returned under "software".
				e.printStackTrace();
			}
			result.put("software", table);
			return result;
		}
	}
