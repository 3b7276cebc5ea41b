/*
 * Keeps an in-memory store of remote-invoker sessions. `sessions` maps a session ID to that
 * session's own table of values. `clientSessions` maps a client ID to a table of session ID to
 * that same inner table, and the link is made whenever put stores KEY_CLIENTID. Callers fill
 * sessions with put, read them with get or getSessionID, and drop them with the two remove
 * methods, all of which lock on `sessions`. RtsSessionTimeOutProcessThread calls checkSessionOut,
 * which removes expired sessions under that lock and does its follow-up work after releasing it,
 * while a separate counter under its own lock tracks calls.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.socket.NmaEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RtsRemoteInvokerSessionManage {
//  系统日志
    private NmaLog4jProxy logger=new NmaLog4jProxy(this.getClass().getName());
    
	//Session存储
    public static final String	KEY_CALLBACKHANDLER="KEY_CALLBACKHANDLER";		//callBack的处理句柄
    public static final String  KEY_BUSINESSPROXY="KEY_BUSINESSPROXY";          //支持远程调用的业务class
    public static final String	KEY_STARTTIME="KEY_STARTTIME";		            //启动时间
    public static final String	KEY_CLIENTID="KEY_CLIENTID";		            //对应客户端的ClientID
    public static final String	KEY_DATA="KEY_DATA";		                    //远程调用的参数Data
        
    public static final String	KEY_CALLBACKINVOKE_RESULT="KEY_CALLBACKINVOKE_RESULT";		//远程调用Callback的执行结果
          
    //远程调用请求
    public static final String  KEY_CALL_SEQUENCE_EVENT="KEY_CALL_SEQUENCE_EVENT";                                  //事件对像
    /**
     * These two keys and KEY_CALL_SEQUENCE_EVENT are read inside each "request_" entry's own
     * table, not the session table, and isValidKey rejects them as top-level keys.
     */
    public static final String  KEY_CALL_SEQUENCE_TIME_TO_LIVE="KEY_CALL_SEQUENCE_TIME_TO_LIVE";                    //请求超时时间
    public static final String  KEY_CALL_SEQUENCE_START_TIME="KEY_CALL_SEQUENCE_START_TIME";                        //开始等待时间
        
//  请求超时时间
    public static final Long sessionTimeOut=new Long(0);

//  Session存储
    private Hashtable sessions = null;
    /**
     * Client ID to a table of session ID to session table; the inner values are the very objects
     * held in `sessions`, so later puts into a session show through here too.
     */
    private Hashtable clientSessions = null;
    /**
     * Guards only callNumbers; the session tables use the `sessions` monitor instead.
     */
    private Boolean lock=Boolean.valueOf(true);
    private long callNumbers;
    
//  构造函数
    public RtsRemoteInvokerSessionManage()
    {
        callNumbers=(long)0;
        sessions = new Hashtable();
        clientSessions = new Hashtable();
    }
    
//  增加调用计数
    public void addCallNumbers()
    {
        synchronized(this.lock)
        {
            // Wraps to 0 at Long.MAX_VALUE rather than overflowing to Long.MIN_VALUE.
            if(this.callNumbers==Long.MAX_VALUE) this.callNumbers=0;
            else this.callNumbers++;
        }
    }
    
//  获取调用计数
    public long getCallNumbers()
    {
        synchronized(this.lock)
        {
            return(this.callNumbers);
        }
    }
    
    public int getCurrentSessions()
    {
        // Counts sessions, not clients.
        synchronized(sessions)
        {
            if (sessions==null) return 0;
            else return sessions.size();
        }
    }

    public String getCurrentStatus()
    {        
        // Renders both maps through toXmlFromMap under "sessionData:" and "clientData:" headings
        // separated by CRLF, without taking any lock.
        StringBuffer result = new StringBuffer();
        result.append("sessionData:\r\n");
        result.append(NmaCollectorCommonFun.toXmlFromMap(sessions,""));
        result.append("\r\nclientData:\r\n");
        result.append(NmaCollectorCommonFun.toXmlFromMap(clientSessions,""));
        return result.toString();
    }
    
//  往某个Session中存值
    
