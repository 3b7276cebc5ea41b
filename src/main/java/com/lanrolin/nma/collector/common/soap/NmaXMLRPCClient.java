/*
 * XML-RPC client built on the Apache XML-RPC library. It sends positional parameters to one remote
 * method, "relis.call" unless SetMethodName changes it, and returns the reply as a string. The
 * constructor sets the server URL and UTF-8 encoding, and Execute performs the call. main sends a
 * sample request XML and prints the reply after passing it through RtsGZIP.decode.
 */
package com.lanrolin.nma.collector.common.soap;

import com.lanrolin.ccatstep.common.RtsGZIP;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/*
 * 说明: 基于ORG.APACHE.XMLRPC的XMLRPC客户端
 */

public class NmaXMLRPCClient {

	private XmlRpcClientConfigImpl config = null; 			// 配置对象

	private XmlRpcClient client = null; 					// 客户端对象

	private String methodName = "relis.call"; 				// 调用的方法名(通常为服务名.方法名)

	/**
	 * 类的构造函数
	 * 
	 * @param webServerURL
	 *            服务端的地址
	 */
	public NmaXMLRPCClient(String webServerURL) {
		
		//定义NMALOG4J代理器
		new NmaLog4jProxy(this.getClass().getName());
		// 初始化XMLRPC配置
		config = new XmlRpcClientConfigImpl();

		try {
			// A malformed URL is only printed; the client is still created, so the failure shows
			// up later when Execute runs.
			config.setServerURL(new URL(webServerURL));

			config.setBasicEncoding("UTF-8");

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			
				e.printStackTrace();

		}

		// 初始化客户端
		client = new XmlRpcClient();
		try {
			client.setConfig(config);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 执行客户端的调用
	 * 
	 * @param param
	 *            执行函数的参数数组
	 * @return 返回执行后的结果
	 */
	public String Execute(Object[] param) {
		String result = null;

		if (client == null) {

			return "客户端没有创建成功!";
		}
		try {
			// On XmlRpcException the error is printed and null is returned, so callers must handle
			// a null result.
			result = client.execute(methodName, param).toString();
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置调用的方法名(通常为服务名.方法名)
	 * 
	 * @param _strMethodName
	 *            调用的方法名(通常为服务名.方法名)
	 * @return void none
	 */
	public void SetMethodName(String _strMethodName) {
		// The name is used by every later Execute call on this instance.
		this.methodName = _strMethodName;
	}

	// main函数,可作为模版使用
	/**
	 * 用于命令行或IDE调试
	 * 
	 * @param args
	 *            [0] the business system's XML-RPC URL, default http://127.0.0.1:6080/RPC2
	 */
	public static void main(String[] args) {
		// XMLRPC初始化
		NmaXMLRPCClient xmlRpcClient = new NmaXMLRPCClient(args.length > 0 ? args[0] : "http://127.0.0.1:6080/RPC2");

		String inputString = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><TYPE>getPerfJob</TYPE><COLLECTORID>"
				+ "" + "</COLLECTORID></root>");

		// The three positional parameters are a command string, the integer 1 and the request XML,
		// and the server receives them in this order.
		Object[] p = new Object[] { new String("nm.it.cmd"), new Integer(1), inputString };

		String resut = null;
		try {

			resut = xmlRpcClient.Execute(p);

		} catch (Exception err) {

		}

		if (resut != null) {
			// The raw reply is passed through RtsGZIP.decode before it is printed.
			String resutStr = RtsGZIP.decode(resut);

			System.out.println(resutStr);
		}

	}
}
