/*
 * Declares the management interface for the proxy service on top of the ServiceMBean lifecycle. It
 * offers task and query operations that pass Hashtable parameters through and return Hashtable
 * replies, a status display, and two test operations. The Server and InvocationURI attributes are
 * exposed as getter/setter pairs.
 */
package com.lanrolin.nma.collector.appinterface.proxy.mbean;

import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

public interface NmaCollectorInterfaceProxyMBean extends ServiceMBean {
   
    public Hashtable reLoadTaskNotification(Hashtable params);
    
    public Hashtable addTask(Hashtable params);
    
    public Hashtable editTask(Hashtable params);
    
    public Hashtable delTask(Hashtable params);
    
    public Hashtable doQuery(String query,Hashtable params);
    
    public Hashtable getTask(Hashtable params);
    
    public Hashtable sendMsg(Hashtable params);
    
    public int configChangeNotification(Hashtable params);
    
    public String displayCurrentSystemStatus();
    
    /**
     * isServer and setServer form the Server attribute, which is read when the service starts.
     */
    public boolean isServer();
    
    public void setServer(boolean server);
    
    public String getInvocationURI();
    
    public void setInvocationURI(String s);
    
    public String testRtsRemoteInvokerProxyClient(String businessProxyName);
    
    public String testRtsRemoteInvokerCallBack(String sessionID,String callBackHandlerName,String data,String isResultSuccess);
    
}
