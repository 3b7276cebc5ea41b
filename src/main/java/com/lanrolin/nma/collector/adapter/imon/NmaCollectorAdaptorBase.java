/*
 * Serves as the base of poll adapters. The constructor prebuilds a nested reply: result holds
 * value under VALUE, and value holds msg under VALUES. It starts in state NA with a default error
 * description. doOperator runs the subclass hook doWatch, lifts any REC1 records, and stamps the
 * response and collect times. Subclasses put data into msg and set the state directly, by raising
 * the level, or by comparing a measurement with the thresholds in the monitor's command parameter.
 */
package com.lanrolin.nma.collector.adapter.imon;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Date;
import java.util.Hashtable;

public class NmaCollectorAdaptorBase  implements INmaCollectorAdapterInf {
	protected NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());
	protected NmaCollectorMonitorCfg cfgParam;
    /**
     * Because value and msg are nested inside result, anything written to them later shows up in
     * the Hashtable that doOperator returns.
     */
    protected Hashtable result = new Hashtable();
    protected Hashtable value  = new Hashtable();
    protected Hashtable msg    = new Hashtable();
    /**
     * rec1 stays empty unless a subclass puts a Hashtable into msg under REC1.
     */
    protected Hashtable rec1   = new Hashtable();
    
    public NmaCollectorAdaptorBase(NmaCollectorMonitorCfg rec) {
    	cfgParam = rec;
    	result.put("MSG_TYPE", "POLL");
    	if (rec != null) result.put("RES_CFG", rec);
    	result.put("VALUE", value);
    	value.put("VALUES", msg);
    	value.put("STATE", "NA");
    	value.put("DESCRIBE", "adaptor error!");   	
    	
        // A missing config or monitor name only changes the description; the state stays NA.
        if (rec == null || rec.getMonitor_name() == null)   {
        	value.put("DESCRIBE", "monitor config error!");
        }
   }
    @Override
    public Hashtable doOperator() {
    	long runStart = System.currentTimeMillis();
    	try {     	
    		// Exceptions from doWatch are printed and swallowed, so the caller still gets the
    		// result with timings.
    		doWatch();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
		if(msg.get("REC1")!=null && msg.get("REC1") instanceof Hashtable ) {
    		rec1=(Hashtable)msg.get("REC1");
    	}
    	// Once records exist, the default error text is cleared, while any description set by a
    	// subclass is kept.
    	if(rec1.size()>0) {	      
    		if (((String)value.get("DESCRIBE")).equals("adaptor error!"))value.put("DESCRIBE", "");
    		msg.put("REC1", rec1);
      	}
    	long runTime = System.currentTimeMillis() - runStart;
    	// The time is in milliseconds, stored as a string, and measured from just before doWatch.
    	value.put("RESPONSE_TIME", runTime+"");
    	value.put("COLLECT_TIME", NmaCollectorCommonFun.toStringFromDate(new Date())); 
     	return result;
    }
    
    protected void doWatch() {
    }
    /**
     * Maps the state text to a level from 0 to 4; NA or any other text gives -1.
     */
    protected int getAlarmLevel() {
    	if(value.get("STATE").equals("IS") )return 0;
    	if(value.get("STATE").equals("Warning") )return 1;
    	if(value.get("STATE").equals("Minor") )return 2;
    	if(value.get("STATE").equals("Major") )return 3;
    	if(value.get("STATE").equals("Critical") )return 4;   	
    	return -1;
    }
    
    protected void setAlarmLevel(String s) {
    	value.put("STATE", s);
    }
    protected void setAlarmLevel(int i) {
    	switch(i) {
    	case -1:value.put("STATE", "NA");break;
    	case 0:value.put("STATE", "IS");break;
    	case 1:value.put("STATE", "Warning");break;
    	case 2:value.put("STATE", "Minor");break;
    	case 3:value.put("STATE", "Major");break;
    	case 4:value.put("STATE", "Critical");break;   	
    	default:value.put("STATE", "NA");
    	}
    }
    /**
     * Only raises the level. For example, from Minor (2), a call with 1 keeps Minor, while a call
     * with 4 gives Critical.
     */
    protected void setMaxAlarmLevel(int i) {
    	if(getAlarmLevel()<i) {
    		setAlarmLevel(i);
    	}
    } 
    
    /**
     * Each threshold is tested in ascending order with a strict greater-than, and a later match
     * overwrites an earlier one, while a threshold with empty text is skipped. With Warning=80,
     * Minor=90, Major=95 and Critical=100, d=92 passes 80 and 90 but not 95, giving Minor; d=80
     * stays IS.
     */
    protected void setState(double d) {	
		String s=cfgParam.getCmdParam();
		String ws = NmaCollectorCommonFun.getValueByKey(s, "Warning");
		String mins = NmaCollectorCommonFun.getValueByKey(s, "Minor");
		String mjs = NmaCollectorCommonFun.getValueByKey(s, "Major");
		String cs = NmaCollectorCommonFun.getValueByKey(s, "Critical");
		double w = NmaCollectorCommonFun.toDoubleFromObject(ws);
		double min = NmaCollectorCommonFun.toDoubleFromObject(mins);
		double mj = NmaCollectorCommonFun.toDoubleFromObject(mjs);
		double c = NmaCollectorCommonFun.toDoubleFromObject(cs);
		value.put("STATE", "IS");
		if (d > w && !ws.equals("")){
			value.put("STATE", "Warning");
		};
		if (d > min && !mins.equals("")) {
			value.put("STATE", "Minor");
		};
		if (d > mj && !mjs.equals("")){
			value.put("STATE", "Major");
		};
		if (d > c && !cs.equals("")) {
			value.put("STATE", "Critical");
		};
		// The state is copied into DESCRIBE only when no description exists or the default error
		// text is still there.
		if(value.get("DESCRIBE")==null || value.get("DESCRIBE").equals("adaptor error!")) {
			value.put("DESCRIBE", value.get("STATE"));
		}       	
   	} 
}
