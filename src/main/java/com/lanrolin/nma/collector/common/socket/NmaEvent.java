/*
 * One-shot wake-up signal built on a ReentrantLock and its Condition: waitEvent blocks a caller up
 * to a timeout, and setEvent wakes every caller waiting at that moment. A signal sent while nobody
 * is awaiting is not remembered.
 */
package com.lanrolin.nma.collector.common.socket;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 接收消息事件锁对象
 *
 */
public class NmaEvent
{
    private Lock lock = null;

    private Condition condition = null;

    /**
     * 构造方法
     */
    public NmaEvent()
    {
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
    }

    /**
     * 阻塞等待事件
     * 
     * @param timeout 超时时间毫秒单位
     * @return 0、正常处理；-1、超时或异常
     */
    public int waitEvent(int timeout)
    {
        int retValue = -1;
        try
        {
            long now = System.currentTimeMillis();
            // Time spent getting the lock counts against the timeout. For example, timeout 1000
            // with the lock taken after 300 ms leaves 700 ms for await; if nothing remains, it
            // returns -1 without waiting.
            if (this.lock.tryLock(timeout, TimeUnit.MILLISECONDS))
            {
                long allowTime = timeout - (System.currentTimeMillis() - now);
                if (allowTime > 0)
                {
                    try
                    {
                        // await returns true only when signalled within the remaining time; a
                        // timeout or interruption leaves -1.
                        if (this.condition.await(allowTime, TimeUnit.MILLISECONDS))
                		{
						   retValue = 0;
                			}
                    }
            catch (Exception e)
            	{
                }
            }
            this.lock.unlock();
        }
        }
        catch (Exception e)
        {
            retValue = -1;
        }

        return retValue;
    }

    /**
     * 唤醒所有阻塞线程
     */
    public void setEvent()
    {
        this.lock.lock();
        // signalAll wakes every thread in await, each returning 0.
        this.condition.signalAll();
        this.lock.unlock();
    }

}
