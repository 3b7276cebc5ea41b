/*
 * Parses collector output by running a BeanShell script file from the collector's scripts
 * directory. doParse finds the configuration root: first from the remote config-manage MBean when
 * no local server instance exists, then from the local server. Failing both, it uses the relative
 * nmaCollectorConfig/scripts/ or deploy/xml/scripts/ directories. It appends the bshFileName
 * element to that directory and calls executeScript. executeScript binds the output as in, a fresh
 * table as out and optionally bshExtParam, then returns out.
 */
package com.lanrolin.nma.collector.adapter.parsercustom.out;

import bsh.Interpreter;

import com.lanrolin.nma.collector.common.NmaElementParser;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;
import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;

import java.io.File;
import java.util.Hashtable;

import javax.naming.InitialContext;

/**
 * BeanShell解析实现类
 * 
 */
public class NmaCollectorParserByBeanShell implements INmaCollectorParserCustom {
	private NmaLog4jProxy logProxy = new NmaLog4jProxy(this.getClass().getName());

	public Hashtable doParse(Object outObject, NmaElementParser parser) {

		String path = "";
		
		logProxy.debug("begin to get collector config-file path. ");
		
		try
		{
			// The remote lookup runs only when there is no local server instance. Any exception is
			// swallowed, so path stays "" and the local lookup below is tried.
			if ( NmaCollectorConfigManageServer.instanceNmaCollectorConfigManageServer == null )//远程调用
			{
				new InitialContext(); 
				
				NmaMBeanProxy proxy = new NmaMBeanProxy("com.lanrolin.nma.mbean:service=NmaCollectorConfigManage",null,null,null);
				String rtn = (String)proxy.call("getConfigRootPath", null, null);
				path = rtn;
			}
		}
		catch(Exception e)
		{
			
		}

		if ( path == null || path.equals("") )
		{
			path = NmaCollectorConfigManageServer.getConfigRootPath();//本地调用 
		}

		logProxy.debug("get collector config-file path[" + path + "]. ");
		
		String bshFilePath = "nmaCollectorConfig/scripts/";

		// These relative directories resolve against the process working directory. If neither
		// exists, doParse returns null and no script runs.
		if ( path == null || path.equals("") )
		{
			bshFilePath = "nmaCollectorConfig/scripts/";
			File f = new File(bshFilePath);
			if ( f.exists() == false )
			{
				String bshFilePath2 = "deploy/xml/scripts/";
				logProxy.debug(bshFilePath + " not exist!begin scan other " + bshFilePath2 + "...");
				f = new File(bshFilePath2);
				if ( f.exists() == false )
				{
					logProxy.error("["+bshFilePath + "] and [" + bshFilePath2 + "] does not exist!");
					return null;
				}
				else
				{
					bshFilePath = bshFilePath2;
					logProxy.debug(bshFilePath + " had found.");
				}
			}
		}
		else
		{
			// 把bshFilePath和配置路径拼接生成正确的路径
			if ( path.endsWith("/") || path.endsWith("\\") )
			{
				// For example, "cfg/" and "cfg" both become "cfg/scripts/", while "cfg\" becomes
				// "cfg\scripts/".
				bshFilePath = path + "scripts/";
			}
			else
			{
				bshFilePath = path + "/scripts/";
			}
		}		

		
		// The configured file name is appended to the directory as given, so it may contain
		// subdirectories relative to scripts/.
		String bshFileName = bshFilePath + parser.getSubElementValueByPath("bshFileName");
		String bshExtParam = parser.getSubElementValueByPath("bshExtParam");			
		Hashtable retTb = executeScript(bshFileName, outObject, bshExtParam);
			
		return retTb;
	}

	/**
	 * 执行BeanShell脚本文件,返回脚本写入的结果表
	 */
	private Hashtable executeScript(String scriptFileName, Object outObject, String extParam) {
		Hashtable retTb = new Hashtable();
		try {
			Interpreter inptr = new Interpreter();
			
			inptr.set("in", outObject);
			inptr.set("out", retTb);
			// An empty or null extParam leaves the variable unset, so scripts must not assume
			// bshExtParam is defined.
			if ( extParam != null && !extParam.equals("") )	{
				inptr.set("bshExtParam", extParam);
			}

			inptr.source(scriptFileName);
		} catch (Exception e) {
			e.printStackTrace();
			logProxy.error("inptr.source("+scriptFileName+") Exception:"+e.toString());
			// On failure the returned table keeps whatever the script wrote before the error, and
			// callers can detect the error through the BeanShellException key.
			retTb.put("BeanShellException", e.toString());
		}
		return retTb;
	}
}
