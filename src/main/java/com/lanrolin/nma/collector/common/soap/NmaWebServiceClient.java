/*
 * SOAP client built on Axis that calls remote operations with a WS-Security UsernameToken header.
 * A constructor or initiate stores the credentials, creates a Service, and then setupCall builds a
 * single Call tied to the endpoint, carrying the username, the password, the security header and
 * an optional timeout. Every callFun* method and CallFunction reuse that one Call: each clears the
 * old parameters, sets the operation name in the "WebService" namespace, registers typed IN
 * parameters and invokes. Failures come back as XML-wrapped error text (or a return code of 1)
 * rather than as exceptions. The no-argument constructor leaves call null, so initiate must run
 * before any call method.
 */
package com.lanrolin.nma.collector.common.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.soap.MessageFactoryImpl;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.wix.wsCaller.DynamicInvoker;

/*
 * 说明: 基于AXIS的Web服务客户端
 */

public class NmaWebServiceClient {

    /**
     * Set only by setupCall, and only when the given address is non-empty and is not the literal
     * text "null"; otherwise the earlier value, first null, stays in place.
     */
    protected String webService_address;// 访问路径

    private String username = ""; // 用户名

    private String password = ""; // 密码

    /**
     * Replaced with a new Service on every constructor or initiate call, just before setupCall
     * uses it.
     */
    private Service service = null; // 应用的SOAP服务端对象

    /**
     * The Call shared by all invoke methods. It is replaced only when setupCall reaches
     * createCall, so an early failure in setupCall leaves the previous Call, or null, in place.
     */
    private Call call = null; // 一个调用的远程方法过程对象

    /**
     * Only a positive value is applied to the Call; 0, the default, leaves the Axis timeout as it
     * is.
     */
    private int timeout = 0; // 超时设置

    /**
     * CallFunction takes the DynamicInvoker path only when serviceName and portName are both
     * non-empty.
     */
    private String serviceName; // 服务名称

    private String portName; // 端口名称

    /**
     * 类的构造函数
     * 
     * @param webServiceAdd
     *            服务端的WEB服务地址
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     */

    public NmaWebServiceClient(String webServiceAdd, String userName, String passWord) {

        // Credentials must be stored before setupCall, which writes them into the security header
        // and into the Call.
        setCredentials(userName, passWord);
        service = new Service();
        setupCall(webServiceAdd);
    }

    /**
     * 类的构造函数
     * 
     * @param webServiceAdd
     *            服务端的WEB服务地址
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     */

    public NmaWebServiceClient(String webServiceAdd, String userName, String passWord, String serviceName, String portName) {

        setCredentials(userName, passWord);
        // The service and port names are stored here and later select the WSDL-driven path in
        // CallFunction.
        this.serviceName = serviceName;
        this.portName = portName;
        service = new Service();
        setupCall(webServiceAdd);
    }

    /**
     * 类的构造函数
     * 
     * @param webServiceAdd
     *            服务端的WEB服务地址
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     * @param timeout
     *            连接超时
     */

    public NmaWebServiceClient(String webServiceAdd, String userName, String passWord, int timeout) {

        // The timeout is assigned first because setupCall reads it when it configures the Call.
        this.timeout = timeout;
        setCredentials(userName, passWord);
        service = new Service();
        setupCall(webServiceAdd);
    }

    /**
     * 类的构造函数 无参数
     */
    public NmaWebServiceClient() {

    }

    /**
     * 初始化
     * 
     * @param webServiceAdd
     *            服务端的WEB服务地址
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     */

    public int initiate(String webServiceAdd, String userName, String passWord) {

        // This form keeps serviceName and portName from any earlier five-argument setup. It
        // returns 0 even when setupCall failed, so a 0 does not prove that call is usable.
        setCredentials(userName, passWord);
        service = new Service();
        setupCall(webServiceAdd);

        return 0;
    }

    /**
     * 初始化
     * 
     * @param webServiceAdd
     *            服务端的WEB服务地址
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     */

    public int initiate(String webServiceAdd, String userName, String passWord, String serviceName, String portName) {

        setCredentials(userName, passWord);
        this.serviceName = serviceName;
        this.portName = portName;
        service = new Service();
        // Rebuilds the Service and the Call, discarding any Call set up earlier.
        setupCall(webServiceAdd);

        return 0;
    }

    /**
     * 初始化
     * 
     * @param webServiceAdd
     *            服务端的WEB服务地址
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     * @param timeout
     *            连接超时
     */

