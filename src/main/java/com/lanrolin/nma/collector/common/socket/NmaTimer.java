/*
 * Holds one optional deadline in epoch milliseconds. Callers set it with setTimer, clear it with
 * clearTimer and check it with isTimeout; nothing fires on its own.
 */
package com.lanrolin.nma.collector.common.socket;

public class NmaTimer
{
	/**
	 * 时钟是否生效标记 
	 */
	private boolean enabled = false;
	
	/**
	 * 生效后的截止时间点   
	 */
	private long deadline = 0;
	
    /**
     * 设定定时器，ms 大于0时从当前时间起计时，等于0时清除定时器
     * @param ms
     */
    public void setTimer(long ms)
    {
    	// A negative ms leaves the timer unchanged. For example, setTimer(500) at time 1000 sets
    	// the deadline to 1500, and isTimeout returns true from 1500 on.
    	if(ms > 0)
    	{
	    	this.deadline = ms + System.currentTimeMillis();
	    	this.enabled = true;
    	}
    	else if (ms == 0)
    	{
    		this.clearTimer();
    	}
    }
    
    /**
     * 清除定时器
     */
    public void clearTimer()
    {
    	this.deadline = 0;
    	this.enabled = false;
    }
    
    public boolean isTimeout()
    {
    	if(!this.enabled) return false;
    	
    	long now = System.currentTimeMillis();
    	
    	if(now>=deadline)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
	public static void main(String[] args) 
	{
		NmaTimer timer = new NmaTimer();
		timer.clearTimer();
	}
}
