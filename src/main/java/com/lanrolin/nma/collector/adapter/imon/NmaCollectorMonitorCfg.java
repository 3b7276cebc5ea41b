/*
 * Checks a monitor task table and gives typed access to its fields. A caller sets the resource id,
 * then passes the task to setMonitor, which runs verifyMonitorCfg and records whether it returned
 * 0; on success the nested ATTRIB and PARAM tables are cached and the field getters read from
 * them. Validation requires every PARAM and ATTRIB entry to have a String value and a known key,
 * requires POLLING_INVL, when non-empty, to be a positive integer, and fills absent known keys
 * with defaults. Return codes are 0 for accepted, -1 for a missing table or key, -2 for a wrong
 * type or bad value, and -3 for an unknown key.
 */
package com.lanrolin.nma.collector.adapter.imon;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorMonitorCfg {
	/**
	 * Stays false until setMonitor sees a 0 result with both nested tables present; every field
	 * getter checks it first.
	 */
	private boolean			valid		= false;
	/**
	 * Cached ATTRIB and PARAM tables, assigned only when validation returns 0.
	 */
	private Hashtable		attrib		= null;
	private Hashtable		param		= null;
	private String			resId		= null;
	private Hashtable		monitor		= null;
    /**
     * Only stored and returned for callers; validation never reads it.
     */
    private NmaCollectorAdapterInputParameter task = null;

	/**
	 * Runs the non-refurbish path, so absent known keys get defaults instead of failing.
	 */
	public int verifyMonitorCfg(Hashtable staticTaskInfo,String resInstanceId,String className) {
		this.resId = resInstanceId;
		this.monitor = staticTaskInfo;
		return verifyMonitorCfg(className,false);
	}

	/**
	 * With refurbishTask false, absent known keys are filled with defaults; with true, any absent
	 * key fails with -1, so a refreshed task must carry the full key set. Fills are made in place
	 * on the nested tables, and PARAM is already filled before ATTRIB is checked, so a later
	 * ATTRIB failure leaves PARAM changed.
	 */
	public int verifyMonitorCfg(String className,boolean refurbishTask) {
		NmaLog4jProxy log = new NmaLog4jProxy(className);
		Hashtable defaultMap = null;
		String typeId = "";
		String temp = "";
		String paramName = "";
		
		// Acts both as the list of allowed PARAM keys and as the source of their defaults; only
		// POLLING_INVL has a non-empty default.
		defaultMap = new Hashtable();
		defaultMap.put("POLLING_INVL", "60000");
		defaultMap.put("IP_ADDR","");
		defaultMap.put("SNMP_COMM","");
		defaultMap.put("SNMP_PORT","");
		defaultMap.put("SNMP_VER", "");
		defaultMap.put("LOGIN_MODE","");
		defaultMap.put("USER_NAME","");
		defaultMap.put("PASSWORD", "");
		defaultMap.put("TELNET_PORT","");
		defaultMap.put("SSH_PORT","");
		defaultMap.put("TELNET_LOGIN_PRMT","");
		defaultMap.put("TELNET_PASSWD_PRMT","");
		defaultMap.put("TELNET_CMD_PRMT","");
		defaultMap.put("SSH_LOGIN_PRMT","");
		defaultMap.put("SSH_PASSWD_PRMT","");
		defaultMap.put("SSH_CMD_PRMT","");
		defaultMap.put("PARAM","");
		defaultMap.put("CREATE_ALARM_THRESHOLD","");
		
		Hashtable attribDefaultMap = new Hashtable();
		attribDefaultMap.put("MON_TYPE_ID","");
		attribDefaultMap.put("MONITOR_NAME","");
		attribDefaultMap.put("MON_SUBTYPE_ID","");
		attribDefaultMap.put("MONITOR_ID","");
		attribDefaultMap.put("DEVICE_ID","");
		attribDefaultMap.put("DEV_TYPE_ID","");
		attribDefaultMap.put("DEV_SUBTYPE_ID","");
		attribDefaultMap.put("COLLECTOR_ID","");
		
		// CHANGE_TYPE is optional; when absent typeId stays "" and the full checks and default
		// fills run.
		if (monitor.get("CHANGE_TYPE") != null) {
			if (!(monitor.get("CHANGE_TYPE") instanceof String)) {
				log.error("refurbish task failed!because CHANGE_TYPE not is String." + "("+resId+")");
				return -2;
			} else {
				typeId = (String)monitor.get("CHANGE_TYPE");
			}
		}
		
		// DEL is accepted without checking anything else, so setMonitor marks it valid only if
		// ATTRIB and PARAM happen to be present.
		if (typeId.equals("DEL"))
			return 0;
		
		// When this key is present, validation switches to a copy of the entry stored under resId,
		// so resId must be set first; later checks and fills apply to that copy, which also
		// becomes the monitor field.
		if (monitor.get("originalTaskInfoMap")!=null) {
			Hashtable temp3 = (Hashtable)monitor.get("originalTaskInfoMap");
			Hashtable orgTask = (Hashtable)temp3.get(resId);
			monitor = NmaCollectorCommonFun.copyHashtable(orgTask);
		}
				
		// Hashtable holds no null values, so a null from get means the key is absent.
		if (monitor.get("PARAM") == null ) {
			log.error("refurbish task failed!because "+resId+" have not PARAM." + "("+resId+")"+",keyset=[" + monitor.keySet() + "]");
			return -1;
		} else {
			if (!(monitor.get("PARAM") instanceof Hashtable)) {
				log.error("refurbish task!because "+resId+":PARAM" + " not is Hashtable." + "("+resId+")");
				return -2;
			}
			
			Hashtable temp2 = (Hashtable)monitor.get("PARAM");
			Iterator temp2Key = temp2.keySet().iterator();
			while (temp2Key.hasNext()) {
				paramName = (String)temp2Key.next();
				Object tempValue = temp2.get(paramName);
				if (!(tempValue instanceof String)) {
					log.error("refurbish task failed!because "+paramName+" not is String." + "("+resId+")");
					return -2;
				}
				// Any key outside defaultMap is rejected; for example a PARAM holding TIMEOUT
				// fails with -3 even when its value is a String.
				if (defaultMap.get(paramName) == null) {
					log.error("refurbish task failed!because "+paramName+" is invalid." + "("+resId+")");
					return -3;
				}
			}
			
			try {
				if (temp2.get("POLLING_INVL") != null) {
					// "0" or "-5" returns -2, "abc" throws and is caught below as -2, and "" skips
					// the check entirely, so getPolling_invl later yields 0 for it.
					if ((temp2.get("POLLING_INVL") instanceof String) && !((String)temp2.get("POLLING_INVL")).equals("")) {
						temp = (String)temp2.get("POLLING_INVL");
						int interval = Integer.parseInt(temp);
						if (interval <= 0) {
							log.error("refurbish task failed!because "+paramName+":PARAM:POLLING_INVL is invalid." + "("+resId+")");
							return -2;
						}
					}
				}
			} catch (NumberFormatException e) {
				log.error("refurbish task failed!because "+paramName+":PARAM:POLLING_INVL not is number." + "("+resId+")");
				return -2;
			}
			
			// EDIT returns right after the PARAM checks, skipping default fills and all ATTRIB
			// checks, so keys absent from an edited task stay absent and their String getters
			// return null.
			if (typeId.equals("EDIT") ) {
				return 0;
			}
			
			// Only keys that are absent get a default; a key present with "" keeps its empty
			// value.
			Iterator it = defaultMap.keySet().iterator();
			while (it.hasNext()) {
				String keyName = (String)it.next();
				if (temp2.get(keyName) == null) {
					if (!refurbishTask) {
						temp2.put(keyName,defaultMap.get(keyName));
					} else {
						log.error("refurbish task failed!because "+keyName+" not is exist." + "("+resId+")");
						return -1;
					}
				}
			}
		}
		
		// ATTRIB follows the same rules as PARAM, using attribDefaultMap, whose defaults are all
		// empty strings.
		if (monitor.get("ATTRIB") == null) {
			log.error("refurbish task failed!because "+resId+" have not ATTRIB." + "("+resId+")");
			return -1;
		} else {
			if (!(monitor.get("ATTRIB") instanceof Hashtable)) {
				log.error("refurbish task!because "+resId+":ATTRIB" + " not is Hashtable." + "("+resId+")");
				return -2;
			}
			Hashtable temp3 = (Hashtable)monitor.get("ATTRIB");
			Iterator temp3Key = temp3.keySet().iterator();
			while (temp3Key.hasNext()) {
				String attribName = (String)temp3Key.next();
				Object tempValue = temp3.get(attribName);
				
				if (!(tempValue instanceof String)) {
					log.error("refurbish task failed!because "+attribName+" not is String." + "("+resId+")");
					return -2;
				}
				
				if (attribDefaultMap.get(attribName) == null) {
					log.error("refurbish task failed!because "+attribName+" is invalid." + "("+resId+")");
					return -3;
				}
			}
			Iterator it2 = attribDefaultMap.keySet().iterator();
			while (it2.hasNext()) {
				String keyName = (String)it2.next();
				if (temp3.get(keyName) == null) {
					if (!refurbishTask) {
						temp3.put(keyName,attribDefaultMap.get(keyName));
					} else {
						log.error("refurbish task failed!because "+keyName+" not is exist." + "("+resId+")");
						return -1;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Must be called before setMonitor, because validation logs with resId and uses it to look up
	 * originalTaskInfoMap.
	 */
	public void setResId(String resInsId){
		resId = resInsId;
	}

	/**
	 * @param monitor
	 *            The monitor to set.
	 */
	public void setMonitor(Hashtable monitor) {
		// The three-argument overload stores its argument in monitor, replacing this copy, so
		// after the call monitor refers to the passed table, or to the copy taken from
		// originalTaskInfoMap, and default fills land in its nested tables.
		this.monitor = NmaCollectorCommonFun.copyHashtable(monitor);
		int ret = verifyMonitorCfg(monitor,resId,this.getClass().getName());
		if ( ret != 0 ) {
			this.valid = false;
		} else {
			this.valid = true;
			this.attrib = (Hashtable)this.monitor.get("ATTRIB");
			this.param = (Hashtable)this.monitor.get("PARAM");
			// Both tables must be present, which matters for DEL, since that path returns 0
			// without looking at them.
			this.valid = this.attrib != null && this.param != null;
		}
	}

	public Hashtable getAttrib() {
		return attrib;
	}

	public String getResId() {
		return this.resId;
	}
	/**
	 * @return Returns the valid.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @return Returns the monitor.
	 */
	public Hashtable getMonitor() {
		return monitor;
	}
	
	/**
	 * @return the collector_id
	 */
	public String getCollector_id() {
		// While invalid each String getter returns "" and each numeric getter 0, so callers need
		// isValid to tell a rejected task from an empty value.
		if (!valid) {
			return "";
		}
		// May return null when the key is absent, as happens on the EDIT path that skips default
		// filling.
		return (String)attrib.get("COLLECTOR_ID");
	}
	/**
	 * @return the create_alrm_threshold
	 */
	public String getCreate_alrm_threshold() {
		if (!valid) {
			return "";
		}
		return (String) param.get("CREATE_ALARM_THRESHOLD");
	}
	/**
	 * @return the dev_subtype_id
	 */
	public String getDev_subtype_id() {
		if (!valid) {
			return "";
		}
		return (String) attrib.get("DEV_SUBTYPE_ID");
	}
	/**
	 * @return the dev_type_id
	 */
	public String getDev_type_id() {
		if (!valid) {
			return "";
		}
		return (String)attrib.get("DEV_TYPE_ID");
	}
	/**
	 * @return the device_id
	 */
	public String getDevice_id() {
		if (!valid) {
			return "";
		}
		return (String)attrib.get("DEVICE_ID");
	}
	/**
	 * @return the ip_addr
	 */
	public String getIp_addr() {
		if (!valid) {
			return "";
		}
		return (String)param.get("IP_ADDR");
	}
	/**
	 * @return the login_mode
	 */
	public String getLogin_mode() {
		if (!valid) {
			return "";
		}
		return (String) param.get("LOGIN_MODE");
	}
	/**
	 * @return the mon_subtype_id
	 */
	public String getMon_subtype_id() {
		if (!valid) {
			return "";
		}
		return (String)attrib.get("MON_SUBTYPE_ID");
	}
	/**
	 * @return the mon_type_id
	 */
	public String getMon_type_id() {
		if (!valid) {
			return "";
		}
		return (String)attrib.get("MON_TYPE_ID");
	}
	/**
	 * @return the monitor_id
	 */
	public String getMonitor_id() {
		if (!valid) {
			return "";
		}
		return (String)attrib.get("MONITOR_ID");
	}
	/**
	 * @return the monitor_name
	 */
	public String getMonitor_name() {
		if (!valid) {
			return "";
		}
		return (String) attrib.get("MONITOR_NAME");
	}
	/**
	 * @return the param
	 */
	public String getCmdParam() {
		if (!valid) {
			return "";
		}
		return (String) param.get("PARAM");
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		if (!valid) {
			return "";
		}
		return (String) param.get("PASSWORD");
	}
	/**
	 * @return the polling_invl
	 */
	public int getPolling_invl() {
		// With the default "60000" this returns 60000; an empty value, an absent key or any parse
		// or cast failure returns 0.
		if (!valid) {
			return 0;
		}
		int tempValue = 0;
		try {
			tempValue = Integer.parseInt((String) param.get("POLLING_INVL")); 
		} catch (Exception e) {
			return 0;
		}
		return tempValue;
	}
	/**
	 * @return the snmp_comm
	 */
	public String getSnmp_comm() {
		if (!valid) {
			return "";
		}
		return (String) param.get("SNMP_COMM");
	}
	/**
	 * @return the snmp_port
	 */
	public int getSnmp_port() {
		// Ports default to "", which fails to parse and returns 0, so 0 means either no port
		// configured or an unparsable one.
		if (!valid) {
			return 0;
		}
		int tempValue = 0;
		try {
			tempValue = Integer.parseInt((String)param.get("SNMP_PORT"));
		} catch (Exception e) {
			return 0;
		}
		return tempValue;
	}
	/**
	 * @return the snmp_ver
	 */
	public int getSnmp_ver() {
		// Any non-numeric version text, such as "2c", fails to parse and is reported as 0.
		if (!valid) {
			return 0;
		}
		int tempValue = 0;
		try {
			tempValue = Integer.parseInt((String)param.get("SNMP_VER"));
		} catch (Exception e) {
			return 0;
		}
		return tempValue;
	}
	/**
	 * @return the ssh_cmd_prmt
	 */
	public String getSsh_cmd_prmt() {
		if (!valid) {
			return "";
		}
		return (String) param.get("SSH_CMD_PRMT");
	}
	/**
	 * @return the ssh_login_prmt
	 */
	public String getSsh_login_prmt() {
		if (!valid) {
			return "";
		}
		return (String)param.get("SSH_LOGIN_PRMT");
	}
	/**
	 * @return the ssh_passwd_prmt
	 */
	public String getSsh_passwd_prmt() {
		if (!valid) {
			return "";
		}
		return (String)param.get("SSH_PASSWD_PRMT");
	}
	/**
	 * @return the ssh_port
	 */
	public int getSsh_port() {
		if (!valid) {
			return 0;
		}
		int tempValue = 0;
		try {
			tempValue = Integer.parseInt((String)param.get("SSH_PORT"));
		} catch (Exception e) {
			return 0;
		}
		return tempValue;
	}
	/**
	 * @return the telnet_cmd_prmt
	 */
	public String getTelnet_cmd_prmt() {
		if (!valid) {
			return "";
		}
		return (String) param.get("TELNET_CMD_PRMT");
	}
	/**
	 * @return the telnet_login_prmt
	 */
	public String getTelnet_login_prmt() {
		if (!valid) {
			return "";
		}
		return (String)param.get("TELNET_LOGIN_PRMT");
	}
	/**
	 * @return the telnet_passwd_prmt
	 */
	public String getTelnet_passwd_prmt() {
		if (!valid) {
			return "";
		}
		return (String)param.get("TELNET_PASSWD_PRMT");
	}
	/**
	 * @return the telnet_port
	 */
	public int getTelnet_port() {
		if (!valid) {
			return 0;
		}
		int tempValue = 0;
		try {
			tempValue = Integer.parseInt((String)param.get("TELNET_PORT"));
		} catch (Exception e) {
			return 0;
		}
		return tempValue;
	}
	/**
	 * @return the user_name
	 */
	public String getUser_name() {
		if (!valid) {
			return "";
		}
		return (String) param.get("USER_NAME");
	}
	/**
	 * @return the task
	 */
	public NmaCollectorAdapterInputParameter getTask() {
		return task;
	}
	/**
	 * @param task the task to set
	 */
	public void setTask(NmaCollectorAdapterInputParameter task) {
		this.task = task;
	}
}