    public int initiate(String webServiceAdd, String userName, String passWord, int timeout) {

        // The timeout must be set before setupCall, which reads it.
        this.timeout = timeout;
        setCredentials(userName, passWord);
        service = new Service();
        setupCall(webServiceAdd);

        return 0;
    }

    /**
     * 设置用户证书
     */
    private void setCredentials(String userName, String passWord) {

        // If either value is null, both are replaced by fixed placeholder credentials. Empty
        // strings are kept as they are.
        if ((userName == null) || (passWord == null)) {
            this.username = "anonymity";
            this.password = "credentials";
            return;
        }
        this.username = userName;
        this.password = passWord;
    }

    /**
     * 配置一个调用
     * 
     * @return none
     */
    private void setupCall(String webServiceAdd) {

        // An empty or "null" address keeps the earlier endpoint. On a first setup with no address,
        // new URL(null) later fails and the catch returns, leaving call null.
        if (webServiceAdd != null) {
            if (!webServiceAdd.equals("") && !webServiceAdd.equals("null")) {
                this.webService_address = webServiceAdd;
            }
        }
        // The envelope is written out as text and then parsed into a SOAPMessage only to get a
        // ready-made wsse:Security header element; the padding spaces are just whitespace inside
        // the tags.
        String STR_ENV = "";
        STR_ENV += "<SOAP-ENV:Envelope                                                                           \r\n";
        STR_ENV += "  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"                               \r\n";
        STR_ENV += "  xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\"                                    \r\n";
        STR_ENV += "  xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\">                                            \r\n";
        STR_ENV += "\t<SOAP-ENV:Header>                                                                         \r\n";
        STR_ENV += "\t\t<wsse:Security\txmlns:wsse=\"http://schemas.xmlsoap.org/ws/2003/06/secext\">          \r\n";
        STR_ENV += "\t\t\t<wsse:UsernameToken xmlns:wsu=\"http://schemas.xmlsoap.org/ws/2003/06/utility\"   \r\n";
        STR_ENV += "\t\t\t\t\t\t\t\twsu:Id=\"usernametoken_1333053009993038516\">                 \r\n";
        // Per-character escaping (true) is used here instead of CDATA, so "<" or "&" in a
        // credential arrive as entities inside the element text.
        STR_ENV += "\t\t\t\t<wsse:Username>" + NmaSoapCommonFun.XMLCharTransfer(this.username, true)
                + "</wsse:Username>                               \r\n";
        STR_ENV += "\t\t\t\t<wsse:Password>" + NmaSoapCommonFun.XMLCharTransfer(this.password, true)
                + "</wsse:Password>                               \r\n";
        STR_ENV += "\t\t\t</wsse:UsernameToken>                                                             \r\n";
        STR_ENV += "\t\t</wsse:Security>                                                                      \r\n";
        STR_ENV += "\t</SOAP-ENV:Header>                                                                        \r\n";
        STR_ENV += "</SOAP-ENV:Envelope>";
        MimeHeaders mimeHeaders = new MimeHeaders();
        // The credentials are also set as MIME headers of this in-memory message, which is parsed
        // only to extract its header element.
        mimeHeaders.setHeader("Username", this.username);
        mimeHeaders.setHeader("Password", this.password);
        SOAPMessage soapMessage = null;
        try {
            soapMessage = new MessageFactoryImpl()
                    .createMessage(mimeHeaders, new ByteArrayInputStream(STR_ENV.getBytes()));
        } catch (IOException e1) {
            e1.printStackTrace();
            // Every failure path in this method prints the error and returns early, leaving call
            // as it was before.
            return;
        } catch (SOAPException e1) {

            e1.printStackTrace();
            return;
        } catch (Exception e1) {

            e1.printStackTrace();
            return;

        }

        SOAPHeaderElement secureHeader = null;
        try {
            // The first child of the Header is the wsse:Security element. The cast to the Axis
            // SOAPHeaderElement works because the message came from the Axis MessageFactoryImpl.
            secureHeader = (SOAPHeaderElement) soapMessage.getSOAPPart().getEnvelope().getHeader()
                    .getChildElements().next();

        } catch (javax.xml.soap.SOAPException e1) {
            e1.printStackTrace();
            return;
        } catch (Exception e1) {

            e1.printStackTrace();
            return;
        }

        try {
            call = (Call) service.createCall();
            // webService_address must be a valid URL here, or MalformedURLException ends the setup
            // and the new Call is not fully configured.
            call.setTargetEndpointAddress(new java.net.URL(webService_address));
            call.setUsername(this.username);
            call.setPassword(this.password);
            call.addHeader(secureHeader);
            // The timeout is applied only when it is positive, so 0 keeps the default.
            if (this.timeout > 0) {
                call.setTimeout(new Integer(this.timeout));
            }
        } catch (ServiceException e2) {
            e2.printStackTrace();
            return;
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            return;
        } catch (Exception e2) {

            e2.printStackTrace();
            return;
        }

    }

