/*
 * Holds one countdown for NmaCollectorSchedulerTask: an interval and a remaining time, both
 * counted in milliseconds by that task's 100 ms ticks, plus a Hashtable of parameters for
 * onTimer().
 */
package com.lanrolin.nma.collector.common.timer;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

public class NmaCollectorTimerBase {
   private int    timerInterval;
   private int    remainTime;
   	protected Hashtable  param;

   	private NmaLog4jProxy log;
	
   public NmaCollectorTimerBase()
   {
   		log = new NmaLog4jProxy(this.getClass().getName());
   }

   
   public int
   getTimerinterval() {
       return timerInterval;
   }

   public void
   setTimerinterval(int timerinterval) {
	   this.timerInterval  = timerinterval;
       remainTime = timerinterval;
   }  

	public int getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(int i) {
		remainTime = i;
	}
	
   public void onTimer()	{

       log.debug("NmaCollectorTimerBase.onTimer");
   }

   protected int stop(){
	   // Leaves remainTime as it is; the task then resets it from this interval of 0 and removes
	   // the timer.
	   this.timerInterval = 0;
	   return 0;
    }


	public Hashtable getParam() {
		return param;
	}

	public void setParam(Hashtable table) {
		param = table;
	}


}
