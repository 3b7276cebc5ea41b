/*
 * Collects Windows service data for one host. createSo returns a WMI service object when the login
 * mode is "wmi" (case ignored). executeOperator asks the inherited so for the service table and
 * keeps it in wmiTable. summarize passes wmiTable, possibly null, to the inherited result, so it
 * reports whatever the last executeOperator call stored.
 */
package com.lanrolin.nma.collector.adapter.basefacilities.host.hostwinservice;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterBase;
import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterSoInf;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

public class NmaCollectorHostWinServiceAdapter extends
		NmaCollectorAdapterBase 
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	private Hashtable wmiTable = new Hashtable();
	private NmaCollectorAdapterSoInf soInstance = null;


	@Override
	protected void executeOperator() 
	{
		Hashtable h = new Hashtable();
		logger.debug("executeOperator begin!");
		// The command string is ignored by the WMI service object, whose inherited doOperation
		// always calls getWinSerInfo.
		wmiTable = (Hashtable) so.doOperation("getWinSerInfo");
		if (wmiTable == null)
		{
			logger.debug("getWinSerInfo returned no data!");
			return;
		}
		h = (Hashtable) wmiTable.get("WinService");
		logger.debug("return wmiTable=[" + NmaCollectorCommonFun.toStringFromHashTable(wmiTable) + "] ");
		logger.debug("exectueOperator end!");
	}

	@Override
	protected int summarize() 
	{
		return result.setResultSet(wmiTable);
	}
	
	@Override
	protected NmaCollectorAdapterSoInf createSo() 
	{
		String loginMode = "";
		logger.debug("createSo begin!");
		System.out.println("createSo begin");
//		获得登陆方式
		loginMode = inputParameter.getLoginMode();
		String deviceType = inputParameter.getOsTypeErr();
		if (loginMode.equalsIgnoreCase("wmi"))
		{
			// For any other login mode soInstance keeps its earlier value, which is null on the
			// first call.
			soInstance = new NmaCollectorHostWinServiceAdapterWmiSO(); 
		}
		System.out.println("createSo end...");
		
		return soInstance;
	}

}