//  如果原来有存值，是否释放原来的值
    public boolean put(String sessionID,String key,Object value,boolean bRelease)
    {
        logger.debug("put("+sessionID +"," +key+") begin.");
        // Returns false and stores nothing for a key isValidKey rejects or a null value, and true
        // otherwise.
        if (isValidKey(key)==false) return false;
        if (value==null) return false;
        synchronized(sessions)
        {
            Object lastValue=null;
            // The first value for an unknown session ID creates its table; no start time or client
            // is recorded automatically.
            if (sessions.get(sessionID)==null)
            {
                //1、新建Session
                Hashtable t = new Hashtable();
                t.put(key,value);
                sessions.put(sessionID,t);
            }
            else
            {
                //2、已存在Session信息
                lastValue=((Hashtable)sessions.get(sessionID)).get(key);
                if (lastValue!=null && bRelease ==true)
                {
                    // With bRelease set, the replaced value goes to release2, which only logs it.
                    release2(lastValue);
                }
                ((Hashtable)sessions.get(sessionID)).put(key,value);
            }
            //send,clientid,ret
            if(key.equals(RtsRemoteInvokerSessionManage.KEY_CLIENTID))
            {
                //add new session ds
                if(this.clientSessions.get(value) == null)
                {
                    // Reached only for an exact-case KEY_CLIENTID, although isValidKey accepts any
                    // case; creates the client's table on first use, then stores the session's
                    // table itself under its ID.
                    Hashtable t = new Hashtable();
                    clientSessions.put(value, t);
                }
                //add this session
                ((Hashtable)clientSessions.get(value)).put (sessionID, sessions.get(sessionID));
            }
        }
        logger.debug("put("+sessionID +"," +key+") finshed.");
        return true;
    }
    
    /**
     * Returns "" when the client is unknown or has no matching session; callers test for "" rather
     * than null. Looks up the client's table without the sessions lock; the proxy search holds it.
     */
    public String getSessionID(Object clientID,String businessProxy)
    {
        String sessionID = "";
        if (clientSessions.get(clientID)==null) sessionID="";
        else
        {
            Hashtable clientSession = (Hashtable)clientSessions.get(clientID);
            //get sessionID by clientID
            //for no proxy
            if(businessProxy == null || businessProxy.equals("") )
            {
                // Without a proxy name, the first ID in the table's hash order is returned, so
                // with several sessions for one client the choice does not follow insertion order.
                if ( clientSession.isEmpty() ) sessionID="";
                else sessionID=(String)clientSession.keySet().iterator().next();
                return sessionID;
            }
            else
            {
                //for proxy
                //TODO:here can optimize by put proxyclient,so for loop not needed.
                synchronized(sessions)
                {
                // Matches the name with equals against each session's KEY_BUSINESSPROXY; for a
                // client with session A on proxy X and B on proxy Y, asking for Y gives B and
                // asking for Z gives "".
                for(Iterator itr = clientSession.keySet().iterator();itr.hasNext();)
                {
                    sessionID = (String)itr.next();
                    Hashtable hashtable=(Hashtable)clientSession.get(sessionID);
                    if(hashtable.get(RtsRemoteInvokerSessionManage.KEY_BUSINESSPROXY) != null)
                    {
                        Object busn = hashtable.get(RtsRemoteInvokerSessionManage.KEY_BUSINESSPROXY);
                        if(busn.equals(businessProxy))
                        {
                            return sessionID;
                        }
                    }
                }
                }
                //can not find sessionid by proxy
                sessionID = "";
            }
            
        }
        return sessionID;
    }
    
// 获取某个Session中的值
    public Object get(String sessionID,String key)
    {
        logger.debug("get("+sessionID +"," +key+") begin.");
        Object lastValue=null;
        // Returns null for an invalid key, an unknown session or a missing entry alike, so callers
        // cannot tell these cases apart.
        if (isValidKey(key)==false) return null;
        
            synchronized(sessions)
            {
                if (sessions.get(sessionID)!=null)
                {
                    lastValue= ((Hashtable)sessions.get(sessionID)).get(key);
                }
            }
        logger.debug("get("+sessionID +"," +key+") finshed");

        return lastValue;
    }

