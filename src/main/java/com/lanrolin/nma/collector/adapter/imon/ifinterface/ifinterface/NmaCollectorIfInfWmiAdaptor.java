/*
 * Builds the interface rows from a WMI collection script run through NmaCollectorWmiProxy on port
 * 6320 of the monitored host. The reply is line-based text, and each line containing "REC"
 * describes one interface. Its ';'-separated VALn fields are put back at the column positions
 * run() reads, so run() rebuilds the same VALn keys.
 */
package com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.adapter.imon.common.NmaCollectorWmiProxy;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.ArrayList;

public class NmaCollectorIfInfWmiAdaptor extends NmaCollectorIfInfAdaptor
{

	public NmaCollectorIfInfWmiAdaptor(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
	}

    
	//获取接口信息 ，WMI编程实现
    @Override
    protected String[][] getIfList()
	{
		String ip = cfgParam.getIp_addr();
    		NmaCollectorWmiProxy wmiProxyObj = new NmaCollectorWmiProxy( ip, 6320);

    		//通讯客户端打开会话
		if ( !wmiProxyObj.openSession() )
		{
			return null;
		}
		
		//向通讯客户端进程发送收集任务
		String retStr = wmiProxyObj.getResultData("netIf.vbs", null, null, 30000L);

        //通讯客户端关闭会话
		wmiProxyObj.closeSession();

		if ( retStr == null || retStr.length() <= 0 )
			return null;

		String[] strLineArr = retStr.split("\r\n");
		ArrayList retList = new ArrayList();
		for (int i=0; i<strLineArr.length; i++)
		{
			if ( strLineArr[i] == null || ( strLineArr[i] != null && strLineArr[i].trim().length() <= 0 ) )
				continue;
			// Lines without "REC" are dropped.
			if ( strLineArr[i].indexOf("REC") < 0 )
				continue;
			retList.add(strLineArr[i]);
		}
		
		String[][] ret = new String[retList.size()][23];
		for (int i=0; i<ret.length; i++)
		{
	    	// VAL1 must be "1" or "2" for run() to report up or down. VAL5 and VAL6 go into
	    	// columns 10 and 16, so run() reports how much they changed between the two polls.
	    	ret[i][8] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL1", ';');
	    	ret[i][1] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL2", ';');
	    	ret[i][5] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL3", ';');
	    	ret[i][10] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL5", ';');
	    	ret[i][16] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL6", ';');
	    	ret[i][14] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL7", ';');
	    	ret[i][20] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL8", ';');
	    	ret[i][6] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL9", ';');
	    	ret[i][2] = NmaCollectorCommonFun.getValueByKey(retList.get(i).toString(), "VAL21", ";").trim();
		}
	
		return ret;
	}
	
	

	/**
	 * Standalone check that runs the same query and filtering against a fixed host and discards
	 * the result.
	 */
	public static void main(String[] args)
	{
		new NmaCollectorIfInfWmiAdaptor(new NmaCollectorMonitorCfg());
		
		NmaCollectorWmiProxy wmiProxyObj = new NmaCollectorWmiProxy( "203.0.113.99", 6320);

		wmiProxyObj.openSession();
		
		//向客户端进程发送收集任务
		String retStr = wmiProxyObj.getResultData("netIf.vbs", null, null, 30000L);

		wmiProxyObj.closeSession();
		
		String[] strArr = retStr.split("\r\n");
		
		ArrayList list = new ArrayList();
		for (int i=0; i<strArr.length;i++)
		{
			if ( strArr[i] == null || ( strArr[i] != null && strArr[i].trim().length() <= 0 ) )
				continue;
			if ( strArr[i].indexOf("REC") < 0 )
				continue;
			list.add(strArr[i]);
		}
		list.size();

	}

}
