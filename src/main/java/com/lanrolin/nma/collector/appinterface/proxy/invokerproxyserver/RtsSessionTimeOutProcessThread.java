/*
 * Runs a background loop that calls the given manager's checkSessionOut about once a minute until
 * setStopRunningFlag is called.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

public class RtsSessionTimeOutProcessThread extends Thread {
    private NmaLog4jProxy logger=new NmaLog4jProxy(this.getClass().getName());
    private RtsRemoteInvokerSessionManage sessionManager=null;
    private boolean stopRequested=false;
    /**
     * True from the start of a check until the next wait begins, and left true after the loop
     * ends.
     */
    private boolean checkingSessionOut=false;
    public RtsSessionTimeOutProcessThread(RtsRemoteInvokerSessionManage m)
    {
        sessionManager=m;
    }
    public void run()
    {
        logger.info("RtsSessionTimeOutProcessThread begin..........");
        // run clears the stop flag, so setStopRunningFlag only takes effect once run has begun.
        stopRequested=false;
        while(!stopRequested)
        {
            checkingSessionOut=false;
            // Thirty 2000 ms naps make a 60-second wait, and the flag is polled after each one, so
            // a stop is noticed within about 2 seconds, yet one final checkSessionOut still runs
            // before the loop exits.
            for(int i=0;i<30;i++)
            {
                try
                {
                    sleep(2000);
                }
                catch(Exception e)
                {
                    //Ignore the exception
                }
                if(stopRequested==true) break;
            }
            checkingSessionOut=true;
            sessionManager.checkSessionOut();
        }
        logger.info("RtsSessionTimeOutProcessThread end..........");
    }
    
    public void setStopRunningFlag()
    {
        stopRequested=true;
    }
    
    public boolean isCheckingSessionOut()
    {
        return checkingSessionOut;
    }
}