//  删除Session中的某个成员
    public Object remove(String sessionID,String key)
    {
        logger.debug("remove("+sessionID +"," +key+") begin.");
        Object lastValue=null;
        if (isValidKey(key)==false) return null;
        synchronized(sessions)
        {
            if (sessions.get(sessionID)!=null)
            {
                if (((Hashtable)sessions.get(sessionID)).get(key)!=null)
                {
                    lastValue= ((Hashtable)sessions.get(sessionID)).remove(key);
                }
                // After the key goes, the session is dropped when nothing beyond bookkeeping is
                // left: it is empty, it holds only KEY_STARTTIME and KEY_CLIENTID, or it holds
                // only KEY_STARTTIME.
                if (((Hashtable)sessions.get(sessionID)).isEmpty())
                {
                    sessions.remove(sessionID);
                }
                else if(((Hashtable)sessions.get(sessionID)).size()==2)
                {
                    // For {KEY_STARTTIME, KEY_CLIENTID, KEY_DATA}, removing KEY_DATA leaves two
                    // bookkeeping entries, so remove(sessionID) drops the session and unlinks it
                    // from its client; the nested lock on `sessions` is re-entrant.
                    if(((Hashtable)sessions.get(sessionID)).get(RtsRemoteInvokerSessionManage.KEY_STARTTIME)!=null
                            && ((Hashtable)sessions.get(sessionID)).get(RtsRemoteInvokerSessionManage.KEY_CLIENTID)!=null)
                    {
                        this.remove(sessionID);
                    }
                }
                else if(((Hashtable)sessions.get(sessionID)).size()==1)
                {
                    if(((Hashtable)sessions.get(sessionID)).get(RtsRemoteInvokerSessionManage.KEY_STARTTIME)!=null)
                    {
                        this.remove(sessionID);
                    }
                }
            }
        }
        logger.debug("remove("+sessionID +"," +key+") finshed.");
        return lastValue;
    }
    
