/*
 * Lists the installed RPM packages on a Linux host over SSH or Telnet. initParameters builds the
 * CLI driver from the chosen mode's port, credentials and prompts, and openSession connects it.
 * getSoftwareInfo runs rpm and splits its text into one table per package, which softwareInfoSplit
 * fills with name, version, vendor and install date. softwareMap and infoMap are fields, so a
 * second getSoftwareInfo call on the same object adds to the same tables.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostsoftware;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorCliDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * NMA_采集适配器_主机软件信息_适配器业务逻辑类(CLI接口)
 */
public class NmaCollectHostSoftwareAdapterCliSO extends NmaCollectHostSoftwareAdapterBaseSO {

	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	private NmaCollectorCliDO cliDriver = null;
	private Hashtable infoMap = new Hashtable();
	private Hashtable softwareMap = new Hashtable();
	
	public NmaCollectHostSoftwareAdapterCliSO() {
		super();
	}
	
	/**
	 * 关闭连接
	 * 
	 * @return int
	 */
	public int closeSession() {

		if (cliDriver != null) {
			cliDriver.closeSession();
		}
		
		return 0;
	}	
	/**
	 * 基于输入参数的对业务逻辑类参数初始化的工作
	 * 
	 * @return int
	 */
	public int initParameters(NmaCollectorAdapterInputParameter inputParameter) {
		// Returns -2 when the chosen mode's port is zero or negative, and 1 otherwise. A login
		// mode other than SSH or Telnet also returns 1 but leaves cliDriver null, so openSession
		// then returns -1.
		int rv=0;
		int port00=0;
		//从供应采集参数类对象中取其中信息
		String ipAddr = inputParameter.getIpAddress();
		
		//判断cli登录方式下的采集
		//ssh方式
		if (inputParameter.getLoginMode().equalsIgnoreCase("SSH")){
			//取ssh对象
			port00 = NmaCollectorCommonFun.toIntFromObject(inputParameter.getSshPort());
			if (port00<=0) {
				logger.debug("port(" + port00 + ") is invalid. ");
				return -2; //端口不合法
			} else {
				String sshUser=inputParameter.getSshUsername();
				String sshPass=inputParameter.getSshPassword();
				cliDriver = new NmaCollectorCliDO(
						ipAddr,
						port00,				
						sshUser,
						sshPass,
						inputParameter.getSshLoginPrompt(),
						inputParameter.getSshPassPrompt(),
						inputParameter.getSshCmdPrompt(),
						//type ==1表示ssh连接
						1
						);
			}
		} else if (inputParameter.getLoginMode().equalsIgnoreCase("Telnet")){
		//telnet方式
			//取telnet对象
			port00 = NmaCollectorCommonFun.toIntFromObject(inputParameter.getTelnetPort());
			if (port00<=0) {
				logger.debug("port(" + port00 + ") is invalid. ");
				return -2; //端口不合法
			} else {
				String telnetUser=inputParameter.getTelnetUsername();
				String telnetPass=inputParameter.getTelnetPassword();
				cliDriver = new NmaCollectorCliDO(
						ipAddr,
						port00,				
						telnetUser,
						telnetPass,
						inputParameter.getTelnetLoginPrompt(),
						inputParameter.getTelnetPassPrompt(),
						inputParameter.getTelnetCmdPrompt(),
						//type ==2表示telnet连接
						2
						);
			}
			
		}
		
		rv=1;
		return rv;
	}
		
	/**
	 * 打开连接
	 * 
	 * @return int
	 */
	public int openSession() {
		
		//打开cli连接
		if (cliDriver != null) {
			if (cliDriver.openSession()){
				return 1; //成功
			}
			return -1; //驱动层出错
		}
		
		return -1;
	}
	
	protected Hashtable getSoftwareInfo() {
		String cmd="/bin/rpm -qa -i";
		String sysInfo=cliDriver.getCmdResultData(cmd);
		if (sysInfo!=null && sysInfo.length()>0){
			String regex="Name        :";
			String[]strInfo=null;
			String strInfoEn="";
			try {
				// The driver's string is turned back into bytes, one per char, with ISO8859_1 and
				// then decoded as GBK. If that encoding is unsupported, strInfoEn stays empty, no
				// packages are parsed, and an empty software table is stored.
				strInfoEn = new String(sysInfo.getBytes("ISO8859_1"), "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Splitting on the padded Name label leaves the text before the first package at index
			// 0, so packages start at 1 and keys run software_1, software_2, and so on.
			strInfo=strInfoEn.split(regex);
			//strInfo[0] 无意义
			for ( int i=1; i<strInfo.length; i++){
				// The split removed the label, so it is put back. Collapsing each run of spaces to
				// one then turns "Name        :" into "Name :", the form that softwareInfoSplit
				// searches for.
				strInfo[i]=regex+strInfo[i];
				strInfo[i] = strInfo[i].replaceAll("  *"," ");
				Hashtable tableSpe=softwareInfoSplit(strInfo[i], i);
				softwareMap.put("software_"+i,tableSpe);  //软件类型主条目
			}
			infoMap.put("software", softwareMap); //软件二级信息编目
		}
		return infoMap; 
		}
	//从单条rpm软件信息中解析各字段
	private Hashtable softwareInfoSplit(String strLen, int num) {
		String softwareName = "";
		String version = "";
		String manufacturer = "";
		String R_SoftInstallDate = "";
		
		Hashtable tableCli = new Hashtable();

		// Each field is the text between its own label and the next label in rpm's two-column
		// layout. For "Name : bash Relocations: ..." the start is indexOf("Name : ") + 7, the
		// label's length, which yields "bash".
		softwareName = strLen.substring(
				strLen.indexOf("Name : ")+7, 
				strLen.indexOf(" Relocations:")
				);
		version = strLen.substring(
				strLen.indexOf("Version : ") + 9, 
				strLen.indexOf(" Vendor:")
				);
		manufacturer = strLen.substring(
				strLen.indexOf("Vendor: ") + 8, 
				strLen.indexOf("Release :")
				);
		R_SoftInstallDate = strLen.substring(
				strLen.indexOf("Install Date: ") + 13, 
				strLen.indexOf(" Build Host:")
				);


		tableCli.put("R_SoftwareName", softwareName);
		tableCli.put("R_Version", version);
		tableCli.put("R_Manufacturer", manufacturer);
		tableCli.put("R_SoftInstallDate", R_SoftInstallDate);

		return tableCli;
	}

}
