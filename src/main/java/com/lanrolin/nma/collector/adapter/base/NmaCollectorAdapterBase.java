/*
 * Provides the template for a collection adapter. call times doOperation and wraps its outcome in
 * a "response" map. doOperation validates the input, obtains a worker object, initialises it,
 * opens its session, runs the subclass hooks executeOperator and summarize, and closes the
 * session. The worker is loaded by class name from the input's collect-SO setting, or built by a
 * subclass createSo when that setting is empty. A failure before the session step sets an error
 * code in the shared result and returns without closeSession; from openSession on, closeSession is
 * reached whether the open succeeded or not.
 */
package com.lanrolin.nma.collector.adapter.base;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterResultObject;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Date;
import java.util.Hashtable;

/**
 * 适配器业务流程封装基类
 * 
 *
 */
public abstract class NmaCollectorAdapterBase implements NmaCollectorAdapterInf {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
	
	/**
	 * Holds an empty default until initializtion replaces it with the caller's parameter, and then
	 * only if that parameter passes isValid.
	 */
	protected NmaCollectorAdapterInputParameter inputParameter = new NmaCollectorAdapterInputParameter();
	protected NmaCollectorAdapterSoInf so = null;
	protected NmaCollectorAdapterResultObject result = new NmaCollectorAdapterResultObject();
	
	/**
	 * 1、初始化参数
	 * 2、打开SO会话
	 * 3、执行业务操作
	 * 4、汇总数据
	 * 5、关闭SO会话
	 * 
	 * @param inputParameter		输入参数
	 * @return						结果对象，错误码 -3:参数无效或获取SO失败、-8:初始化SO参数失败、-6:打开会话失败
	 */
	public NmaCollectorAdapterResultObject  doOperation(NmaCollectorAdapterInputParameter inputParameter)
	{
		int ret = -1;
		
		logger.debug("doOperation("+inputParameter.getTaskId()+")"+" begin...");

		// 初始化
		ret = initializtion(inputParameter);
		if(ret < 0)
		{
			logger.error("doOperation() return!because initialization fail! ");
			
			return result;	
		}
		
		// 获取SO 
		if(!this.inputParameter.getCollectSO().equals(""))
		{
			// A non-empty class name takes precedence over createSo; the class is loaded through
			// the thread context class loader and needs a public no-argument constructor.
			try
			{
				Class modelClass = Class.forName(this.inputParameter.getCollectSO(), true, Thread.currentThread().getContextClassLoader());
	        	// A class that loads but does not implement NmaCollectorAdapterSoInf fails this
	        	// cast and ends in the same -3 path below.
	        	so = (NmaCollectorAdapterSoInf)modelClass.newInstance();
	        }catch (Exception e2)
	        {
	        	// An SO class that cannot be loaded or instantiated is reported as error -3.
	        	result.setErrorCode(-3);
	        	result.setErrorDescription("\u65e0\u6548\u7684\u9002\u914d\u5668SO");
	        	logger.error("doOperation() return!because Exception:"+e2.toString());
				return result;
	        }
	        
		}
		else
		{
			so = createSo();
		}
		
		if(so == null)
		{
			logger.error("doOperation() return!because fail to create so! ");
			
			result.setErrorCode(-3);
			// A description already set, for instance by a subclass createSo, is kept; only an
			// empty one gets the default text.
			if(result.getErrorDescription().equals(""))
				result.setErrorDescription("\u9002\u914d\u5668\u53c2\u6570\u4e0d\u8db3\u4ee5\u51b3\u5b9a\u91c7\u96c6\u65b9\u5f0f");
			
			return result;
		}
		
		// 初始化参数
		ret = so.initParameters(inputParameter);
		// The caller's argument is used here, which after a successful initializtion is the same
		// object as this.inputParameter.
		if(ret < 0)
		{
			logger.error("doOperation() return!because so.initParameters["+inputParameter.toString()+"] " +
					"return "+ret);
			
			result.setErrorCode(-8);
			result.setErrorDescription("SO\u521d\u59cb\u5316\u53c2\u6570\u5931\u8d25");
			
			return result;	
		}

		// 打开会话
		ret = so.openSession();
		// A failed open skips executeOperator and summarize but still falls through to
		// closeSession, so the worker's closeSession must cope with a session that never opened.
		if(ret < 0)
		{
			result.setErrorCode(-6);
			result.setErrorDescription("\u5efa\u7acb\u91c7\u96c6\u4f1a\u8bdd\u5931\u8d25");
		}
		else
		{
			executeOperator();
			summarize();
			
			// A missing or empty result set only changes the description; the error code is left
			// as it was.
			if(result.getResultSet() == null || result.getResultSet().size() <= 0)
			{
				result.setErrorDescription("SO result is null");
			}
		}

		// 关闭会话
		so.closeSession();
		logger.debug("doOperation() return.");
		
		return result;
		
	}
	
