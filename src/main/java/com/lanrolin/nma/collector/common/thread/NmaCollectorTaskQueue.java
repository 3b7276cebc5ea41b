/*
 * Tracks the futures of tasks submitted to a shared ExecutorService by name in a Hashtable,
 * admitting at most maxSize entries. putTask polls every 100 ms while the table is full. Entries
 * leave only through fetchTask, fetchSpecifyTask or killTimeOutTask, so finished tasks keep their
 * slots until their results are fetched or dropped. Size checks, lookups and removals run inside
 * synchronized(lock) blocks.
 */
package com.lanrolin.nma.collector.common.thread;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class NmaCollectorTaskQueue {
	private Object lock;
	/**
	 * Maps a task name to its TaskEntry; putting an existing name replaces the earlier entry, and
	 * that future is no longer tracked.
	 */
	private Hashtable tasks;
	/**
	 * Counts tracked entries, finished or not, not running threads.
	 */
	private int maxSize = 10;	
	private ExecutorService exe;
	private long sequence = 0;
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	/**
	 * Pairs a future with the time it was stored; killTimeOutTask and listTable measure its age
	 * from createTime.
	 */
	final class TaskEntry {
		public Future future;
		private long createTime = System.currentTimeMillis();

		TaskEntry (Future ft) {
			this.future = ft;
		}
		public final long getCreateTime() {
			return this.createTime;
		}
	}

	public NmaCollectorTaskQueue(ExecutorService exe,int maxSize){
		this.lock  = new Object();
		this.tasks  = new Hashtable();
		this.maxSize = maxSize;
		this.exe = exe;
		this.tasks.clear();
	}

	/**
	 * waitTime is in ms and -1 waits indefinitely; with waitTime 0 and a full table, the check
	 * after the first 100 ms sleep sees elapsed > 0 and returns false. Otherwise the task is
	 * submitted and true returned.
	 */
	public boolean putTask(String name, INmaCollectorTaskInf task, long waitTime){
		boolean bPut = false;
		int taskSize = 0;

		synchronized (lock) {
			taskSize = this.tasks.size();
		}
		long begTime = System.currentTimeMillis();
		while( taskSize >= this.maxSize){
			if(System.currentTimeMillis() - begTime > waitTime && waitTime != -1 ){
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			synchronized (lock) {
				taskSize = this.tasks.size();
			}
		}
		//自增序号
		synchronized (lock) {
			this.sequence++;
			// Wraps to 0 on reaching Long.MAX_VALUE.
			if(this.sequence >= Long.MAX_VALUE){
				this.sequence = 0;				
			}
		}
		
		if(name == null || name.equals("")){
			// For example the fifth task put gives "NmaCollectorTaskQueue_5"; naming happens
			// outside the lock.
			name = "NmaCollectorTaskQueue_" + this.sequence;
		}

		// A shut-down executor makes submit throw RejectedExecutionException, which this method
		// does not catch.
		Future ft =  this.exe.submit(task);

		if (ft == null){
			logger.info("NmaCollectorThreadPool submit return null!");
		}
		synchronized (lock) {
			this.tasks.put(name, new TaskEntry(ft));
		}
		bPut = true;
		return bPut;
	}
	
	public boolean isExistTask(String name){
		if(name == null || name.equals("")){
			return false;
		}

		synchronized (lock) {
			if (this.tasks.get(name) == null){
				return false;
			}else{
				return true;
			}
		}
	}
	/**
	 * A missing or empty name counts as done, so an unknown task reads as finished.
	 */
	public boolean isDoneTask(String name){
		boolean bRet  = true;
		if(name == null || name.equals("")){
			return bRet;
		}

		synchronized (lock) {
			if (this.tasks.get(name) == null ){
				bRet  = true;
			}else{
				bRet = ((TaskEntry)this.tasks.get(name)).future.isDone();
			}
		}
		return bRet;
	}
	/**
	 * Returns results of finished tasks in table iteration order and removes their entries, so
	 * each result comes back once; a failed task is logged, adds no result, and is still removed.
	 */
	public ArrayList fetchTask(){
		ArrayList rtn = new ArrayList();
		ArrayList delTask = new ArrayList();
		Iterator iterator =  this.tasks.keySet().iterator();

		synchronized (lock) {
			while(iterator.hasNext()) {  
				String key = (String)iterator.next();  
				if(this.tasks.get(key)  instanceof TaskEntry)  {
					TaskEntry task = (TaskEntry)this.tasks.get(key);
					if (task.future.isDone()){
						try {
							rtn.add(task.future.get());
						} catch (InterruptedException e) {
							this.logger.error("fetchTaskResult Exception:" + e.toString());
						} catch (ExecutionException e) {
							this.logger.error("fetchTaskResult Exception:" + e.toString());
						}
						delTask.add(key);
					}
				}
			}
			
			// Removal waits until iteration ends because changing the Hashtable during its key
			// iteration would make the iterator fail.
			for(int i=0;i<delTask.size();i++){
				tasks.remove(delTask.get(i));
			}
		}
		return rtn;
	}

	/**
	 * Returns null for an empty name, an unknown or unfinished task, a task that failed or was
	 * cancelled, or a null result; only a finished task's entry is removed.
	 */
	public Object fetchSpecifyTask(String name){
		Object rtn = null;
		if(name == null || name.equals("")){
			return rtn;
		}

		synchronized (lock) {
			if (this.tasks.get(name) == null){
				return null;
			}else{
				if (!((TaskEntry)this.tasks.get(name)).future.isDone()){
					return null;
				}
				try {
					rtn = ((TaskEntry)this.tasks.get(name)).future.get();
				} catch (InterruptedException e) {
					this.logger.error("fetchTaskResult Exception:" + e.toString());
				} catch (ExecutionException e) {
					this.logger.error("fetchTaskResult Exception:" + e.toString());
				}catch(Exception e){
					this.logger.error("fetchTaskResult Exception:" + e.toString());
				}
				
				this.tasks.remove(name);				
			}

		}
		return rtn;
	}

	public boolean isEmpty(){
		boolean bRet;
		synchronized (lock) {
			bRet = this.tasks.isEmpty();
		}
		return bRet;
	}

	/**
	 * Drops finished entries, discarding their results, and cancels with interruption those older
	 * than timeOut ms; e.g. timeOut 7000 with a task running for 8000 ms cancels and removes it,
	 * while timeOut <= 0 only drops finished ones.
	 */
	public void killTimeOutTask(long timeOut){
		ArrayList delTask = new ArrayList();		

		synchronized (lock) {
			Iterator iterator = this.tasks.keySet().iterator(); 
			while(iterator.hasNext()) {  
				String key = (String)iterator.next();  
				if(this.tasks.get(key)  instanceof TaskEntry)  {
					TaskEntry task = (TaskEntry)this.tasks.get(key);
					if (task.future.isDone()){
						delTask.add(key);
					}else{
						if (timeOut > 0 && System.currentTimeMillis() - task.getCreateTime() > timeOut ){
							this.logger.error("task timeout in ThreadPool!begin cancle it!");
							task.future.cancel(true);
							delTask.add(key);
						}
					}
				}
			}
			
			for(int i=0;i<delTask.size();i++){
				tasks.remove(delTask.get(i));
			}
		}
	}
	/**
	 * Renders the table as HTML rows of name, creation time in epoch ms, age in ms and done flag.
	 */
	public String listTable(){
		StringBuffer buf = new StringBuffer();
		buf.append("<table border=\"1\">");
		buf.append("<tr>");
		buf.append("<th scope=\"col\">" + "name" + "</th>");
		buf.append("<th scope=\"col\">" + "begintime" + "</th>");
		buf.append("<th scope=\"col\">" + "time" + "</th>");
		buf.append("<th scope=\"col\">" + "isDone" + "</th>");
		buf.append("</tr>");

		synchronized (lock) {
			Iterator iterator = this.tasks.keySet().iterator();  

			while(iterator.hasNext()) {  
				String key = (String)iterator.next();  
				if(this.tasks.get(key)  instanceof TaskEntry)  {
					TaskEntry task = (TaskEntry)this.tasks.get(key);
					buf.append("<tr>");
					buf.append("<td>" + key + "</td>");
					buf.append("<td>" + task.getCreateTime() + "</td>");
					buf.append("<td>" + (System.currentTimeMillis() - task.getCreateTime()) + "</td>");					
					buf.append("<td>" + task.future.isDone() + "</td>");
					buf.append("</tr>");
				}
			}

		}
		buf.append("</table>");
		return buf.toString();
	}		
	
	//-----------------以下为get set 方法----------------------------	
	/**
	 * @return the exe
	 */
	public ExecutorService getExe() {
		return exe;
	}
	/**
	 * @param exe the exe to set
	 */
	public void setExe(ExecutorService exe) {
		this.exe = exe;
	}
	public int getMax() {
		return maxSize;
	}
	/**
	 * Applies from the next size check in putTask; entries already tracked stay.
	 */
	public void setMax(int max) {
		this.maxSize = max;
	}

}
