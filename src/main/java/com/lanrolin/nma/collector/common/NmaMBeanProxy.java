/*
 * Invokes operations on MBeans in a remote server over JMX. Construction looks up the RMI adaptor
 * through JNDI, keeps it as the connection and caches the bean's ObjectName. The call overloads
 * then build a signature of class names that matches their arguments and go through call(mbean,
 * ...), which invokes the operation. Failures in either step are logged, not thrown, so a failed
 * connect leaves connection null and every later call returns null.
 */
package com.lanrolin.nma.collector.common;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NoInitialContextException;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;

/**
 * MBEAN代理类
 * 在分布式部署系统中,当需要其它节点进行远程调用时,可以使用此类进行远程MBEAN操作调用
 *
 */
public class NmaMBeanProxy
{
	private NmaLog4jProxy           logger = new NmaLog4jProxy( getClass().getName() );
	/**
	 * Null until a lookup succeeds; call returns null while it is null.
	 */
	private MBeanServerConnection   connection;
	private String                  mbeanName = "";
	/**
	 * Log prefix built in connect; the password never enters it.
	 */
	private String                  connectionInfo;
	/**
	 * Parsed form of mbeanName, reused by call only when the requested bean equals mbeanName;
	 * stays null when no bean name was given.
	 */
	private ObjectName              objectName = null;
	
	 /**
	 * 构造注册MBean对象, 同时建立连接
	 * @param mbeanName
	 * @param url
	 * @param userName
	 * @param password
	 */
	public NmaMBeanProxy(String mbeanName, String url, String userName, String password)
	{
	    connectionInfo = "";
	    connect(mbeanName, url, userName, password);
	}
	
	/**
	 * Builds a proxy with no default bean, so only the call overload that takes a bean name does
	 * any work.
	 */
	public NmaMBeanProxy(String url, String userName, String password)
	{
		connectionInfo = "";
		connect("", url, userName, password);
	}
	
	private void connect(String mbeanName, String url, String userName, String password)
	{
		InitialContext ctx;
	    
		try
		{
			// Explicit JNDI settings are used when any of url, user or password is non-empty; when
			// all are empty or null, the default InitialContext from the environment is used.
			if ((url!=null && !url.equals("")) ||
				(userName!=null && !userName.equals(""))||
				(password!=null && !password.equals(""))
			   )
			{
				SecurityAssociation.setPrincipal(new SimplePrincipal(userName)); 
				SecurityAssociation.setCredential(password);
				
			    Properties props = new Properties();
			    
			    props.put(Context.INITIAL_CONTEXT_FACTORY,
			              "org.jnp.interfaces.NamingContextFactory");
			    props.put("java.naming.factory.url.pkgs", 
						  "org.jboss.naming:org.jnp.interface");
				// Credentials go into the environment only when both are non-null, so a user
				// without a password sets neither.
				if (userName!=null && password!=null)
				{
					props.put(Context.SECURITY_PRINCIPAL, userName);
					props.put(Context.SECURITY_CREDENTIALS, password);
				}
			    if (url != null)
					props.put(Context.PROVIDER_URL,url);
			    
				// With the timed socket factory the lookup gives up after a 10 s connect wait or a
				// 30 s read wait instead of blocking on an unreachable server.
				props.put("jnp.socketFactory","org.jnp.interfaces.TimedSocketFactory");
				props.put("jnp.timeout","10000");      //10S
				props.put("jnp.sotimeout","30000");    //30S
			    
			    ctx = new InitialContext(props);
			}
			else
			{
				ctx = new InitialContext();
			}
		
			RMIAdaptor server = (RMIAdaptor)ctx.lookup("jmx/rmi/RMIAdaptor");
			// The context is closed right after the lookup, and the returned adaptor is kept and
			// used without it.
			ctx.close();
		    
		    if (server instanceof RMIAdaptor)
		    {
		    	connection = server;
		    }
		    
		    // the credential is masked, since this text goes into the logs
		    connectionInfo = "url=" + url + ";" +
		    				 "principal=" + userName + ";" +
		    				 "credential=" + "******" + ";";
            logger.debug(connectionInfo+"mbean="+mbeanName+";");

            //缓存MBean名称
		    if (mbeanName!=null && !mbeanName.equals(""))
		          objectName = new ObjectName(mbeanName);
		    // Stored even when empty, so the overloads without a bean name return null for such a
		    // proxy.
		    this.mbeanName = mbeanName;
		}
		catch (NoInitialContextException e)
		{
			// connectionInfo is still empty when the failure happens before it is built, so this
			// log line then lacks the url and principal.
			logger.error("initialization("+connectionInfo+"mbean="+mbeanName+";"+") fail!("+e.toString()+")");
		}
		catch (Exception e)
		{
            e.printStackTrace();
			logger.error("initialization("+connectionInfo+"mbean="+mbeanName+";"+") fail!("+e.toString()+")");
		}
	}
	