    /**
     * 调用WEB接口一个参数返回字符串
     * 
     * @param strProfileOperation
     *            接口函数名
     * @param strProfileInputXml
     *            输入参数
     * @return 返回的字符串
     */
    public String callFunFor1StringParam(String strProfileOperation, String strProfileInputXml) {

        // 删除全部参数
        call.removeAllParameters();
        // 功能-名称
        call.setOperationName(new QName("WebService", strProfileOperation));
        // 功能-参数
        call.addParameter("inputXml", XMLType.SOAP_STRING, ParameterMode.IN);
        // 返回值类型
        call.setReturnType(XMLType.SOAP_STRING);
        // The arguments are positional and must match the order of the addParameter calls above;
        // the reply is cast to String.
        try {
            // 调用WEB接口
            String strReturn = (String) call.invoke(new Object[] { strProfileInputXml });
            return strReturn;
        } catch (RemoteException err) {// 远程方法异常
            err.printStackTrace();
            return "<WebServiceClientRemoteException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientRemoteException>";
        } catch (Exception err) {// 可能是网址错误,或堆栈溢出
            err.printStackTrace();
            return "<WebServiceClientException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientException>";
        }
    }

    /**
     * 调用WEB接口两个参数返回字符串
     * 
     * @param strProfileOperation
     *            接口函数名
     * @param strProfileStrPa1
     *            输入参数1
     * @param strProfileStrPa2
     *            输入参数2
     * @return 返回的字符串
     */
    public String callFunFor2StringParam(String strProfileOperation, String strProfileStrPa1,
            String strProfileStrPa2) {

        // 删除全部参数
        call.removeAllParameters();
        // 功能-名称
        call.setOperationName(new QName("WebService", strProfileOperation));
        // 功能-参数
        call.addParameter("strPa1", XMLType.SOAP_STRING, ParameterMode.IN);
        // "strPa1" and "strPa2" become the element names on the wire, so they must match the names
        // the server expects.
        call.addParameter("strPa2", XMLType.SOAP_STRING, ParameterMode.IN);
        // 返回值类型
        call.setReturnType(XMLType.SOAP_STRING);
        try {
            // 调用WEB接口
            String strReturn = (String) call.invoke(new Object[] { strProfileStrPa1,
                    strProfileStrPa2 });
            return strReturn;
        } catch (RemoteException err) {// 远程方法异常
            err.printStackTrace();
            return "<WebServiceClientRemoteException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientRemoteException>";
        } catch (Exception err) {// 可能是网址错误,或堆栈溢出
            err.printStackTrace();
            return "<WebServiceClientException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientException>";
        }
    }

    /**
     * 调用WEB接口一个参数返回字符串
     * 
     * @param strProfileOperation
     *            接口函数名
     * @param iProfileIpa1
     *            输入参数
     * @return 返回的字符串
     */
    public String callFunFor1IntParam(String strProfileOperation, int iProfileIpa1) {

        // 删除全部参数
        call.removeAllParameters();
        // 功能-名称
        call.setOperationName(new QName("WebService", strProfileOperation));
        // 功能-参数
        call.addParameter("iPa", XMLType.SOAP_INT, ParameterMode.IN);
        // 返回值类型
        call.setReturnType(XMLType.SOAP_STRING);
        // The int is boxed so that it can be sent as SOAP_INT.
        try {
            // 调用WEB接口
            String strReturn = (String) call.invoke(new Object[] { new Integer(iProfileIpa1) });
            return strReturn;
        } catch (RemoteException err) {// 远程方法异常
            err.printStackTrace();
            return "<WebServiceClientRemoteException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientRemoteException>";
        } catch (Exception err) {// 可能是网址错误,或堆栈溢出
            err.printStackTrace();
            return "<WebServiceClientException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientException>";
        }
    }

