/*
 * Supplies the SSL sockets HttpClient uses for https once NmaCollectorHttpDO.openSession registers
 * this factory. Each createSocket variant takes the socket factory of one lazily built SSLContext
 * and passes the new socket through verifyHostname. That step turns on HTTPS endpoint
 * identification, so the handshake checks the server certificate against the requested host name.
 * The variant that takes HttpConnectionParams also applies a connect timeout.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class NmaCollectorHttpSecureProtocolSocketFactory
    implements SecureProtocolSocketFactory
{
    /**
     * Built on first use by getSslContext and reused for every socket this factory instance
     * creates.
     */
    private SSLContext sslContext = null;
    
    /**
     * Null key and trust managers make init use the JSSE defaults, so server certificates are
     * checked against the default trust store. Either exception is only printed.
     */
    private static SSLContext createSslContext(){
        SSLContext sslContext = null;
        
        try
        {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }        

        return sslContext;
    }
    
    private SSLContext getSslContext(){        
        if ( this.sslContext == null )
        {
            sslContext = createSslContext();
        }
        
        return sslContext;
    }

    /**
     * Only SSLSockets are changed. Endpoint identification has to be set before the handshake
     * starts, so it is applied right after each socket is created.
     */
    private static Socket verifyHostname(Socket socket)
    {
        if (socket instanceof SSLSocket)
        {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLParameters sslParams = sslSocket.getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParams);
        }
        return socket;
    }
    
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException,
            UnknownHostException
    {
        return verifyHostname(getSslContext().getSocketFactory().createSocket(socket, host,
                port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException
    {
        return verifyHostname(getSslContext().getSocketFactory().createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localAddress,
                               int localPort) throws IOException,
            UnknownHostException
    {
        return verifyHostname(getSslContext().getSocketFactory().createSocket(host, port,
                localAddress, localPort));
    }

    /**
     * HttpClient calls this variant with its connection params, where the timeout is in
     * milliseconds. For example, the 10000 ms default from NmaCollectorHttpDO lets connect wait up
     * to 10 s. A timeout of 0 uses the blocking factory call instead.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress,
                               int localPort, HttpConnectionParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException
    {
        if (params == null)
        {
            throw new IllegalArgumentException("Parameters may not be null");
        }
        int timeout = params.getConnectionTimeout();
        SocketFactory socketfactory = getSslContext().getSocketFactory();
        if (timeout == 0)
        {
            return verifyHostname(socketfactory.createSocket(host, port, localAddress,
                                              localPort));
        }
        else
        {
            // An unconnected socket lets bind and connect run as separate steps, so connect can
            // take the timeout.
            Socket socket = verifyHostname(socketfactory.createSocket());
            SocketAddress localaddr = new InetSocketAddress(localAddress,
                    localPort);
            SocketAddress remoteaddr = new InetSocketAddress(host, port);
            socket.bind(localaddr);
            socket.connect(remoteaddr, timeout);
            return socket;
        }
    }
}
