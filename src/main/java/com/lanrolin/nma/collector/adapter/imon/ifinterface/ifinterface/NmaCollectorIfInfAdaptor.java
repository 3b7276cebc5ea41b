/*
 * Polls interface data twice, one second apart, on a worker thread and turns it into per-interface
 * records for the monitoring result. Subclasses supply getIfList(), which returns rows at fixed
 * column positions that run() reads: 1 is the index, 2 the name, 8 the status, and 5, 6, 10, 14,
 * 16 and 20 are further values. doWatch() calls pollAndWait(), which starts run() on a new thread,
 * waits for it, and returns resultTable. doWatch() then copies each record into msg and sets the
 * alarm level. resultTable is shared by both threads and replaced on every poll.
 */
package com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorIfInfAdaptor extends NmaCollectorAdaptorBase implements Runnable
{
	private Thread pollThread = null; //轮询线程

	/**
	 * Both filters come from the cmdParam string as ';'-separated PARAM_INDEX and PARAM_NAME
	 * values; an empty value turns that filter off.
	 */
	private String  indexParam = ""; //接口索引
	private String  nameParam = ""; //接口名称

	
	private Hashtable resultTable = new Hashtable(); //轮询接口结果

	
	public NmaCollectorIfInfAdaptor(NmaCollectorMonitorCfg cfgParam)
	{
		super(cfgParam);
		String cmdParamStr = cfgParam.getCmdParam();
		
		indexParam = NmaCollectorCommonFun.getValueByKey(cmdParamStr, "PARAM_INDEX", ';');
		nameParam = NmaCollectorCommonFun.getValueByKey(cmdParamStr, "PARAM_NAME", ';');
		
	}

	@Override
	protected void doWatch()
	{
		resultTable = pollAndWait();

		// A missing REC1 means run() produced nothing, for example because getIfList() returned
		// null on either poll. In that case only the failure DESCRIBE is set.
		if ( resultTable == null
				|| ( resultTable != null && resultTable.get("REC1") == null)
				|| ( resultTable != null && resultTable.get("REC1") != null && !(resultTable.get("REC1") instanceof Hashtable) )
				)
		{
			value.put("DESCRIBE", "fail to query(" + cfgParam.getMonitor_id() + ") If-Interface("+cfgParam.getIp_addr()+")");
			return;
		}
		
		int idx = 1;
		// Hashtable keys do not come back in REC1, REC2 order, so the msg numbering follows hash
		// order. The loop stops at the first entry that is not a Hashtable or has no VAL1.
		Iterator iterator = resultTable.keySet().iterator();
		while ( iterator.hasNext() )
		{
			String key = iterator.next().toString();
			if ( !(resultTable.get(key) instanceof Hashtable) )
				break;
			else
			{
				Hashtable recTableItem = (Hashtable)(resultTable.get(key));
				if ( recTableItem.get("VAL1") == null )
					break;
				else
				{
					msg.put("REC"+idx, recTableItem);
					
					String if_operational_status = NmaCollectorCommonFun.toStringFromObject(recTableItem.get("VAL1"));

					//接口状态为Down时提升告警级别
					if ( if_operational_status.equalsIgnoreCase("Down") )
					{
						value.put("DESCRIBE", "interface state is down" );
						setMaxAlarmLevel(1);
					}
					else
					{
						setMaxAlarmLevel(0);
					}

					idx ++ ;
				}
			}
		}
		
	}



	
    /**
     * 启动轮询线程并等待其结束
     * 
     * @return 轮询结果数据表
     */
    private Hashtable pollAndWait()
    {
	    	resultTable = new Hashtable();
	    	pollThread = new Thread(this);
	    	pollThread.start();
	    	
	    	// Checks isAlive() every 100 ms and ignores interrupts, so the caller stays blocked
	    	// until run() returns.
	    	while (true)
	    	{
	    		if ( pollThread.isAlive() == false )
	    			break;
		    	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
	    	}

	    	return resultTable;
    }
    
	//获取接口信息 ，不同编程实现
    protected String[][] getIfList()
    {
    	return null;
    }
    
    @Override
    public void run()
    {
		String[][] ifList = getIfList(); //第一次轮询

		// A null or empty first poll ends the thread and leaves resultTable empty.
		if ( ifList == null || (ifList != null && (ifList.length == 0 || ifList.length != 0 && ifList[0].length == 0) ) )
		{
			return;
		}
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {}


		String[][] ifList2 = getIfList(); //第二次轮询
		
		if ( ifList2 == null || (ifList2 != null && (ifList2.length == 0 || ifList2 != null && ifList2.length != 0 && ifList2[0].length == 0) ) )
		{
			return;
		}
		
		
		int idx = 1;
		// Rows are paired by position with the first poll, so ifList[i] is taken to describe the
		// same interface as ifList2[i].
		for (int i=0; i<ifList2.length; i++)
		{
			if ( ifList2[i][1] == null )	
				continue;

			if (null!=indexParam && !indexParam.equals(""))
			{
				if ( !ifList2[i][1].equals(indexParam) )
					continue;
			}
			if ( null != nameParam && !nameParam.equals("") )
			{
				if ( NmaCollectorCommonFun.toStringFormSnmpValue(ifList2[i][2]).trim().equals(nameParam) )
				{
				}
				else
					continue;
			}
			

			Hashtable dbgTable = new Hashtable();

			// Column 8 "1" maps to up, "2" to down, and anything else, including "", to unknown.
			String ifType = NmaCollectorCommonFun.toStringFromObject(ifList2[i][8]).equals("1")?"up"
											:
							NmaCollectorCommonFun.toStringFromObject(ifList2[i][8]).equals("2")?"down"
											:
												"unknown";
			dbgTable.put("VAL1", ifType);
			dbgTable.put("VAL2", NmaCollectorCommonFun.toStringFromObject(ifList2[i][1]));

			// For example, 100000000 in column 5 becomes "100.0".
			dbgTable.put("VAL3", (NmaCollectorCommonFun.toDoubleFromObject(ifList2[i][5]) / 1000000)+"");

			dbgTable.put("VAL4", dbgTable.get("VAL3"));
			// These are counter deltas over the one-second gap. A value of 1000 on the first poll
			// and 1500 on the second gives "500.0".
			dbgTable.put("VAL5", (NmaCollectorCommonFun.toDoubleFromObject(ifList2[i][10]) - NmaCollectorCommonFun.toDoubleFromObject(ifList[i][10]))+"");
			dbgTable.put("VAL6", (NmaCollectorCommonFun.toDoubleFromObject(ifList2[i][16]) - NmaCollectorCommonFun.toDoubleFromObject(ifList[i][16]))+"");
			dbgTable.put("VAL7", NmaCollectorCommonFun.toStringFromObject(ifList2[i][14]));
			dbgTable.put("VAL8", NmaCollectorCommonFun.toStringFromObject(ifList2[i][20]));
			dbgTable.put("VAL9", NmaCollectorCommonFun.toStringFromObject(ifList2[i][6]));
			//VAL21增加描述
			dbgTable.put("VAL21", NmaCollectorCommonFun.toStringFromObject(NmaCollectorCommonFun.toStringFormSnmpValue(ifList2[i][2])));

			resultTable.put("REC"+idx, dbgTable);

			idx ++ ;
		}
    }

}
