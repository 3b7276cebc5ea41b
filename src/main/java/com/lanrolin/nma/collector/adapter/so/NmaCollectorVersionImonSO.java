/*
 * Runs an iMon collector adapter for one task and reshapes its output. doOperationByCmdConfig does
 * not read cmdconfig. It builds a monitor config from taskId and the task's entry in
 * originalTaskInfoMap, gets an adapter from NmaCollectorFactory, calls doOperator, and returns a
 * map whose "message" entry holds the state description, the state code and the collected VALUES.
 * initParameters does nothing and returns 0.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.imon.INmaCollectorAdapterInf;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorFactory;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;

public class NmaCollectorVersionImonSO extends NmaCollectorSOBase {

	/**
	 * Holds the latest VALUE table between calls; if the adapter cannot be created, DESCRIBE is
	 * written into whatever it holds and the same object is returned.
	 */
	private Hashtable resultValues = new Hashtable();

	@Override
	public int initParameters(NmaCollectorAdapterInputParameter parameter) {
		return 0;
	}

	@Override
	public Hashtable doOperationByCmdConfig(String cmdconfig, Hashtable userData) {
		Hashtable monitorsMap=new Hashtable();
		if (userData.get("ATTRIB")!=null && userData.get("ATTRIB") instanceof Hashtable && 
			userData.get("taskId")!=null){
			monitorsMap.put((String)userData.get("taskId"),userData);
		}
		
		NmaCollectorMonitorCfg cfg = new NmaCollectorMonitorCfg();
		cfg.setResId((String)userData.get("taskId"));
		// userData must contain an originalTaskInfoMap Hashtable keyed by taskId; that task's
		// entry goes through copyHashtable to become the monitor.
		cfg.setMonitor(NmaCollectorCommonFun.copyHashtable((Hashtable)((Hashtable)userData.get("originalTaskInfoMap")).get(userData.get("taskId"))));
		INmaCollectorAdapterInf adapter = NmaCollectorFactory.createAdapter(cfg);
		if (adapter == null) {
			this.log.error("createAdapter(" + cfg.getMonitor_id()
					+ "," + cfg.getDev_subtype_id() + ") failed!");
			this.resultValues.put("DESCRIBE", "query failed!because create adapter failed.");
			return resultValues;
		}
		Hashtable resultHashtable =  adapter.doOperator();
		Hashtable message=new Hashtable();
		// doOperator's result must contain a "VALUE" Hashtable; DESCRIBE, STATE and VALUES are
		// read from it below.
		resultValues = (Hashtable)resultHashtable.get("VALUE");
	
		Hashtable resultHash = new Hashtable();
		resultHash.put("message", resultHashtable);
	
		Hashtable messageHash = new Hashtable();
		// The returned "message" entry is this message table, which is filled below; the map keeps
		// the reference, so those additions still appear.
		resultHash.put("message", message);
	
		try{
			Hashtable tmpHashtable=new Hashtable();
			// Hashtable rejects null values, so a missing DESCRIBE or STATE throws here, the catch
			// prints the trace, and IMON_COLLECTOR_STATE is left out.
			tmpHashtable.put("IMON_COLLECTOR_STATE_DESCRIBE", resultValues.get("DESCRIBE"));
			tmpHashtable.put("IMON_COLLECTOR_STATE_CODE", resultValues.get("STATE"));
			message.put("IMON_COLLECTOR_STATE", tmpHashtable);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	
		Hashtable tmpHashTable2=new Hashtable();
		// VALUES must be present: putAll on null throws, and this line is not inside the try.
		tmpHashTable2.putAll((Hashtable)resultValues.get("VALUES"));

		message.put("NmaCollectorVersionImonSO",tmpHashTable2);

		if (((Hashtable)resultHashtable.get("VALUE")).get("DESCRIBE")!=null){
			// The adapter's DESCRIBE text is also appended to errorDescription.
			errorDescription.append(((Hashtable)resultHashtable.get("VALUE")).get("DESCRIBE"));
		}

		log.debug("doOperationByCmdConfig return:"+resultValues+"(taskid="+userData.get("taskId") + "),message="+message);
		return resultHash;
	}
	
}