	/**
	 * Does nothing and returns 0; the connection is not released here.
	 */
	public int close()
	{
		return 0;
	}
	
	/**
	 * 直接调用MBean上定义的方法
	 * 由于参数类型的不确定性，请使用个性化调用的方法
	 * @param method
	 * @param param
	 */
	public Object callOnlyString(String method, String param) 
	{
		// Signature entries are fully qualified class names that must match the remote operation's
		// parameter types, for example java.lang.String for an operation test(String).
		return call(method, new String[] { String.class.getName() },new Object[] { param });
	}
	public Object callOnlyHashtable(String method, Hashtable param) 
	{
		return call(method, new String[] { Hashtable.class.getName() },new Object[] { param });
	}
	public Object call1String1Hashtable(String method, String param1, Hashtable param2)
	{
		return call(method, new String[] { String.class.getName(), Hashtable.class.getName() },new Object[] { param1,param2 });
	}
	public Object call1String2Hashtable(String method, String param1, Hashtable param2, Hashtable param3)
	{
		return call(method, new String[] { String.class.getName(), Hashtable.class.getName() , Hashtable.class.getName() },new Object[] { param1,param2 ,param3});
	}
	public Object call2Hashtable(String method, Hashtable param1, Hashtable param2)
	{
		return call(method, new String[] {  Hashtable.class.getName() , Hashtable.class.getName() },new Object[] { param1,param2 });
	}
	public Object call(String method, String[] varrySignature, Object[] varryParam)
	{
		return call(mbeanName, method, varrySignature, varryParam);
	}
	
	public Object call(String mbean, String method, String[] varrySignature, Object[] varryParam)
	{
		// Returns null without trying when the bean name or method is empty or there is no
		// connection, so a null result can mean a skipped, failed or void call.
		if (mbean==null || mbean.equals("") ||
			connection==null ||
			method==null || method.equals(""))
			return null;
		// The cached ObjectName is used only for this proxy's own bean name; any other name
		// is parsed for this call.
		ObjectName target = objectName;
		// For example, with mbeanName set to CORE_POLLING_SVRNAME, a call with that same name
		// reuses objectName, while any other name is parsed again on every call.
		if (target==null || !mbean.equals(mbeanName))
		{
			target = null;
			try
			{
		        target = new ObjectName(mbean);
			}
			catch(MalformedObjectNameException e)
			{
		        e.printStackTrace();
		    }
		    catch(NullPointerException e)
		    {
		        e.printStackTrace();
		    }
		}
		  
		Object result=null;
		
		// The timing covers the invoke and its exception handling, and any call over 5000 ms is
		// logged as an error even when it succeeds.
		long startCallTime = System.currentTimeMillis();
		try 
		{
			// Every exception type below is logged at debug level and swallowed, so the caller
			// sees only a null result.
			result = connection.invoke(target, method, varryParam, varrySignature);
		} 
		catch (InstanceNotFoundException e) 
		{
			logger.debug("["+connectionInfo+"mbean="+mbean+";"+"]"+method+" fail!("+e.toString()+")");
		} 
		catch (MBeanException e) 
		{
			logger.debug("["+connectionInfo+"mbean="+mbean+";"+"]"+method+" fail!("+e.toString()+")");
		} 
		catch (ReflectionException e) 
		{
			logger.debug("["+connectionInfo+"mbean="+mbean+";"+"]"+method+" fail!("+e.toString()+")");
		}
		catch (IOException e) 
		{
			logger.debug("["+connectionInfo+"mbean="+mbean+";"+"]"+method+" fail!("+e.toString()+")");
		}
		catch (Exception e) 
		{
			logger.debug("["+connectionInfo+"mbean="+mbean+";"+"]"+method+" fail!("+e.toString()+")");
		}
		if ( (System.currentTimeMillis() - startCallTime) > 5000 )
		  logger.error("JMX's invoking time is:"+(System.currentTimeMillis() - startCallTime)+"(ms)!It is really a little long!("+connectionInfo+"mbean="+mbean+";"+")");

		return result;
	}
}
