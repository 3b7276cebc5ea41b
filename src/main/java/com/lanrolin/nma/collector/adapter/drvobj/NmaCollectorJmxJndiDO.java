package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;

/**
 * 基于JBOSS的JMX采集器,可以通过JMX技术访问 JBOSS内部组件.
 */
public class NmaCollectorJmxJndiDO extends NmaCollectorJmxBaseDO 
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	private Hashtable contextEnv = null;
	private String jndiPath = "";
	
	public NmaCollectorJmxJndiDO() {}
	
	public NmaCollectorJmxJndiDO(Hashtable contextEnv,String jndiPath){
		this.contextEnv = contextEnv;
		if(jndiPath!=null)
			this.jndiPath = jndiPath;
	}
	
	public int closeSession() {
		if(mbsc != null){
			mbsc = null;
		}
		return 0;
	}

	public String getResult(String oid) {
		return null;
	}

	public String getResult(String oid, long timeout) {
		return null;
	}

	public boolean openSession() {
		return setMbsc();
	}

	public boolean setMbsc() {
		RMIAdaptor acc = null;
		InitialContext ctx = null;
		try {
			// Without an environment the default InitialContext is used and no principal is set.
			if (contextEnv == null) {
				ctx = new InitialContext();
			}else
			{
				// The principal and credential are bound to the calling thread before the context
				// is built.
				SecurityAssociation.setPrincipal( new SimplePrincipal(this.principal)); //username
				SecurityAssociation.setCredential(this.credential); //password
				try {
					// A failure here leaves ctx null, so the lookup below throws and the outer
					// handler returns false.
					ctx = new InitialContext(contextEnv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The cast happens during lookup, so an object of another type ends in the exception
			// path; the instanceof check after it only turns null into false. Without a jndiPath
			// the url the session SO handed on is the JNDI name.
			acc = (RMIAdaptor) ctx.lookup(jndiPath.equals("") ? url : jndiPath);
			ctx.close();
			if (acc instanceof RMIAdaptor) {
				this.mbsc = (MBeanServerConnection) acc;
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("openSession fail! Exception: [" + e.toString() + "]");
			return false;
		}
	}

	public Hashtable getResult(Hashtable requestHash) 
	{
		return null;
	}
	
	/**
	 * @return the contextEnv
	 */
	public Hashtable getContextEnv() {
		return contextEnv;
	}

	/**
	 * @param contextEnv the contextEnv to set
	 */
	public void setContextEnv(Hashtable contextEnv) {
		this.contextEnv = contextEnv;
	}

	/**
	 * @return the jndiPath
	 */
	public String getJndiPath() {
		return jndiPath;
	}

	/**
	 * @param jndiPath the jndiPath to set
	 */
	public void setJndiPath(String jndiPath) {
		this.jndiPath = jndiPath;
	}
}
