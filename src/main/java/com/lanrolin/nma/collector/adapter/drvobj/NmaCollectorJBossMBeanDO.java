/*
 * Opens a JMX connection to a JBoss server by looking up its RMI adaptor through JNDI. The adaptor
 * is stored as mbsc, the MBeanServerConnection field inherited from NmaCollectorJmxBaseDO.
 * openSession delegates to setMbsc, which uses either the default naming context or a JNP context
 * built from url, principal, credential and timeout. closeSession only drops the reference, and
 * the getResult variants return null.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;

public class NmaCollectorJBossMBeanDO extends NmaCollectorJmxBaseDO
{
    private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

    public NmaCollectorJBossMBeanDO()
    {
        super();
    }
    /**
     * A timeout of 0 or less becomes 20000 ms.
     */
    public NmaCollectorJBossMBeanDO(String url, String principal,
                                    String credential, long timeout)
    {
        this.url = url;
        this.principal = principal;
        this.credential = credential;
        if (timeout <= 0)
        {
            this.timeout = 20*1000;
        }
        else
        {
            this.timeout = timeout;
        }
    }
    

    /**
     * Drops the reference only and nothing else is closed; always returns 0.
     */
    public int closeSession()
    {
    	if(mbsc != null)
    	{
    		mbsc = null;
    	}

        return 0;
    }

    public boolean openSession()
    {
        return setMbsc();
    }

    /**
     * Returns true once mbsc holds the adaptor, and false on any failure.
     */
    public boolean setMbsc()
    {
        InitialContext  ctx =null;

        try
        {

        	// When url, principal and credential are all null or empty, the naming environment
        	// comes from the JVM's own JNDI configuration. If any one of them is set, the explicit
        	// JNP environment below is used.
        	if( ( url == null || url.equals("") ) && ( principal == null || principal.equals("") ) && ( credential == null || credential.equals("") ) )
        	{
                ctx =new InitialContext();
        	}
        	else
        	{
                SecurityAssociation.setPrincipal(new SimplePrincipal(principal));
                SecurityAssociation.setCredential(credential);
                Properties environment = new Properties();
                environment.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                                "org.jnp.interfaces.NamingContextFactory");
                environment.put(javax.naming.Context.URL_PKG_PREFIXES,
                                "org.jboss.naming:org.jnp.interfaces");
                environment.put(javax.naming.Context.SECURITY_PRINCIPAL,
                                principal);
                environment.put(javax.naming.Context.SECURITY_CREDENTIALS,
                                credential);
                environment.put(javax.naming.Context.PROVIDER_URL, url);
                environment.put("jnp.socketFactory",
                                "org.jnp.interfaces.TimedSocketFactory");
                // The read timeout is 10 s longer than the connect timeout: a timeout of 20000
                // gives jnp.timeout "20000" and jnp.sotimeout "30000".
                environment.put("jnp.timeout", "" + timeout);
                environment.put("jnp.sotimeout", "" + (timeout + 10000));

                try
                {
                    // A failure here is only printed and leaves ctx null. The lookup below then
                    // throws, and the outer catch returns false.
                    ctx = new InitialContext(environment);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
        	}
            RMIAdaptor rmia = (RMIAdaptor) ctx.lookup("jmx/rmi/RMIAdaptor");
            // The context is closed straight after the lookup, and only the returned adaptor is
            // kept.
            ctx.close();
            // A null lookup result fails this test and returns false. An object of another type
            // has already failed the cast above and gone to the catch.
            if (!(rmia instanceof RMIAdaptor))
            {
                return false;
            }
            mbsc = (MBeanServerConnection) rmia;
        } catch (Exception e)
        {
            e.printStackTrace();
            logger.error("openSession fail! Exception: ["+e.toString()+"]");
            return false;
        }
        return true;

    }

    public Hashtable getResult(Hashtable params)
    {
        return null;
    }


    public String getResult(String input)
    {
        return null;
    }

    public String getResult(String input, long timeout)
    {
        return null;
    }
}
