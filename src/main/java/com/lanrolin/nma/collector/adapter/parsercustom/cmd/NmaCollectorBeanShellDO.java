/*
 * Runs a BeanShell script for a collect data object and returns whatever the script writes.
 * execJavaScript binds the data object, the input table and a fresh output table as collectDO, in
 * and out. It then passes scriptContent to Interpreter.source and returns the output table. When
 * that fails, the output table also carries the exception text and an NA state code. doOperation
 * does no work and returns 0.
 */
package com.lanrolin.nma.collector.adapter.parsercustom.cmd;

import bsh.Interpreter;

import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.adapter.so.INmaCollectorSOCustom;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * BeanShell执行实现DO类
 * 
 */
public class NmaCollectorBeanShellDO implements INmaCollectorSOCustom {

	public Hashtable execJavaScript(String scriptContent,Hashtable in, NmaCollectorBaseDO ob)	{
		Hashtable retTb = new Hashtable();
		try {
			Interpreter inptr = new Interpreter();
			
			inptr.set("collectDO", ob);			
			inptr.set("in", in);
			inptr.set("out", retTb);			

			// Entries the script put into out before a failure stay in the returned table next to
			// the error keys.
			inptr.source(scriptContent);
		} catch (Exception e) {
			retTb.put("BeanShellException", e.toString());
			retTb.put("IMON_COLLECTOR_STATE_CODE", "NA");
			// The state description repeats the exception text, so consumers reading only the IMON
			// state keys still see the cause.
			retTb.put("IMON_COLLECTOR_STATE_DESCRIBE", retTb.get("BeanShellException"));			
			try {
				Logger lg = Logger.getLogger(this.getClass().getName());
				lg.error("execJavaScript("+scriptContent+","+in+","+ob+") Exception.",e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retTb;
	}   
	
	/* （非 Javadoc）
	 * @see com.lanrolin.nma.collector.adapter.so.INmaCollectorSOCustom#doOperation(java.lang.String, com.lanrolin.nma.collector.common.NmaElementParser, java.util.Hashtable, com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO)
	 */
	public int doOperation(String op, NmaElementParser parser, Hashtable inData, NmaCollectorBaseDO dobj)
	{
		// Always reports 0 without using any of its arguments.
		return 0;
	}
}
