/*
 * Starts 100 threads that each open their own NmaMBeanProxy to the polling service and invoke its
 * test operation with the thread's name, then waits until every thread has ended. It exercises
 * concurrent JMX calls.
 */
package com.lanrolin.nma.collector.common;

public class NmaMBeanMultiThreadTest implements Runnable
{
	private String name = "";
	private Thread thread = null;
	
	public NmaMBeanMultiThreadTest(String param_name)
	{
	    this.name = param_name;
	    this.thread = new Thread(this);
	}
	public synchronized void start() 
	{
	    this.thread.start();
	}
	public synchronized boolean isAlive() 
	{
	    if (this.thread == null)
	    	return false;
	    else
	    	return this.thread.isAlive();
	}

    public static void main( String[] args )
    {
    	NmaMBeanMultiThreadTest[] test = new NmaMBeanMultiThreadTest[100];
    	for (int i=0; i<100; i++)
    	  test[i] = new NmaMBeanMultiThreadTest("test"+i);
    	for (int i=0; i<100; i++)
    		test[i].start();
    	boolean alive = true;
    	// Each pass rescans the threads, and one live thread is enough to wait another second, so
    	// the loop ends only after a full pass finds none alive.
    	while (alive)
    	{
    		alive = false;
    		for (int i=0; i<100; i++)
    		{
    			if (test[i].isAlive())
    			{
    				alive = true;
    				break;
    			}
    		}
    		if (alive)
    		{
                try 
                {
                	Thread.sleep(1000);
                } 
                catch (InterruptedException e) 
                {
                	e.printStackTrace();
                }
    		}
    	}
    }
	@Override
	public void run()
	{
    	NmaMBeanProxy proxy = new NmaMBeanProxy( NmaCollectorSysDefine.CORE_POLLING_SVRNAME, 
            "jnp://127.0.0.1:1099", "admin", "<password>");
        // The result is discarded; call failures are only logged inside the proxy.
        proxy.callOnlyString("test", this.name);
	}
}
