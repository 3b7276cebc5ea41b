/*
 * Carries task configuration between a caller and the MBean service named
 * NmaCollectorInterfaceConfigManage, and fetches task configuration from a remote system. The
 * String-based addTask, delTask and editTask parse an XML task string into a Hashtable, falling
 * back to a generic XML-to-Hashtable conversion when that parse fails. They forward the table to
 * the MBean and turn its reply into a result document: value 1 normally, value 0 when the reply's
 * errorCode is negative. The Hashtable overloads enrich each task through loadConfigForMonitor and
 * return the MBean reply unchanged. getTask pulls configuration over SOAP or XML-RPC, chosen from
 * the connection info, and parses the reply the same way.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.ccatstep.common.RtsGZIP;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.common.soap.NmaWebServiceClient;
import com.lanrolin.nma.collector.common.soap.NmaXMLRPCClient;

import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorSampleConfigManageTask
{
    /**
     * Detail logger under the category "nma.msg.north." plus the simple class name; it receives
     * the full request and reply dumps.
     */
    private NmaLog4jProxy logProxy = null;
    /**
     * Summary logger under "nma.msg.north.main." plus the simple class name; among the shown
     * methods only the Hashtable addTask writes to this field, since getTask declares a local
     * logger of the same name.
     */
    private NmaLog4jProxy mainLogProxy = null;
    
    /**
     * Both logger categories come from getClass().getSimpleName(), so an instance of a subclass
     * logs under the subclass name.
     */
    public NmaCollectorSampleConfigManageTask()
    {
        mainLogProxy = new NmaLog4jProxy("nma.msg.north.main."+this.getClass().getSimpleName());
        logProxy =  new NmaLog4jProxy("nma.msg.north."+this.getClass().getSimpleName());
    }
    
    /**
     * 构建错误信息统一函数当返回错误信息时，必须以格式返回
     *
     * @return 错误信息XML的开头部分
     */
    private static String errorResultPrefix()
    {
        // Opens an error document: declaration, a result element of type error, value 0, and an
        // error element left open. Callers must append a body and then errorResultSuffix to get
        // well-formed XML.
        StringBuffer sbXML = new StringBuffer();
        sbXML.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        sbXML.append("<result version=\"1.0\" type=\"error\">\r\n");
        sbXML.append("<value>0</value>"); 
        sbXML.append("<error>");
        return sbXML.toString();
    }
    /**
     * Closes the error and result elements left open by errorResultPrefix; it is only meaningful
     * paired with that prefix.
     */
    private static String errorResultSuffix()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("</error>\r\n");
        sb.append("</result>");        
        
        return sb.toString();
    }
    
    /**
     * Each key becomes an element name, escaped with XMLCharTransfer(key, true), and its value's
     * toString becomes the escaped content, placed inside the error element. For example,
     * {errorCode="0"} gives <error><errorCode>0</errorCode></error> with value 1. Keys must be
     * Strings or the cast throws. Element order follows the Hashtable's key iteration, not
     * insertion order.
     */
    private static String buildSuccessResult(Hashtable h)
    {
        StringBuffer sbXML = new StringBuffer();
        sbXML.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        sbXML.append("<result version=\"1.0\" type=\"nomal\">\r\n");
        sbXML.append("<value>1</value>"); 
        sbXML.append("<error>");
        for (Iterator iterator = h.keySet().iterator(); iterator.hasNext(); )
        {
            String strKey = (String) iterator.next();
            sbXML.append("<" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");            
            sbXML.append(NmaCollectorCommonFun.XMLCharTransfer(h.get(strKey)
                .toString()));
            sbXML.append("</" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");
        }   
        sbXML.append("</error>\r\n");
        sbXML.append("</result>");

        return sbXML.toString();
    }
    /**
     * The entry stored under errorType is appended as is, with no XMLCharTransfer, so it must
     * already be valid element content. A missing entry appends the text "null", because
     * StringBuffer.append(Object) writes null that way.
     */
    private String buildErrorResult(String errorType,Hashtable paramTable)
    {
        StringBuffer sbXML = new StringBuffer();
        sbXML.append(errorResultPrefix());
        sbXML.append(paramTable.get(errorType));
        sbXML.append(errorResultSuffix());
        return sbXML.toString();
    }
    /**
     * 添加任务
     *
     * @param conf XML格式的任务信息
     * @param cInfo  采集器信息
     * @return 返回标准XML格式
     *
     */
    public String addTask(String conf, Hashtable cInfo)
    {
        // The outer catch covers failures outside the inner blocks, such as in the fallback parse
        // or the MBean call. Those come back as plain "addTask Exception:" text rather than an XML
        // document, so callers cannot assume an XML result.
        try
        {
            logProxy.debug("addTask begin ......");
            Hashtable h = null;
            try
            {
                NmaCollectorAdapterInputParse aParseStr = new NmaCollectorAdapterInputParse();
                // The operation name "addTask" is passed to the parser. A non-empty "error" entry
                // in its result returns an error document at once, before the MBean is contacted.
                h = aParseStr.taskXmlStrToHashtable(conf, cInfo, "addTask");    
                if(h.get("error") != null && h.get("error") != "")
                {
                    return buildErrorResult("error", h);
                }
            }
            catch (Exception e)
            {
                // Parse exceptions are only logged. If the parser returned null, h.get throws
                // inside this try, so both cases leave h null and reach the fallback below.
                logProxy.debug("addTask Exception:" + e.toString());
            }
            if(h == null)
            {
                // The fallback converts the raw XML generically with an empty second argument, so
                // the MBean still receives a table even when the task parser rejected the input.
                h = NmaCollectorCommonFun.toHashTableFromXmlString(conf, "");
            }
            logProxy.debug("addTask taskXmlStrToHashtable result: \r\n"+NmaCollectorCommonFun.toXmlFromMap(h, null));
            
            // A new proxy is built for every call; the ObjectName string must match the name under
            // which the MBean is registered.
            NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
            Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("addTask", h);
            logProxy.debug("addTask return : " + retHashtable);

            StringBuffer sbErrXML = new StringBuffer();
            try
            {
                // A null reply is treated as an empty table, so the code stays 0 and the caller
                // gets a value 1 document with an empty error element.
                if(retHashtable == null){
                	retHashtable = new Hashtable();
                }
                // errorCode, when present, must be a String holding an integer. A non-String or
                // non-numeric value throws, is caught below, and the caller receives only the
                // exception text. Examples: "-3" gives code -3 and the error branch; "0", "5" or
                // an absent key give the success branch.
                int code = 0;
                if(retHashtable.get("errorCode")!= null)
                {
                    code = Integer.parseInt((String) retHashtable.get("errorCode"));
                }
                // Only negative codes reach this branch. Every reply entry, including errorCode
                // itself, is written as an escaped element. For example, {errorCode="-1", msg="x"}
                // gives <error><errorCode>-1</errorCode><msg>x</msg></error> under value 0.
                if (code < 0)
                {
                    String strKey = "";
                    String strErrMessage = "";
                    Iterator iterator = retHashtable.keySet().iterator();                     
                    
                    sbErrXML.append(errorResultPrefix());
                    while (iterator.hasNext())
                    {
                        strKey = (String) iterator.next();
                        sbErrXML.append("<" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");
                        strErrMessage = retHashtable.get(strKey).toString();
                        sbErrXML.append(NmaCollectorCommonFun.XMLCharTransfer(strErrMessage));
                        sbErrXML.append("</" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");
                    }
                    sbErrXML.append(errorResultSuffix());
                    logProxy.debug("addTask return error Info : " + sbErrXML.toString());                    
                    return sbErrXML.toString();
                }
                // Zero or positive codes render the same reply entries through buildSuccessResult,
                // with value 1.
                String strReturn = buildSuccessResult(retHashtable);
                logProxy.debug("addTask xmlResult = " + strReturn);
                return strReturn;
            }
            catch (Exception e)
            {
                logProxy.debug("addTask Exception:" + e.toString());
                // This returns the exception's toString, not a result document.
                return e.toString();
            }
        }
        catch (Exception e)
        {
            logProxy.debug("addTask Exception:" + e.toString());
            return "addTask Exception:" + e.toString();
        }
    }
    
    /**
     * 删除任务
     *
     * @param conf XML格式的任务信息
     * @param cInfo  采集器信息
     * @return 返回标准XML格式
     *
     */
    public String delTask(String conf, Hashtable cInfo)
    {
        // Follows addTask's steps with three differences: parse exceptions are swallowed without
        // logging, the error document is not logged, and there is no outer catch. Failures in the
        // fallback parse or the MBean call therefore propagate to the caller.
        logProxy.debug("delTask begin .....");

        Hashtable h = null;
        try
        {
            NmaCollectorAdapterInputParse aParseStr = new NmaCollectorAdapterInputParse();
            h = aParseStr.taskXmlStrToHashtable(conf, cInfo, "delTask");    
            if(h.get("error") != null && h.get("error") != "")
            {
                return buildErrorResult("error", h);
            }
        }
        catch (Exception e)
        {
        }
        // Reached when the parser threw, including a null parse result that threw at h.get; the
        // generic conversion of conf is used instead.
        if(h == null)
        {
            h = NmaCollectorCommonFun.toHashTableFromXmlString(conf, "");
        }
        logProxy.debug("delTask taskXmlStrToHashtable result: \r\n"+NmaCollectorCommonFun.toXmlFromMap(h, null));

        NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
        Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("delTask", h);

        StringBuffer sbErrXML = new StringBuffer();
        try
        {
            if(retHashtable == null){
                retHashtable = new Hashtable();
            }
            int code = 0;
            if(retHashtable.get("errorCode") != null)
            {
                // Same errorCode rule as addTask: a non-integer String is caught below and only
                // its exception text is returned.
                code = Integer.parseInt((String) retHashtable.get("errorCode"));
            }
            if (code < 0)
            {
                sbErrXML.append(errorResultPrefix());
                String strKey = "";
                String strErrMessage = "";
                Iterator iterator = retHashtable.keySet().iterator();
                                    
                while (iterator.hasNext())
                {
                    strKey = (String) iterator.next();
                    sbErrXML.append("<" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");
                    strErrMessage = retHashtable.get(strKey).toString();
                    sbErrXML.append(NmaCollectorCommonFun.XMLCharTransfer(strErrMessage));
                    sbErrXML.append("</" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");
                }
                sbErrXML.append(errorResultSuffix());
                return sbErrXML.toString();
            }
            String strReturn = buildSuccessResult(retHashtable);
            logProxy.debug("delTask xmlResult = " + strReturn);
            return strReturn;
        }
        catch (Exception e)
        {
            logProxy.debug("delTask Exception:" + e.toString());
            return e.toString();
        }
    }
    
    /**
     * 编辑任务
     *
     * @param conf XML格式的任务信息
     * @param cInfo  采集器信息
     * @return 返回标准XML格式
     *
     */
    public String editTask(String conf, Hashtable cInfo)
    {
        // Same flow as the String addTask, but without the outer catch. An exception from the
        // fallback conversion or from the MBean call leaves this method instead of becoming a text
        // result.
        logProxy.debug("editTask begin ......");
        Hashtable h = null;
        try
        {
            NmaCollectorAdapterInputParse aParseStr = new NmaCollectorAdapterInputParse();
            h = aParseStr.taskXmlStrToHashtable(conf, cInfo, "editTask");
            // An "error" entry from the parser returns an error document before any MBean call.
            if(h.get("error") != null && h.get("error") != "")
            {
                return buildErrorResult("error", h);
            }
        }
        catch (Exception e)
        {
            logProxy.debug("editTask Exception:" + e.toString());
        }
        if(h == null)
        {
            h = NmaCollectorCommonFun.toHashTableFromXmlString(conf, "");
        }
        logProxy.debug("editTask taskXmlStrToHashtable result: \r\n"+NmaCollectorCommonFun.toXmlFromMap(h, null));

        NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
        Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("editTask", h);
        logProxy.debug("editTask return : " + retHashtable);
        StringBuffer sbErrXML = new StringBuffer();
        try
        {
            if(retHashtable == null){
                retHashtable = new Hashtable();
            }
            int code = 0;
            if(retHashtable.get("errorCode") != null)
            {
                code = Integer.parseInt((String) retHashtable.get("errorCode"));
            }
            if (code < 0)
            {
                String strKey = "";
                String strErrMessage = "";
                Iterator iterator = retHashtable.keySet().iterator();                                       
                sbErrXML.append(errorResultPrefix());
                while (iterator.hasNext())
                {
                    strKey = (String) iterator.next();
                    sbErrXML.append("<" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");
                    strErrMessage = retHashtable.get(strKey).toString();
                    sbErrXML.append(NmaCollectorCommonFun.XMLCharTransfer(strErrMessage));
                    sbErrXML.append("</" + NmaCollectorCommonFun.XMLCharTransfer(strKey,true) + ">");
                }
                sbErrXML.append(errorResultSuffix());
                return sbErrXML.toString();
            }
            String strReturn = buildSuccessResult(retHashtable);
            logProxy.debug("editTask xmlResult = " + strReturn);
            return strReturn;
        }
        catch (Exception e)
        {
            logProxy.debug("editTask Exception: " + e.toString());
            return e.toString();
        }
    }
    
    /**
     * Skips the task parser entirely: conf goes through the generic XML conversion straight to the
     * MBean. The reply comes back as the string produced by toStringFromHashTable, not as a value
     * 0/1 result document.
     */
    public String reLoadTaskNotification(String conf)
    {
        logProxy.debug("reloadTaskNotification begin .....");
        NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
        Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("reLoadTaskNotification", NmaCollectorCommonFun.toHashTableFromXmlString(conf, "")); 
        String result = NmaCollectorCommonFun.toStringFromHashTable(retHashtable);
        logProxy.debug("reLoadTaskNotification xmlResult="+result);
        return result;
    }
    
    /**
     * 启动服务函数
     */
    public void startService()
    {
        // Only writes a log line; no state is initialised, so calling it is not a precondition for
        // the other methods.
        logProxy.info("NmaCollectorSampleConfigManageSouthAdapter startService  begin .....");
    }
    
    /**
     * 停止服务
     */
    public void stopService()
    {
        logProxy.info("NmaCollectorSampleConfigManageSouthAdapter stopService  finshed.");
    }
    
    /**
     * 从北向系统获取任务信息 注意：返回的字符串是XML格式，如信息错误，返回错误XML格式，具体格式参见标准文档
     *
     * @param cInfo 采集器信息
     * @param cConnectInfo 采集器连接信息
     * @return 如果成功返回Hashtable中返回标准XML格式信息
     */
    @SuppressWarnings("unchecked")
    public Hashtable getTask(Hashtable cInfo, Hashtable cConnectInfo, Hashtable hLoadInfo)
    {
        // These locals shadow the fields with loggers of the same categories, so every log call in
        // getTask uses the locals.
        NmaLog4jProxy mainLogProxy =  new NmaLog4jProxy("nma.msg.north.main."+this.getClass().getSimpleName());
        NmaLog4jProxy logProxy =  new NmaLog4jProxy("nma.msg.north."+this.getClass().getSimpleName());

        String sUID = "";
        try
        {
            // A null cInfo or a non-String collector_Id throws here and is ignored, leaving sUID
            // as "". An absent key sets sUID to null, which later appears as "null" in the logs
            // and in the XML-RPC request.
            sUID = (String) cInfo.get("collector_Id");
        }
        catch (Exception e1)
        {
        }
        logProxy.debug("getTask(["+cInfo+"],["+cConnectInfo+"] getTask begin .....");
        mainLogProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask begin .....");

        String sURL = "";
        String sProtocol = "xmlrpc";

        // URL and PROTOCOL are read only from non-empty connection info. Missing keys yield null
        // and are replaced with defaults further down.
        if ((cConnectInfo != null) && (cConnectInfo.size() != 0))
        {
            try
            {
                sURL = (String) cConnectInfo.get("URL");
            }
            catch (Exception e)
            {
            }
            try
            {
                sProtocol = (String) cConnectInfo.get("PROTOCOL");
            }
            catch (Exception e)
            {
                sProtocol = "xmlrpc";
            }
        }

        // A null or empty protocol falls back to xmlrpc. Any value other than soap or xmlrpc
        // (case-insensitive) matches neither branch, so result stays "" and the fallback parse
        // works on an empty string.
        if ((sProtocol == null) || (sProtocol.equals("")))
        {
            sProtocol = "xmlrpc";
        }
        logProxy.debug("getTask: strProtocol = "+sProtocol);
        
        String result = "";
        if (sProtocol != null && sProtocol.equalsIgnoreCase("soap"))
        {
            // A null or empty URL is replaced with the local default endpoint for that protocol.
            if ((sURL == null) || (sURL.equals("")))
            {
                // default web service address
                sURL = "http://127.0.0.1:8080/simulateBizSystem/services/BizSimulation";
            }
            
            NmaWebServiceClient wsclient = new NmaWebServiceClient(sURL, "", "");
            String strTask = "";
            
            // The collector info is serialised with toXmlFromMap and sent as the single string
            // argument of the remote getTask. A null or empty cInfo sends a fixed placeholder text
            // instead.
            if (cInfo != null && cInfo.size() >0)
            {
                strTask = NmaCollectorCommonFun.toXmlFromMap(cInfo, "");
            }
            else
            {
                strTask = "The task recieved here is null!!!!!!!";
            }
            result = wsclient.callFunFor1StringParam("getTask", strTask);
        }
        
        if (sProtocol != null && sProtocol.equalsIgnoreCase("xmlrpc"))
        {
            if ((sURL == null) || (sURL.equals("")))
            {
                // default xmlrpc address
                sURL = "http://127.0.0.1:6080/RPC2";
            }

            NmaXMLRPCClient xmlrpcClient = new NmaXMLRPCClient(sURL);

            // The request names the type getPerfJob and inserts sUID into COLLECTORID without
            // escaping, so an id containing markup characters changes the document.
            String strParam = new String(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><TYPE>getPerfJob</TYPE><COLLECTORID>"
                +sUID+"</COLLECTORID></root>");
            // Three call parameters are passed in order: the command name, the integer 1 and the
            // request XML.
            Object[] pa = {new String("nm.it.cmd"),new Integer(1), strParam};

            String sResult = null;
            try
            {
                // A non-String reply or a transport failure is caught and logged. sResult stays
                // null, so result stays "".
                sResult = (String) xmlrpcClient.Execute(pa);
            } catch (Exception ex)
            {
                mainLogProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask xmlrpcClient.Execute(params) Exception:"+ex.toString());
                logProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask xmlrpcClient.Execute(params) Exception:"+ex.toString());
            }
            if(sResult != null)
            {
                // The XML-RPC reply is decoded with RtsGZIP before any parsing; the SOAP branch
                // uses its reply as returned.
                result = RtsGZIP.decode(sResult);
            }
            else
            {
                mainLogProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask xmlrpcClient.Execute(params) return null !!");
            }
        }
        
        logProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask return Task Config :\r\n "+result);
        if ((result != null) && (!result.equals("")))
        {
            // The summary log shows only the first 30 characters when the reply is at least 30
            // long. For example, a 120-character reply logs characters 0 to 29 there, while the
            // detail log gets the whole text.
            if(result.length() >= 30)
            {
                String spart = result.substring(0, 30);
                mainLogProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask returned ["+spart+" ......] !!");
                logProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask return Task Config :["+result+"]");
            }
            else
            {
                mainLogProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask returned ["+result+"] !!");
            }
        }
        else
        {
            mainLogProxy.debug("getTask: COLLECTOR ["+sUID+"] getTask returned null !!");
        }
        
        Hashtable h = null;
        try
        {
            NmaCollectorAdapterInputParse aParseStr = new NmaCollectorAdapterInputParse();
            // The parse uses hLoadInfo and the operation name "getTask". Unlike the String task
            // methods, no "error" entry is checked here. Exceptions are printed to standard error
            // and lead to the fallback below.
            h = aParseStr.taskXmlStrToHashtable(result, hLoadInfo, "getTask");            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if(h == null)
        {
            // For an empty result this is the generic conversion of "", so the caller receives
            // whatever that conversion produces for empty input.
            h = NmaCollectorCommonFun.toHashTableFromXmlString(result, "");
        }
        return h;
    }
    
    /**
     * Forwards the table to the MBean unchanged. The string conversion serves only the log line;
     * the raw reply Hashtable is returned.
     */
    public Hashtable reLoadTaskNotification(Hashtable task)
    {
        logProxy.debug("reloadTaskNotification begin .....");
        NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
        Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("reLoadTaskNotification", task);
        String result = NmaCollectorCommonFun.toStringFromHashTable(retHashtable);
        logProxy.debug("reLoadTaskNotification xmlResult="+result);
        return retHashtable;
    }
    
    /**
     * hTask maps String task ids to per-task Hashtables; other key or value types fail the casts.
     * The caller's map is modified in place. put on a key that already exists is not a structural
     * change to a Hashtable, so the keySet iterator stays valid during the loop.
     */
    public Hashtable addTask(Hashtable hTask, Hashtable configHashtable)
    {
        mainLogProxy.info("addTask begin ......");
        Iterator it = hTask.keySet().iterator();
        String strTID = "";
        NmaCollectorAdapterInputParse ins = new NmaCollectorAdapterInputParse();
        while(it.hasNext())
        {
            strTID = (String) it.next();
            Hashtable htask = (Hashtable) hTask.get(strTID);
            // Each task is enriched with configHashtable through loadConfigForMonitor before the
            // whole map is handed to the MBean in one call.
            htask = ins.loadConfigForMonitor(strTID,htask, configHashtable, "");
            hTask.put(strTID,htask);
        }
        NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
        // The whole enriched map goes to the MBean in one call. Its reply is returned as is,
        // possibly null, with no errorCode handling.
        Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("addTask", hTask);
        logProxy.debug("addTask return : " + retHashtable);
        return retHashtable;
    }
    
    /**
     * Same in-place enrichment and single MBean call as the Hashtable addTask, but it logs to the
     * detail logger and invokes the MBean's editTask.
     */
    public Hashtable editTask(Hashtable hTask, Hashtable configHashtable)
    {
        logProxy.debug("editTask begin ......");
        Iterator it = hTask.keySet().iterator();
        String strTID = "";
        NmaCollectorAdapterInputParse ins = new NmaCollectorAdapterInputParse();
        while(it.hasNext())
        {
            strTID = (String) it.next();
            Hashtable htask = (Hashtable) hTask.get(strTID);
            htask = ins.loadConfigForMonitor(strTID,htask, configHashtable, "");
            hTask.put(strTID,htask);
        }
        NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
        Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("editTask", hTask);
        logProxy.debug("editTask return : " + retHashtable);
        return retHashtable;
    }
    
    /**
     * Tasks to delete are also enriched through loadConfigForMonitor with configHashtable before
     * the map is sent to the MBean's delTask. The reply is returned unchanged.
     */
    public Hashtable delTask(Hashtable hTask, Hashtable configHashtable)
    {
        logProxy.debug("delTask begin ......");
        Iterator it = hTask.keySet().iterator();
        String strTID = "";
        NmaCollectorAdapterInputParse ins = new NmaCollectorAdapterInputParse();
        while(it.hasNext())
        {
            strTID = (String) it.next();
            Hashtable htask = (Hashtable) hTask.get(strTID);
            htask = ins.loadConfigForMonitor(strTID,htask, configHashtable, "");
            hTask.put(strTID,htask);
        }
        NmaMBeanProxy mproxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorInterfaceConfigManage", "", "", "");
        Hashtable retHashtable = (Hashtable)mproxy.callOnlyHashtable("delTask", hTask);
        logProxy.debug("delTask return : " + retHashtable);
        return retHashtable;
    }
}