    /**
     * 调用WEB接口1个STRING和2个INT参数返回字符串
     * 
     * @param strProfileOperation
     *            接口函数名
     * @param strProfileStrPa1
     *            输入参数
     * @param iProfileIpa1
     *            输入参数
     * @param iProfileIpa2
     *            输入参数
     * @return 返回的字符串
     */
    public String callFunFor1String2IntParam(String strProfileOperation, String strProfileStrPa1,
            int iProfileIpa1, int iProfileIpa2) {

        // 删除全部参数
        call.removeAllParameters();
        // 功能-名称
        call.setOperationName(new QName("WebService", strProfileOperation));
        // 功能-参数
        call.addParameter("strPa1", XMLType.SOAP_STRING, ParameterMode.IN);
        // Both int parameters are sent as SOAP_INT after the string, and the order here sets the
        // argument order in invoke.
        call.addParameter("iPa1", XMLType.SOAP_INT, ParameterMode.IN);
        call.addParameter("iPa2", XMLType.SOAP_INT, ParameterMode.IN);
        // 返回值类型
        call.setReturnType(XMLType.SOAP_STRING);
        try {
            // 调用WEB接口

            String strReturn = (String) call.invoke(new Object[] { strProfileStrPa1,
                    new Integer(iProfileIpa1), new Integer(iProfileIpa2) });
            return strReturn;
        } catch (RemoteException err) {// 远程方法异常
            err.printStackTrace();
            return "<WebServiceClientRemoteException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientRemoteException>";
        } catch (Exception err) {// 可能是网址错误,或堆栈溢出
            err.printStackTrace();
            return "<WebServiceClientException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientException>";
        }
    }

    /**
     * 调用WEB接口2个STRING和2个INT参数返回字符串
     * 
     * @param strProfileOperation
     *            接口函数名
     * @param strProfileStrPa1
     *            输入参数
     * @param strProfileStrPa2
     *            输入参数
     * @param iProfileIpa1
     *            输入参数
     * @param iProfileIpa2
     *            输入参数
     * @return 返回的字符串
     */
    public String callFunFor2String2IntParam(String strProfileOperation, String strProfileStrPa1,
            String strProfileStrPa2, int iProfileIpa1, int iProfileIpa2) {

        // 删除全部参数
        call.removeAllParameters();
        // 功能-名称
        call.setOperationName(new QName("WebService", strProfileOperation));
        // 功能-参数
        call.addParameter("strPa1", XMLType.SOAP_STRING, ParameterMode.IN);
        call.addParameter("strPa2", XMLType.SOAP_STRING, ParameterMode.IN);
        // The order of the four parameters, two strings and then two ints, must match the array
        // passed to invoke below.
        call.addParameter("iPa1", XMLType.SOAP_INT, ParameterMode.IN);
        call.addParameter("iPa2", XMLType.SOAP_INT, ParameterMode.IN);
        // 返回值类型
        call.setReturnType(XMLType.SOAP_STRING);
        try {
            // 调用WEB接口

            String strReturn = (String) call.invoke(new Object[] { strProfileStrPa1,
                    strProfileStrPa2, new Integer(iProfileIpa1), new Integer(iProfileIpa2) });
            return strReturn;
        } catch (RemoteException err) {// 远程方法异常
            err.printStackTrace();
            return "<WebServiceClientRemoteException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientRemoteException>";
        } catch (Exception err) {// 可能是网址错误,或堆栈溢出
            err.printStackTrace();
            return "<WebServiceClientException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                    + "</WebServiceClientException>";
        }
    }