//  删除Session
    public Object remove(String sessionID)
    {
        logger.debug("remove("+sessionID+") begin.");
        Object lastValue=null;
       
        synchronized(sessions)
        {
            if (sessions.get(sessionID)!=null)
            {
                // Unlinks from the client index before removal, so getSessionID can no longer
                // return this ID; the removed session table, or null, is returned.
                if(((Hashtable)sessions.get(sessionID)).get(RtsRemoteInvokerSessionManage.KEY_CLIENTID)!=null)
                {
                    Object clientID=((Hashtable)sessions.get(sessionID)).get(RtsRemoteInvokerSessionManage.KEY_CLIENTID);
                    ((Hashtable)this.clientSessions.get(clientID)).remove (sessionID);
                }
                lastValue=sessions.remove(sessionID);
            }
        }
        logger.debug("remove("+sessionID+") finshed.");
        
        return lastValue;
    }
    
    //检查Session是否超时 callback执行超时的处理,将超时的加入检查目录，然后在不同步时关闭
    public void checkSessionOut()
    {
        if(sessionTimeOut<=0) return;
        
        List<Object> timeOutedSessions=new ArrayList<Object>();
        
        synchronized(sessions)
        {
            // Each removal breaks out of the entry loop and restarts the scan, since continuing
            // the fail-fast Hashtable iterator after sessions.remove would throw
            // ConcurrentModificationException; live sessions therefore get notifyTimedOutRequests
            // once per pass.
            boolean bHaveDirty=true;
            while(bHaveDirty)
            {
                bHaveDirty=false;
                for (Map.Entry<?,?> entry : ((Map<?,?>)sessions).entrySet())
                {
                    Map.Entry<?,?> ee=entry;
                    Hashtable hashtable=(Hashtable)ee.getValue();
                    Long startTime=(Long)hashtable.get(RtsRemoteInvokerSessionManage.KEY_STARTTIME);
                    
                    // A session stays while it has a start time younger than sessionTimeOut: with
                    // a 60000 timeout, a start 10000 ms ago keeps it and checks its requests,
                    // while no KEY_STARTTIME or 60000 ms or more elapsed removes it.
                    if(startTime!=null && (System.currentTimeMillis()-startTime.longValue())<sessionTimeOut.longValue())
                    {
                        try
                        {
                            notifyTimedOutRequests(hashtable);       //通知超时的请求
                            continue;
                        }
                        catch(Exception e)
                        {
                            logger.error("checkRequestTimeout Exception: ["+e.toString()+"]");
                            continue;
                        }
                    }
                    String sessionKey=(String)ee.getKey();
                    logger.info("Session["+sessionKey +"]:超时..需要被删除......");
                    
                    // Removed tables are collected so their release can run after the lock is
                    // dropped.
                    timeOutedSessions.add(sessions.remove(sessionKey));
                    bHaveDirty=true;
                    break;
                }
                
            }
        }
        
        
        //同步外接触超时的sessions,让系统的后续工作,如关闭等不影响系统在检查超时
        for(int i=0;i<timeOutedSessions.size();i++)
        {
            // Only sessions holding a business proxy get release2, and that only logs.
            if((Object)((Hashtable)timeOutedSessions.get(i)).get(RtsRemoteInvokerSessionManage.KEY_BUSINESSPROXY)!=null)
            {
                release2((Object)((Hashtable)timeOutedSessions.get(i)).get(RtsRemoteInvokerSessionManage.KEY_BUSINESSPROXY));
            }
        }
        
    }
    
    
    //通知超时的请求
    private static void notifyTimedOutRequests(Hashtable hashtable)
    {
        if(hashtable==null) return;
        // Scans only the "request_" entries of one session table. It skips entries with no table,
        // no event, or a ttl that toIntFromObject turns into zero or below. It calls setEvent once
        // more than ttl milliseconds have passed since the start time.
        for (Iterator entryItr = hashtable.keySet().iterator();entryItr.hasNext();)
        {
            String key = (String) entryItr.next();
            //if key start with request_,is request item.
            if(key.startsWith("request_") == false) continue;
            Hashtable tRequest = (Hashtable) hashtable.get(key);
            
            if(tRequest == null) continue;
            
            String startTimeObject = (String) tRequest.get(RtsRemoteInvokerSessionManage.KEY_CALL_SEQUENCE_START_TIME);
            String timeToLive=(String)tRequest.get(RtsRemoteInvokerSessionManage.KEY_CALL_SEQUENCE_START_TIME);
            long ttl=NmaCollectorCommonFun.toIntFromObject(timeToLive);
            
            if(ttl<=0) continue;
            
            NmaEvent e=(NmaEvent)tRequest.get(RtsRemoteInvokerSessionManage.KEY_CALL_SEQUENCE_EVENT);
            if(e==null) continue;
            
            long startTime= NmaCollectorCommonFun.toIntFromObject(startTimeObject);
            if((System.currentTimeMillis()-startTime)>ttl)
            {
                e.setEvent();
            }
        }
    }
    
    private static boolean isValidKey(String key)
    {
        // Accepts the six KEY_ constants in any letter case and, case-sensitively, any key
        // starting "request_"; "key_data" and "request_7" pass, while "Request_7", "" and
        // KEY_CALL_SEQUENCE_EVENT fail.
        if (key==null) return false;
        if (key.length()==0) 
        {
            return false;
        }
        else if(key.equalsIgnoreCase(RtsRemoteInvokerSessionManage.KEY_BUSINESSPROXY))
        {
            return true;
        }
        else if(key.equalsIgnoreCase(RtsRemoteInvokerSessionManage.KEY_CALLBACKHANDLER))
        {
            return true;
        }
        else if(key.equalsIgnoreCase(RtsRemoteInvokerSessionManage.KEY_STARTTIME))
        {
            return true;
        }
        else if(key.equalsIgnoreCase(RtsRemoteInvokerSessionManage.KEY_CLIENTID))
        {
            return true;
        }
        else if(key.equalsIgnoreCase(RtsRemoteInvokerSessionManage.KEY_DATA))
        {
            return true;
        }
        else if(key.equalsIgnoreCase(RtsRemoteInvokerSessionManage.KEY_CALLBACKINVOKE_RESULT))
        {
            return true;
        }
        else if(key.startsWith("request_"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Releasing a value only writes a debug log; nothing is closed or freed.
     */
    private void release2(Object r)
    {
        //只记录释放日志
        logger.debug("release("+r+")");
    }
}
