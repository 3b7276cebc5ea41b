/*
 * Prints its parameters, then prints a counter and the numbers 0 to 99 once a second until stop is
 * called, and idles while paused.
 */
package com.alvavia.job;

import org.quartz.JobExecutionContext;

public class YouJob extends abstractJob {
	/**
	 * Volatile because stop, pause and resume may be called from a different thread than the one
	 * running execute.
	 */
	private volatile boolean stopped;
	private int executeCount;
	private volatile boolean paused;
	
	public void execute(String[] parameters, JobExecutionContext ctx)
	{
		//读取job参数
		System.out.println("youJob parameters: ");
		// Expects the data map to hold a non-null parameters array.
		for(String param : parameters)
			System.out.print(param+" ");
		
		while(!stopped)
		{
			// While paused, it only sleeps a second and checks again, with no count and no output.
			if(paused)
				try
				{
					Thread.sleep(1000);
					continue;
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					continue;
				}
			
			System.out.println("youjob["+this.hashCode()+"] is execute count:"+(executeCount++));
			
			System.out.println();
			for(int i=0;i<100;i++)
			{
				System.out.print(" "+i);
			}
			System.out.println();
			
			try
			{
				// An interrupt is printed and then ignored, so only stop ends the loop.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void stop()
	{
		System.out.println("youjob is stop");
		stopped = true;
	}
	
	public void pause()
	{
		this.paused = true;
		System.out.println("youjob is pause");
	}

	public void resume()
	{
		this.paused= false;
		System.out.println("youjob is resume");
	}

}
