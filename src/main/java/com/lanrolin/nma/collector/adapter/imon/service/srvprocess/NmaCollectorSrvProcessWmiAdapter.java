/*
 * Collects process figures from a remote Windows host through an agent reached with
 * NmaCollectorWmiProxy. doWatch first checks the monitor id and IP, then connects, logs in and
 * opens a console. doBusiness then chooses a query by looking for substrings in the monitor id.
 * Each query runs a listing script on the agent and parses the text it sends back:
 * getStates_Counts pulls out the count, and getStates_Detail also splits the REC blocks into
 * key/value tables. Results go into the inherited value, rec1 and msg maps, and every helper uses
 * the socket field, so it must be connected before any query runs.
 */
package com.lanrolin.nma.collector.adapter.imon.service.srvprocess;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.common.NmaCollectorWmiProxy;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorSrvProcessWmiAdapter extends NmaCollectorAdaptorBase {
	/**
	 * Created afresh on each doWatch run and then shared by every query helper.
	 */
	public NmaCollectorWmiProxy socket;
    private String cmdParam;
    private String monitorId;
    
    /**
     * cmdParam and monitorId are read from the config only here, once per adapter instance.
     */
    public NmaCollectorSrvProcessWmiAdapter(NmaCollectorMonitorCfg NmaCollectorMonitorCfg) {
    	super(NmaCollectorMonitorCfg);
        this.cmdParam = cfgParam.getCmdParam();
        this.monitorId = cfgParam.getMonitor_id();
    }
    protected void doWatch() {
    	// With an empty monitor id the run stops before any connection is made, and only DESCRIBE
    	// is filled.
    	if (monitorId == null || monitorId.equals("")) {
    		log.debug("Cann't get the number of  all active Processes by WMI Protocol"
    			+ "!Because the Monitor Config is illegal!(" + cfgParam.getResId() + ")");
			value.put("DESCRIBE","Monitor Config error or illegal! and MonitorId is null!");
            return;
    	}
        String ip = cfgParam.getIp_addr();
        if(ip == null || ip.equals("")){
            log.debug("Monitor Config error!"
                +"Cann't create socket connection because The IP_Address is null");
            value.put("DESCRIBE", "query fail by WMI");
            return;
        }
        socket = new NmaCollectorWmiProxy(ip, 6320);
		// Only a connection() result of 2 leads on to login; any other result records "access
		// imon_agent fail".
		if (socket.connection() == 2)
		{
			/**登陆Agent服务器*/
			String strRet = socket.doCmd("11", 30000L);
			// An empty or null reply counts as a failed login, and the socket is closed before
			// returning.
			if (strRet == null || strRet.equals(""))
			{
				log.debug("[ Login ]on Agent fail!");
                value.put("DESCRIBE","login imon_agent fail");
				socket.close();
				return;
			}

			/**打开控制台*/
			strRet = socket.doCmd("5cmd", 30000L);
			if (strRet == null || strRet.equals(""))
			{
				log.info("[ Open Console ]fail!");
                value.put("DESCRIBE", "login imon_agent fail");
				socket.close();
				return;
			}
				
			/**正常业务处理*/
			doBusiness();
		}
		else
		{
            value.put("DESCRIBE", "access imon_agent fail");
		}
		
		/**断开连接，关闭socket*/
		if(socket != null) 
			socket.close();
		return;
    }
    
    protected void doBusiness()
    {	
    	// Matching is by substring and PROCESS_NUMBER is tested first, so an id containing both
    	// PROCESS_NUMBER and PROCESS_STATE takes the count path.
    	if (monitorId.indexOf("PROCESS_NUMBER") >= 0) { //查询活动的进程数目
    		getProcessesNumbers();
    	} else if ((monitorId.indexOf("PROCESS_STATE") >= 0) //查询服务情况
    			|| (monitorId.indexOf("PROCESS_QUERY") >= 0)) {
    		//进程名
    		String name = NmaCollectorCommonFun.getValueByKey(cmdParam, "PARAM_NAME", ';');
    		String filter = NmaCollectorCommonFun.getValueByKey(cmdParam, "PARAM_FILTER", ';');
    		// With no process name, the count is read first and the full listing afterwards; a
    		// count of zero or less, which getProcessesCounts also returns on an empty reply,
    		// skips the listing.
    		if ((name == null) || (name.equals(""))) { //查询所有的活动进程,目前没有过滤条件
    			double count = getProcessesCounts();
    			if (count <= 0) {
    				log.debug("Query All active Processes's numbers failed by WMI!");
                    value.put("DESCRIBE","query fail by WMI");
    				return;
    			}
    			
    			setState(count);
				getAllProcessesDescribInfo();
    		} else if ((filter != null) && (!filter.equals(""))) {
    			getSingleProcessInfo(name, filter);
    		} else {
    			getSingleProcessInfo(name);
    		}
    	} else {
    		value.put("DESCRIBE", "monitorid(" + monitorId + ") is invalid!");
    	}
    }
    /**
     * 构造登陆主机后的命令执行结果得到服务的记录数目
     * @param strCmd 执行的命令
     * @param timeout 执行超时时间
     */
    protected String getStates_Counts(String strCmd, int timeout)
    {
    	String strRet = socket.doCmd(strCmd, timeout);
    	if (strRet == null || strRet.equals(""))
		{
			log.debug("Query Processes's total Number by WMI Protocol  fail!");
			socket.close();
			value.put("DESCRIBE","Query Processes's total Number by WMI Protocol  fail!");
			return "";
		}

		// The offset 9 is the length of "verdict=[". For a reply containing "verdict=[COUNT=42;]",
		// name becomes "COUNT" and the text between that '=' and ";]", "42", is returned.
		int iPos_Verdict = strRet.indexOf("verdict=[");
		if (iPos_Verdict < 0) { //说明没有匹配的记录
			log.debug("WMI query fail!Have none \"verdict=[\":[" + strRet + "]");
			return "";
		}
		
		int iPos_Equal = strRet.indexOf("=", iPos_Verdict + 9);
		if (iPos_Equal < 0){
			return "";
		}
		
		String name = strRet.substring(iPos_Verdict + 9, iPos_Equal);
		
		iPos_Verdict = strRet.indexOf(";]", iPos_Equal);
		if (iPos_Verdict <0 || iPos_Verdict > strRet.length()){
			return "";
		}
		
		// This local value shadows the inherited value map, so this line only takes the substring
		// and puts nothing in the map.
		String value = strRet.substring(iPos_Equal+1, iPos_Verdict);
		
		return value;
    }

    /**
     * 构造登陆主机后的命令执行结果得到服务的记录
     * @param strCmd 执行的命令
     * @param timeout 执行超时时间
     */
    protected Hashtable getStates_Detail(String strCmd, int timeout)
    {
    	String strRet = socket.doCmd(strCmd, timeout);
    	if (strRet == null || strRet.equals(""))
		{
			log.debug("Query Processes's information by WMI Protocol  failed!");
			socket.close();
			return null;
		}
    	
    	/**查询匹配的服务记录，分析过滤提取*/
		String key ="verdict";
		String c_Num = "0";
		String c_Record = "";
		int iPos_Verdict = strRet.indexOf(key + "=[");
		if (iPos_Verdict < 0) { //说明没有匹配的记录
			log.debug("WMI query fail!Have none \"verdict=[\":[" + strRet + "]");
			return null;
		}
		
		int iPos_Equal = strRet.indexOf("=", iPos_Verdict + 9);
		if (iPos_Equal < 0){
			log.debug("WMI Query Processes failed!");
			return null;
		}
		
		int iPos_Verdict_Next = strRet.indexOf(";]", iPos_Equal);
		if (iPos_Verdict_Next <0 || iPos_Verdict_Next > strRet.length()){
			log.debug("WMI Query Processes failed!");
			return null;
		}
		
		// c_Num is the record count announced by the reply, and it caps how many REC blocks the
		// loop below reads.
		c_Num = strRet.substring(iPos_Equal+1, iPos_Verdict_Next);
		if (c_Num == null || c_Num.equals("")){
			log.debug("WMI Query Processes failed!");
			return null;
		}
		
		int iRecordNum = NmaCollectorCommonFun.toIntFromObject(c_Num);
		Hashtable result = new Hashtable();
		key = "REC";
		int recordNum = 0;
		// The first REC block is the text between the "=[" after the first "REC" and the next "]".
		int i = strRet.indexOf(key);
		if (i < 0) {
			log.debug("None Record is math in this Condition!");
			return null;
		}
        i = strRet.indexOf("=[", i);
    	int j = strRet.indexOf("]", i);

    	c_Record = strRet.substring(i + 2, j);
    	/**循环得到返回的服务记录**/
    	while(recordNum <iRecordNum && !c_Record.equals(""))
    	{
    		recordNum++;
    		Hashtable record = new Hashtable();
    		int startPos = 0;
        	int endPos = 0;
            int m = 0;
    		// Pairs take the form key=value|;|, so the block "NAME=a.exe|;|PID=12|;|" gives
    		// {NAME=a.exe, PID=12}. A pair is stored only when "|;|" follows it.
    		endPos = c_Record.indexOf("=", startPos);
    		m = c_Record.indexOf("|;|", endPos);
        	while (m != -1 && m < c_Record.length())
        	{
        		String newKey = c_Record.substring(startPos, endPos);
        		String newValue = c_Record.substring(endPos + 1, m);
        		record.put(newKey, newValue);
        		startPos = m + 3;
        		endPos = c_Record.indexOf("=", startPos);
        		if (endPos == -1){
        			break;
        		}
        		m = c_Record.indexOf("|;|", endPos);
        		if (m == -1){
        			break;
        		}
        	}

            // The search resumes at j, the closing bracket of the current block, so the next "REC"
            // found belongs to the following block.
            i = strRet.indexOf(key, j);
        	i = strRet.indexOf("=[", i);
        	j = strRet.indexOf("]", i);
        	c_Record = strRet.substring(i + 2, j);
        	result.put(key + Integer.toString(recordNum), record);
    	}
		
		return result;
    }
    /////////////////////////////////////以上是公共的操作接口////////////////////////////////////////////////
    //以下为具体的业务操作
    //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获得活动进程的数目
	 * **/
	public void getProcessesNumbers()
	{
		/**构造命令列表，通过命令得到服务当前的状态*/
		String strCmd = "5cscript /nologo c:\\imon\\listProcess.vbs 127.0.0.1";
		String count = getStates_Counts(strCmd, 20000);
		if (count == null || count.equals("")){
			log.debug("Cann't get the total Numbers of active Processes by WMI protocol!" + "(" + cfgParam.getResId() + ")");
            value.put("DESCRIBE", "query fail by TELNET");
			return;
		}
		// Stores the parsed number as the state, and keeps the raw count text as VAL1 of rec1.
		setState(NmaCollectorCommonFun.toDoubleFromObject(count));	
		rec1.put("VAL1", count + "");
	}

	/**
	 * 获得活动进程的数目
	 * **/
	public double getProcessesCounts()
	{
		/**构造命令列表，通过命令得到服务当前的状态*/
		String strCmd = "5cscript /nologo c:\\imon\\listProcess.vbs 127.0.0.1";
		String count = getStates_Counts(strCmd, 20000);
		if (count == null || count.equals("")){
			log.debug("Cann't get the total Numbers of active Processes by WMI protocol!" + "(" + cfgParam.getResId() + ")");
            value.put("DESCRIBE", "query fail by TELNET");
			return 0;
		}
		double input = 0.0;
		input = NmaCollectorCommonFun.toDoubleFromObject(count);		
		return input;	
	}	

	   /**
     * 构造登陆主机后的命令执行结果得到所有的满足条件的活动进程的记录
     */
	public void getAllProcessesDescribInfo()
	{
		/**构造命令列表，通过命令得到服务详细情况*/
		String strCmd = "5cscript /nologo c:\\imon\\listProcess.vbs 127.0.0.1";
		Hashtable result = getStates_Detail(strCmd, 20000);
		if (result == null || result.size() <= 0){
			log.debug("Cann't get all active Processes by WMI protocol!" + "(" + cfgParam.getResId() + ")");
            value.put("DESCRIBE", "query fail by WMI");
			return;
		}
		
		// Copies each parsed record into msg under its REC key, in Hashtable iteration order.
		Iterator it = result.keySet().iterator();
		while (it.hasNext()) {
            String str = (String)it.next();
            Hashtable record = (Hashtable)result.get(str);
    		msg.put(str, record);
    	}
		return;
	}
	/**
	 * 执行通过命令得到某一服务的当前情况和详细情况
	 * @param name
	 */
	public void getSingleProcessInfo(String name)
	{
		Hashtable result = null;
		
		/**构造命令列表，通过命令得到服务状态*/
		String strCmd = "5cscript /nologo c:\\imon\\listProcess.vbs 127.0.0.1" + " " + escapeCmdArg(name);;
		result = getStates_Detail(strCmd, 20000);
		if (result == null || result.size() <= 0){
			log.debug("cann't get [" + name + "]'s detailed infomation by WMI" + "(" + cfgParam.getResId() + ")");
			value.put("DESCRIBE", "query this process= [" + name + "] failed by WMI");
			return;
		}
		
		// STATE is set to IS only when at least one record came back.
		value.put("STATE", "IS");
		Iterator it = result.keySet().iterator();
		while (it.hasNext()) {
            String str = (String)it.next();
            Hashtable record = (Hashtable)result.get(str);
    		msg.put(str, record);
    	}
	}

	/**
	 * 执行通过命令得到某一服务的当前情况和详细情况
	 * @param name
	 */
	public void getSingleProcessInfo(String name, String filter)
	{
		Hashtable result = null;
		
		/**构造命令列表，通过命令得到服务状态*/
		String strCmd = "5cscript /nologo c:\\imon\\listProcess.vbs 127.0.0.1" + " " + escapeCmdArg(name) + " " + escapeCmdArg(filter);;
		result = getStates_Detail(strCmd, 20000);
		if (result == null || result.size() <= 0){
			log.debug("cann't get [" + name + "]'s detailed infomation by WMI" + "(" + cfgParam.getResId() + ")");
			value.put("DESCRIBE", "query this process= [" + name + "] which with this String [" + filter +"]as a filter-string failed by WMI");
			return;
		}
		
		value.put("STATE", "IS");
		Iterator it = result.keySet().iterator();
		while (it.hasNext()) {
            String str = (String)it.next();
            Hashtable record = (Hashtable)result.get(str);
    		msg.put(str, record);
    	}
	}

	/**
	 * Removes CR and LF and puts a caret before each cmd metacharacter, so "a&b" becomes "a^&b"
	 * and "x\ny" becomes "xy"; a null argument is returned as null.
	 */
	private static String escapeCmdArg(String arg) {
		if (arg == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < arg.length(); k++) {
			char c = arg.charAt(k);
			if (c == '\r' || c == '\n') {
				continue;
			}
			if ("^&|<>()%!\"".indexOf(c) >= 0) {
				sb.append('^');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
