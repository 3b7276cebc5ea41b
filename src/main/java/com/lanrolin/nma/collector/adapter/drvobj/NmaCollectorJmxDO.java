/*
 * Opens a JMX session through JMXConnectorFactory and hands the connection to the base class
 * helpers. Each constructor fills either url, which setMbsc turns into a JMXServiceURL, or
 * jmxServiceUrl directly; some also take an environment map. openSession delegates to setMbsc, and
 * closeSession releases the connector. The oid and hashtable forms of getResult return null, so
 * data is read only through the inherited getAttr, call and queryNames.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class NmaCollectorJmxDO extends NmaCollectorJmxBaseDO {

	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	private JMXConnector connector = null;
	private JMXServiceURL jmxServiceUrl = null;
	private Map jmxConnEnv = new HashMap();
	
	public NmaCollectorJmxDO() {}

	public NmaCollectorJmxDO(String host, String port, String jndiPath, String principal, String credential, long timeout){
		if(!jndiPath.startsWith("/")) jndiPath = "/" + jndiPath;
		if(host != null && !host.equals("")){
			this.url = "service:jmx:rmi:///jndi/rmi://"+host+":"+port+jndiPath;
		}
		this.principal = principal;
		this.credential = credential;
		
		if(timeout > 0){
			this.timeout = timeout;
		}else{
			this.timeout = 20000;	//default ms
		}
	}
	public NmaCollectorJmxDO(String url, String principal, String credential, long timeout){
		this.url = url;
		this.principal = principal;
		this.credential = credential;
		
		if(timeout > 0){
			this.timeout = timeout;
		}else{
			this.timeout = 20000;	//default ms
		}
		
	}
	
	/**
	 * timeout stays 0 here, so setMbsc sends jnp.timeout 0 and jnp.sotimeout 10000; jmxConnEnv
	 * must be non-null.
	 */
	public NmaCollectorJmxDO(String url, Map jmxConnEnv){
		this.url = url;
		this.jmxConnEnv.putAll(jmxConnEnv);
	}
	
	public NmaCollectorJmxDO(String protocol,String host,int port, String urlPath, Map jmxConnEnv){
		try {
			// url stays empty, so setMbsc keeps this JMXServiceURL; if building it throws, the
			// environment is not copied either.
			this.jmxServiceUrl = new JMXServiceURL(protocol,host,port,urlPath);
			this.jmxConnEnv.putAll(jmxConnEnv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public int closeSession() {
		if(mbsc != null){
			mbsc = null;
		}
		if(connector != null){
			try {
				connector.close();
			} catch (IOException e) {
				logger.error("closeSession Exception: [" + e.toString() + "]");
			}finally{
				// Cleared even when close fails, so a second call skips the connector; the method
				// returns 0 in every case.
				connector = null;	
			}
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

	public boolean setMbsc(){
		try {
			if(url != null && !url.equals("")){
				jmxServiceUrl = new JMXServiceURL(url);
				
			}
			
			HashMap map = new HashMap();
			// Either value being non-empty sets all three credential entries, even when the other
			// is null.
			if((principal != null && !principal.equals(""))
					|| (credential != null &&!credential.equals(""))){
				map.put(Context.SECURITY_PRINCIPAL, principal);
				map.put(Context.SECURITY_CREDENTIALS, credential);
				map.put(JMXConnector.CREDENTIALS, new String[]{principal, credential});
			}
			map.put("jnp.socketFactory","org.jnp.interfaces.TimedSocketFactory");
			map.put("jnp.timeout",""+this.timeout);
			// The socket read timeout is 10 s over the connect timeout, e.g. 20000 becomes 30000.
			map.put("jnp.sotimeout",""+(this.timeout + 10000));
			// Added last, so caller entries override the defaults above.
			map.putAll(jmxConnEnv);
			
			connector = JMXConnectorFactory.connect(jmxServiceUrl, map);
			mbsc = connector.getMBeanServerConnection();
		} catch (Exception e) {
			logger.error("openSession Exception: [" + e.toString() + "]");
			// mbsc keeps whatever it held before, so callers must check this result.
			return false;
		}
		return true;
	}

	public Hashtable getResult(Hashtable requestHash) {
		return null;
	}
	
	/**
	 * @return the jmxConnEnv
	 */
	public Map getJmxConnEnv() 
	{
		return jmxConnEnv;
	}
	/**
	 * @param jmxConnEnv the jmxConnEnv to set
	 */
	public void setJmxConnEnv(Map jmxConnEnv) 
	{
		// Stores the caller's map itself, whereas the constructors copy into their own HashMap; a
		// null map makes setMbsc fail at putAll and return false.
		this.jmxConnEnv = jmxConnEnv;
	}
	
	/**
	 * @return the jmxServiceUrl
	 */
	public JMXServiceURL getJmxServiceURL() 
	{
		return this.jmxServiceUrl;
	}
	/**
	 * @param jmxServiceUrl the jmxServiceUrl to set
	 */
	public void setJmxServiceURL(JMXServiceURL jmxServiceUrl) 
	{
		this.jmxServiceUrl = jmxServiceUrl;
	}
}