	/**
	 * 执行操作
	 */
	protected abstract void executeOperator();
	
	/**
	 * 初始化参数
	 * 
	 * @param inputParameter	输入参数
	 * @return					-3:无效参数
	 */
	protected int initializtion(NmaCollectorAdapterInputParameter inputParameter)
	{
		// On failure the default parameter stays in place and the result carries -3, which
		// doOperation returns unchanged.
		if(!inputParameter.isValid())
		{
			result.setErrorCode(-3);
			result.setErrorDescription("\u65e0\u6548\u7684\u9002\u914d\u5668\u53c2\u6570");
			return -3;
		}
		
		this.inputParameter = inputParameter;
		
		return 0;
	}
	
	/**
	 * 获取SO对象，由子类按接入方式和OS类型创建
	 * 
	 * @return		默认返回null
	 */
	protected NmaCollectorAdapterSoInf createSo()
	{
		inputParameter.getLoginMode().equals("SNMP");
		return null;
	}
	
	/**
	 * 汇总数据
	 * 
	 * @return		0:success	other:fail
	 */
	protected abstract int summarize();
	
	/**
	 * 执行适配器
	 */
	public NmaCollectorAdapterResultObject call(NmaCollectorAdapterInputParameter inputParameter)
	{
		logger.debug("call("+inputParameter.getTaskId()+")"+" begin...");
		
		long time1=0,time2=0;

		// 执行并计时
		time1 = System.currentTimeMillis(); 
		NmaCollectorAdapterResultObject rst = doOperation(inputParameter);
		time2 = System.currentTimeMillis(); 
	
		// If the adapter already put a "response" entry in the result set, it is returned
		// untouched; otherwise a standard response map is built below.
		if(rst != null && rst.getResultSet() != null && rst.getResultSet().get("response") != null)
		{
			logger.debug("call("+inputParameter.getTaskId()+")"+" return.");
			
			return rst;
		}

		// 封装返回信息
		if(rst.getResultSet() == null)
			rst.setResultSet(new Hashtable());
		
		Hashtable responseMap = new Hashtable();
		responseMap.put("errorCode", rst.getErrorCode()+"");
		responseMap.put("errorDescription", rst.getErrorDescription());
		responseMap.put("originalTaskInfo", inputParameter.getOriginalTaskInfo());
		// When no original task map was supplied, a copy of the raw input map is stored instead.
		if(inputParameter.getOriginalTaskMap() != null)
		{
			responseMap.put("originalTaskInfoMap", inputParameter.getOriginalTaskMap());
		}
		else
		{
			responseMap.put("originalTaskInfoMap", NmaCollectorCommonFun.copyHashtable(inputParameter.getInputParameter()));
		}

		// responseTime is the wall-clock duration of doOperation in milliseconds, e.g. 2140 for a
		// run from 1000 to 3140.
		responseMap.put("responseTime", (time2-time1)+"");
		responseMap.put("collectTime", NmaCollectorCommonFun.toStringFromDate(new Date()));
		responseMap.put("collectNextTime", NmaCollectorCommonFun.toStringFromDate(inputParameter.getNextCollectTime()));
		responseMap.put("msgType","POLL");
		
		rst.getResultSet().put("response", responseMap);

		logger.debug("call("+inputParameter.getTaskId()+")"+" return.");
		
		return rst;
	}

}
