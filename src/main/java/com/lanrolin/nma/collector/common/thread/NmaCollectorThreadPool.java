/*
 * Wraps a fixed-size thread pool and a NmaCollectorTaskQueue whose capacity equals the thread
 * count, passing submission, lookup, result fetching and timeout cleanup to the queue. stop stops
 * intake, drains finished results each second until no entries remain, then interrupts the workers
 * and waits for the executor to terminate. main submits three tasks, calling killTimeOutTask
 * between them, then stops the pool.
 */
package com.lanrolin.nma.collector.common.thread;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NmaCollectorThreadPool {
	private ExecutorService executor = null;
	
	private NmaCollectorTaskQueue taskQueue;
	
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	/**
	 * @param maxPoolSize
	 */
	public NmaCollectorThreadPool(int maxPoolSize) {
		this.executor = Executors.newFixedThreadPool(maxPoolSize);
		// The same number bounds both threads and tracked entries.
		this.taskQueue = new NmaCollectorTaskQueue(this.executor,maxPoolSize);
		logger.info("NmaCollectorThreadPool newFixedThreadPool(" +  maxPoolSize + ")");
	}

	/**
	 * 添加线程任务
	 *  
	 * @param cmd 编号，重复将会被覆盖
	 * @param task 任务执行的方法
	 */
	public boolean submit(String cmd, INmaCollectorTaskInf task , int timeOut) {
		// Passes waitTime 0, so with maxPoolSize entries already tracked this returns false after
		// about one 100 ms poll instead of blocking.
		return this.taskQueue.putTask(cmd, task, 0);
	}
	/**
	 * 判断一条线程任务存不存在
	 *  
	 * @param cmd 线程的cmd 
	 */
	public boolean isExistTask(String cmd){
		return this.taskQueue.isExistTask(cmd);
	}
	/**
	 * 判断一条结束任务，没有认为已经结束
	 *  
	 * @param cmd 线程的cmd 
	 */
	public boolean isDoneTask(String cmd){
		return this.taskQueue.isDoneTask(cmd);
	}	
	/**
	 * 获得所有结束任务的结果
	 *  
	 * @return ArrayList 线程任务返回的结果集合。
	 *  
	 * 注意：线程任务的结果返回只能获取一次，如果再想次获取，值为空。 如果未结束的，这次不获取。
	 */	
	public ArrayList fetchTask(){
		return this.taskQueue.fetchTask();			
	}
	/**
	 * 获得指定结束任务的结果
	 *  
	 * @return Object 线程任务返回的结果，任务不存在或未结束时为null。
	 *  
	 * 注意：线程任务的结果返回只能获取一次，如果再想次获取，值为空。
	 */	
	public Object fetchSpecifyTask(String cmd){
		return this.taskQueue.fetchSpecifyTask(cmd);			
	}	
	/**
	 * 清除超时的任务
	 *  
	 * @param timeOut
	 */	
	public void killTimeOutTask(long timeOut){
		this.taskQueue.killTimeOutTask(timeOut);
	}
	
	/**
	 * 停止线程池
	 * 
	 */
	public void stop() {
		logger.info("NmaCollectorThreadPool stop begin...");
		// New submissions are refused from here, but tasks already queued still run.
		executor.shutdown();  
		while (true) {  
			// Loops until every entry is gone; each pass's fetchTask discards finished results,
			// and an unfinished task keeps stop waiting.
			if(this.taskQueue.isEmpty()){  //等待所有任务结果被取走

				break;
			}				

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}  
			this.taskQueue.fetchTask();
		}
		// Interrupts any worker still running.
		this.executor.shutdownNow();
		
		while (true) {  
			// Polled once a second with no time limit.
			if(this.executor.isTerminated()){			

				break;
			}				
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		} 
		logger.info("NmaCollectorThreadPool stop successed!");
	}

	public String listTask(){
		return this.taskQueue.listTable();
	}

	public static void main(String[] args) {
		final class testTask implements INmaCollectorTaskInf {
			public final Object call() {
				System.out.println(";;;;;;;");
				return null;
			}
		}

		NmaCollectorThreadPool pool = new NmaCollectorThreadPool(1);
		
		//添加任务  
		pool.submit("", new testTask(), 0); 
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}  
		System.out.println("killTimeOutTask(7000)");
		// A task finished by now is dropped because it is done, not because of the 7000 ms limit.
		pool.killTimeOutTask(1000 * 7);
		
		
		//添加任务  
		System.out.println("submit(new Worker(2))");		
		pool.submit("", new testTask(), 0); 
		
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}  		
		
		System.out.println("killTimeOutTask(7000)");		
		pool.killTimeOutTask(1000 * 7);
		
		//添加任务  
		System.out.println("submit(new Worker(3))");		
		pool.submit("", new testTask(), 0); 
		
		System.out.println("killTimeOutTask(0)");		
		// timeOut 0 cancels nothing; it only drops the entry if the third task has already
		// finished.
		pool.killTimeOutTask(0);		
		
		//关闭线程池
		System.out.println("pool.stop()");		
		pool.stop();  
		System.out.println("test end!");		
	}


}
