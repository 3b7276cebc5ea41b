/*
 * Gives JMX collectors shared read and invoke helpers over one MBeanServerConnection held in mbsc,
 * which each subclass builds in setMbsc from url, principal, credential and timeout. getAttr, call
 * and queryNames each return null when mbsc is unset or a remote call fails, logging or printing
 * the cause instead of throwing. setMbsc must therefore succeed before any of them yields data.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;

/**
 * JMX采集器基类
 */
public abstract class NmaCollectorJmxBaseDO implements NmaCollectorBaseDO{
	/**
	 * Named after the runtime subclass, so log lines show which collector wrote them.
	 */
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	protected MBeanServerConnection mbsc = null;
	protected String url = "";
	protected String principal;
	protected String credential;
	protected long timeout = 0;
	
	
	public abstract boolean setMbsc();
	/**
	 * Returns the raw attribute value; a bad bean name, a missing attribute and an I/O error all
	 * give null, the same as an attribute whose value is null.
	 */
	public Object getAttr(String beanName, String attribute){
		
		if(mbsc == null){
			logger.error("MBeanServerConnection is null! ");
			return null;
		}
		
		try {
			ObjectName objname = ObjectName.getInstance(beanName);
			Object obj = mbsc.getAttribute(objname, attribute);
			return obj;	
		} catch (Exception e) {
			logger.error("getAttr Exception: [" + e.toString() + "]");
		}
		return null;
	}
	
	/**
	 * params and signature go to invoke unchanged; any failure gives null, which is also what a
	 * void operation returns.
	 */
	public Object call(String beanName, String method, Object[] params, String[] signature){
		
		if(mbsc == null){
			logger.error("MBeanServerConnection is null! ");
			return null;
		}
		
		try {
			ObjectName objname = ObjectName.getInstance(beanName);
			Object returns = mbsc.invoke(objname, method, params, signature);
			return returns;	
		} catch (Exception e) {
			logger.error("call Exception: [" + e.toString() + "]");
		}
		return null;
	}
	
	public String[] queryNames(String namePattern)  
	{  
		ObjectName namef = null; 
		// A malformed or null pattern only prints a stack trace and leaves namef null, and
		// queryMBeans with a null name matches every registered MBean.
		try {
			namef = new ObjectName(namePattern);
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}  

		if(mbsc == null){
			logger.error("MBeanServerConnection is null! ");
			return null;
		}

		Set names = null;
		try {
			names = mbsc.queryMBeans(namef, null);
		} catch (IOException e) {
			e.printStackTrace();
		}  
		if(names == null) return null;
		
		// One entry per matched MBean, holding its ObjectName string, in the set's iteration
		// order.
		String[] results = new String[names.size()];  
		int i = 0;  
		for (Iterator iterator = names.iterator(); iterator.hasNext();) {  
			ObjectInstance instance = (ObjectInstance) iterator.next();  
			ObjectName objectName = instance.getObjectName();  
			results[i] = objectName.toString();  
			i++;  
		}  
	      
		return results;  
	}
	
	public void setCredential(String credential) {
		this.credential = credential;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/**
	 * Milliseconds; zero or a negative value becomes 20000.
	 */
	public void setTimeout(long timeout) {
		if(timeout > 0){
			this.timeout = timeout;
		}else{
			this.timeout = 20000;	//default ms
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public MBeanServerConnection getMBeanServerConnection() {
		return this.mbsc;
	}

	/**
	 * No-op here; NmaCollectorJmxDO overrides both this and setJmxServiceURL to store the value.
	 */
	public void setJmxConnEnv(Map jmxConnEnv) {
		
	}

	public void setJmxServiceURL(JMXServiceURL jmxServiceUrl) {
		
	}
}