    /**
     * 调用一个WEB接口
     * 
     * @param funName
     *            接口函数名
     * @param parameters
     *            输入参数数组
     * @param rslt
     *            返回缓存
     * @return 0：成功，1失败
     */
    public int CallFunction(String funName, List parameters, StringBuffer rslt) {
        // 删除全部参数
        call.removeAllParameters();
        // When no parameter list is given, an empty argument array is invoked.
        Object[] p = new Object[] {};
        // 功能-名称
        call.setOperationName(new QName("WebService", funName));
        // 功能-参数

        if (parameters != null && parameters.size() > 0) {
            p = new Object[parameters.size()];
            for (int i = 0; i < parameters.size(); i++) {
                // Each list element must be a Map of strings holding "name", "type" and "value";
                // TransferSoapParam turns the type into a QName and the value into a matching Java
                // object.
                Map param = (Map) parameters.get(i);
                Map pp = new HashMap();
                // 注意：在类中（函数间）是字符串类型的，而调用时要向对方发的soap格式及当前的字符串内容两种类型
                TransferSoapParam(param, pp); // 依据从接口来的字符串类型送不同的soap类型与值送给对方
                String pname = (String) pp.get("name");
                QName ptype = (QName) pp.get("type");
                Object pvalue = pp.get("value");

                // p[i] lines up with the i-th addParameter, so argument order follows the list
                // order.
                call.addParameter(pname, ptype, ParameterMode.IN);
                p[i] = pvalue;
            }

        }
        // With both names set, the call goes through DynamicInvoker, which reads the WSDL at
        // webService_address; this branch passes the raw "value" strings from parameters, not the
        // converted ones in p.
        if (serviceName != null && portName != null && !serviceName.equals("")
                && !portName.equals("")) {
            Parameters parms = null;
            DynamicInvoker wsc = null;
            Map result = null;
            Vector list = null;
            Vector vparam = new Vector();
            try {
                String strWsdlUrl = webService_address;
                wsc = new DynamicInvoker(strWsdlUrl);

                parms = wsc.enumParameters(serviceName, portName, funName);
                list = parms.list;
                // 入参个数小于要传的MAP的个数 说明逻辑顺序有问题
                int paramCount = list.size();
                for (int i = 0; i < paramCount; i++) {// 对每个调用函数的参数
                    vparam.addElement(((Map) parameters.get(i)).get("value"));
                }
                // 调用：返回值的处理还需要更复杂
                result = wsc.invoke(serviceName, portName, funName, vparam);

                // Only the value under the first key of the result map is appended, so when the
                // map holds several entries, which one is used depends on its iteration order.
                Iterator iter = result.keySet().iterator();
                if (iter.hasNext()) {
                    rslt.append(result.get(iter.next().toString()).toString());
                }
            } catch (Exception err) {// 可能是网址错误,或堆栈溢出
                err.printStackTrace();
                rslt.append("<WebServiceClientRemoteException>");
                rslt.append(NmaSoapCommonFun.XMLCharTransfer(err.toString()));
                // The hint is chosen by how far the call got: wsc null means the invoker could not
                // be built, list null means parameter lookup failed, and result null means the
                // invoke failed. If result is set, no hint is added.
                if (wsc == null)
                    rslt.append("[错误原因:可能是URL错误]");
                else {
                    if (list == null)
                        rslt.append("[错误原因:可能是serviceName或portName或functionName错误]");
                    else {
                        if (result == null)
                            rslt.append("[错误原因:可能是远端服务异常]");
                    }
                }
                rslt.append("</WebServiceClientRemoteException>");
                return 1;
            }
        } else {

            // 返回值类型
            call.setReturnType(XMLType.SOAP_STRING);

            try {
                // 调用WEB接口
                String strReturn;
                try {
                    // p holds the converted values in list order, matching the addParameter calls
                    // made above.
                    strReturn = (String) call.invoke(p);
                } catch (RemoteException err) {// 远程方法异常
                    err.printStackTrace();
                    rslt.append("<WebServiceClientRemoteException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                            + "</WebServiceClientRemoteException>");
                    return 1;
                } catch (Exception err) {// 可能是网址错误,或堆栈溢出
                    err.printStackTrace();
                    rslt.append("<WebServiceClientException>" + NmaSoapCommonFun.XMLCharTransfer(err.toString())
                            + "</WebServiceClientException>");
                    return 1;
                }
     
                // A null reply is appended as the text "null", and the method still returns 0.
                rslt.append(strReturn);

            } finally {
            }
        }
        // Both paths return 1 on failure, with the exception XML appended to rslt.
        return 0;
    }

    /**
     * Copies src into dst and then replaces "type" with a SOAP QName and "value" with a typed
     * object. E.g. {"type":"Integer","value":"42"} gives SOAP_INT and 42, and an unknown type name
     * is sent as SOAP_STRING with its text.
     */
    public void TransferSoapParam(Map src, Map dst) {
        String strTyp = (String) src.get("type");
        String strVal = (String) src.get("value");
        dst.putAll(src);
        // 转换出soap需要的参数格式与值内容
        try {
            // A null type throws NullPointerException, which the catch below prints, so dst keeps
            // the "type" string copied from src.
            if (strTyp.equalsIgnoreCase("String") == true) {
                dst.put("type", XMLType.SOAP_STRING);
            } else if (strTyp.equalsIgnoreCase("Integer") == true) {
                dst.put("type", XMLType.SOAP_INT);
                // If the text is not a number, the type has already been set to SOAP_INT while the
                // value stays a string, because the exception comes after the first put.
                dst.put("value", new Integer(strVal));
            } else if (strTyp.equalsIgnoreCase("Boolean") == true) {
                dst.put("type", XMLType.SOAP_BOOLEAN);
                // new Boolean(String) never throws: only "true", in any case, gives true, and any
                // other text gives false.
                dst.put("value", new Boolean(strVal));
            } else if (strTyp.equalsIgnoreCase("Double") == true) {
                dst.put("type", XMLType.SOAP_DOUBLE);
                dst.put("value", new Double(strVal));
            } else
                dst.put("type", XMLType.SOAP_STRING);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
