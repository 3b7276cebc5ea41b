/*
 * Wraps an Apache XML-RPC WebServer on one port. The constructor builds the server and installs a
 * type factory that drops the serializable-object parser. It also turns on extensions, requires
 * Content-Length and sets UTF-8. SetHandle registers handler classes on a PropertyHandlerMapping,
 * Start attaches that mapping and begins listening, and Stop shuts the server down. Calls go
 * constructor, then SetHandle, then Start; Start and Stop use fields set only when construction
 * succeeded.
 */
package com.lanrolin.nma.collector.common.soap;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.SerializableParser;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.apache.xmlrpc.webserver.WebServer;
import org.xml.sax.SAXException;

/**
 * XMLRPC远程调用服务
 * 
 */
public class NmaXMLRPCServer
{
    /**
     * Default only; the constructor always replaces it with its argument before the server is
     * built.
     */
    private int port = 8080;

    private WebServer webServer = null;

    private XmlRpcStreamServer xmlrpcServer = null;

    /**
     * Collects handlers from SetHandle; it reaches the server only when Start attaches it.
     */
    private PropertyHandlerMapping phm = null;

    private NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());

    /**
     * 构造XMLRPC服务，监听指定端口
     * 
     * @param port 监听端口
     */
    public NmaXMLRPCServer(int port)
    {
        super();
        this.port = port;
        try
        {
            webServer = new WebServer(this.port);
            xmlrpcServer = webServer.getXmlRpcServer();
            // The overridden getParser returns null for SerializableParser, so a value sent as a
            // serialized Java object gets no parser. Every other type keeps the default parser.
            xmlrpcServer.setTypeFactory(new TypeFactoryImpl(xmlrpcServer)
            {
                public TypeParser getParser(XmlRpcStreamConfig pConfig, NamespaceContextImpl pContext, String pURI,
                        String pLocalName)
                {
                    TypeParser parser = super.getParser(pConfig, pContext, pURI, pLocalName);
                    return parser instanceof SerializableParser ? null : parser;
                }
            });
            phm = new PropertyHandlerMapping();

            XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlrpcServer.getConfig();
            // Extensions allow the vendor types beyond the base spec, except serialized objects,
            // which the type factory above refuses.
            serverConfig.setEnabledForExtensions(true);
            // False means the Content-Length header may not be omitted, as the XML-RPC spec
            // requires.
            serverConfig.setContentLengthOptional(false);
            serverConfig.setBasicEncoding("UTF-8");
        }
        catch (Exception e)
        {
            // A failure here leaves webServer, xmlrpcServer and phm partly or wholly null and is
            // logged only at debug level.
            log.debug("创建XMLRPC WebServer失败\n");
        }
    }

    /**
     * 停止XMLRPC服务
     */
    public void Stop()
    {
        webServer.shutdown();
    }

    /**
     * 启动XMLRPC服务，并添加相应的方法配置
     */
    public void Start()
    {
        try
        {
            // The mapping is attached before start, so handlers added by SetHandle beforehand are
            // served from the first request.
            xmlrpcServer.setHandlerMapping(phm);
            webServer.start();
        }
        catch (IOException e)
        {
            log.error("启动XMLRPC WebServer失败:" + e + "\n");
            return;
        }
        // This success line is logged only when start succeeded, because the catch returns.
        log.info("启动XMLRPC WebServer成功\n");
    }

    /**
     * 设置XMLRPC方法类
     * 
     * @param handlerName 方法类前缀
     * @param handlerClass 方法类
     */
    public void SetHandle(String handlerName, Class handlerClass)
    {
        try
        {
            // PropertyHandlerMapping exposes the class's public methods as
            // "handlerName.methodName". A failure is logged at debug level and that handler is not
            // registered.
            phm.addHandler(handlerName, handlerClass);
        }
        catch (XmlRpcException e)
        {
            log.debug("设置XMLRPC 方法类失败\n");
        }
    }

    public static void main(String[] args)
    {
    }
}
