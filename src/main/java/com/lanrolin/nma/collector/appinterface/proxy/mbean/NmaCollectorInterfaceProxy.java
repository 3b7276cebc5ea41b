/*
 * Exposes the collector interface proxy as a JBoss service MBean that holds the invocation URI and
 * the server flag as attributes. startService builds a fresh NmaCollectorInterfaceProxyServer from
 * them, stopping any previous one first, and each operation forwards to that server. Attribute
 * changes take effect only at the next start. Before any start, operations return null, -1, "" or
 * a fixed reply instead of calling the server.
 */
package com.lanrolin.nma.collector.appinterface.proxy.mbean;

import com.lanrolin.nma.collector.appinterface.proxy.NmaCollectorInterfaceProxyServer;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

public class NmaCollectorInterfaceProxy extends ServiceMBeanSupport implements NmaCollectorInterfaceProxyMBean {
    
    private NmaCollectorInterfaceProxyServer server = null;
    
    private String invocationUri = "";
    
    private boolean serverMode = true;
    
    public NmaCollectorInterfaceProxy() {
    }
    
    public String getInvocationURI(){
        return invocationUri;
    }
    
    public void setInvocationURI(String s){
        invocationUri = s;
    }
    
    public String displayCurrentSystemStatus(){
        // Returns "" before any start and null when the server reports null; otherwise it escapes
        // '"', '<', '>' and '&', so "a<b & c" becomes "a&lt;b &amp; c".
        if(server == null){
            return "";
        }
        String s=server.getCurrentSystemStatus();
        if(s==null) return null;
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<s.length();i++) {
            char c=s.charAt(i);
            switch(c) {
                case '"':
                        sb.append("&quot;");
                        break;
                case '<':
                        sb.append("&lt;");
                        break;
                case '>':
                        sb.append("&gt;");
                        break;
                case '&':
                        sb.append("&amp;");
                        break;
                default: 
                        sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public void startService(){
        if(server != null){
            server.stopService();
        }
        // Reads serverMode and invocationUri as they stand now; setServer or setInvocationURI
        // after this call change nothing until the next start.
        server = new NmaCollectorInterfaceProxyServer(serverMode,invocationUri);
        server.startService();
    }
    
    public void stopService(){
        if(server == null){
            return;
        }
        // server is kept after stopping, so later operations still forward to the stopped
        // instance.
        server.stopService();
    }
    
    public Hashtable reLoadTaskNotification(Hashtable params) {
        if(server == null){
            return null;
        }
        return server.reLoadTaskNotification(params);
    }
    
    public Hashtable addTask(Hashtable params) {
        if(server == null){
            return null;
        }
        return server.addTask(params);
    }
    
    public Hashtable editTask(Hashtable params) {
        if(server == null){
            return null;
        }
        return server.editTask(params);
    }
    
    public Hashtable delTask(Hashtable params) {
        if(server == null){
            return null;
        }
        return server.delTask(params);
    }

    public Hashtable doQuery(String query, Hashtable params) {
        if(server == null){
            return null;
        }
        return server.doQuery(query, params);
    }
    
    public Hashtable getTask(Hashtable params) {
        if(server == null){
            return null;
        }
        return server.getTask(params);
    }
    
    public Hashtable sendMsg(Hashtable params) {
        if(server == null){
            // Without a server, sendMsg still returns a table with errorCode "0", unlike the other
            // operations, which return null.
            Hashtable sendMsgResult = new Hashtable();
            sendMsgResult.put("errorCode","0");
            return sendMsgResult;
        }
        return server.sendMsg(params);
    }
    
    public int configChangeNotification(Hashtable params) {
        if(server == null){
            // -1 signals that no server has been started.
            return -1;
        }
        return server.configChangeNotification(params);
    }
    
    public String testRtsRemoteInvokerProxyClient(String businessProxyName)
    {
        if(server == null){
            return null;
        }
        return server.testRtsRemoteInvokerProxyClient(businessProxyName);
    }
    
    public String testRtsRemoteInvokerCallBack(String sessionID,String callBackHandlerName,String data,String isResultSuccess)
    {
        if(server == null){
            return null;
        }
        return server.testRtsRemoteInvokerCallBack(sessionID,callBackHandlerName,data,isResultSuccess);
    }
    
    public boolean isServer() {
        return this.serverMode;
    }
    
    public void setServer(boolean server) {
        this.serverMode = server;
    }
}
