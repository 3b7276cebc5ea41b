/*
 * Executes collector queries: manual monitor queries and pings are run directly by instantiating
 * the adapter class named in the task parameters, while every other command goes to a fresh
 * NmaCollectorQueryImonVersion built with the same thread pool and config path. Results are
 * Hashtables keyed by STATE, DESCRIBE and VALUES, though some failure paths set only DESCRIBE or
 * return null.
 */
package com.lanrolin.nma.collector.core.query;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterInf;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterResultObject;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.thread.NmaCollectorThreadPool;

import java.util.Hashtable;

/*******************************************************************************
 * 模块名称：采集层Query业务实现类 (Network Management Architecture，简称NMA)
 * 
 * 文件说明: NMA采集层手工查询功能实现类
 * 
 * 手工查询命令通过适配器实现类执行查询，其他命令交由NmaCollectorQueryImonVersion处理。
 ******************************************************************************/
public class NmaCollectorQuery {

	// log4j
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	// 模块内部线程池
	private NmaCollectorThreadPool threadPool;

	// NMA.Config配置路径(用于CommQC类查找配置文件)
	private String configPath = "";

	// 适配器输入参数
	private NmaCollectorAdapterInputParameter inputParameter = null;

	/***************************************************************************
	 * 构造器，初始化模块内部线程池
	 * 
	 * @param threadPool
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public NmaCollectorQuery(NmaCollectorThreadPool threadPool) {
		// Without a config path, configPath stays at its initial empty value, and that is what
		// queryByAdapter passes to the adapter input parameter.
		this.threadPool = threadPool;
	}

	/***************************************************************************
	 * 构造器，初始化模块内部线程池和NMA.Config配置路径
	 * 
	 * @param threadPool
	 * @param configPath
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public NmaCollectorQuery(NmaCollectorThreadPool threadPool, String configPath) {
		this.threadPool = threadPool;
		this.configPath = configPath;
	}

	/***************************************************************************
	 * 方法名称：doOperation 执行查询。业务入口类 功能描述：若请求为手工查询或PING，则调用查询Adapter进行业务。
	 * 否则调用NmaCollectorQueryImonVersion进行业务。
	 * 
	 * 输入参数：String Command 请求命令 Hashtable args： {模块标识:INPUT_PARAM=[采集任务信息]}
	 * {"VALUE":{"NODE_NAME":主机名,"NODE_OBJ":监视对象名,"ITEM_ID":采集任务ID（监视项）}} 例如：{"INPUT_PARAM":{"NODE_NAME":"NMA
	 * 采集器","ITEM_ID":"CPU 利用率","NODE_OBJ":"(主机)NMA 采集器 (应用)JAVA 虚拟机"}}
	 * 输出参数：Hashtable：采集接口返回的结果数据 Hashtable.KV状态：STATE 执行状态，"IS"正常，"NA"为异常 Hashtable.KV描述：DESCRIBE
	 * 执行描述 Hashtable.KV数据：VALUES 执行结果数据 例如：
	 * {"STATE":"NA","DESCRIBE":"updateBaseCode failed!","VALUES":[]}
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	public Hashtable doOperation(String sCommand, Hashtable args) {

		// 命令或参数为空时返回失败
		if (sCommand == null || args == null) {
			// A null command or null args yields STATE NA with a fixed description, without
			// touching the pool or any adapter.
			Hashtable result = new Hashtable();
			String describe = "query failed!because no command";
			result.put("STATE", "NA");
			result.put("DESCRIBE", describe);
			return result;
		}

		// Only these two exact command strings take the adapter path; the comparison is
		// case-sensitive.
		if (sCommand.equals("CMD_MONITOR_QUERY") || sCommand.equals("CMD_PING")) {
			return queryByAdapter(args); // 手工查询命令
		}

		Hashtable result = null;

		try {

			// A new delegate is built per call, so nothing carries over between commands on this
			// path.
			NmaCollectorQueryImonVersion queryImonVersion = new NmaCollectorQueryImonVersion(threadPool, this.configPath);

			result = queryImonVersion.doOperation(sCommand, args);

			logger.debug("queryImonVersion.Operation(" + sCommand + ",...) return ["
					+ NmaCollectorCommonFun.toStringFromHashTable(result) + "]");

		} catch (Exception e) {
			// On an exception result stays null, so the caller receives null instead of a STATE
			// table.
			e.printStackTrace();
			logger.error("doOperation(" + sCommand + ",...Exception:" + e.toString());
		}

		return result;

	}

	/***************************************************************************
	 * 方法名称：queryByAdapter 通过适配器实现类执行手工查询 功能描述：手工查询。创建指定的适配器，
	 * 通过采集任务信息创建适配器输入参数，调用适配器业务，接收返回的查询结果。 输入参数：Hashtable 采集任务信息
	 * {"VALUE":[{采集任务信息1},{采集任务信息2}]} 
	 * 例如：{"VALUE":{"NODE_NAME":"NMA采集器","ITEM_ID":"CPU 利用率","NODE_OBJ":"(主机)NMA 采集器 (应用)JAVA 虚拟机"}} 
	 * 输出参数:Hashtable 采集任务执行结果 Hashtable.STATE:执行状态,“IS”为采集正常
	 *            Hashtable.VALUES:查询结果 例子：
	 *            {"STATE":"IS","VALUES":{"1":{"VALUE":"ok"},"2":{"VALUE":0}}}
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	private Hashtable queryByAdapter(Hashtable args) {
		Hashtable result = new Hashtable();
		// Only the first key of args is used as the command and its value as the task info; with
		// several keys, which one comes first depends on Hashtable iteration order. Empty args
		// make next() throw NoSuchElementException before the try block, so it reaches the caller.
		String sCommand = (String) args.keySet().iterator().next();
		Hashtable taskInfo = (Hashtable) args.get(sCommand); // 通过命令获取采集任务信息

		// 获取适配器输入参数
		inputParameter = new NmaCollectorAdapterInputParameter(sCommand, taskInfo);

		// 检查参数合法性
		if (inputParameter == null || !inputParameter.isValid()) {
			// This early return carries DESCRIBE only, with no STATE key.
			result.put("DESCRIBE", "query failed!because task is null.");
			return result;
		}

		inputParameter.setConfigPath(configPath);

		try {

			NmaCollectorAdapterResultObject resultObject = null;

			// getCollectBO() must name a class with a public no-argument constructor that
			// implements NmaCollectorAdapterInf; a missing class, failed instantiation or wrong
			// type is caught below.
			NmaCollectorAdapterInf adapter = (NmaCollectorAdapterInf) Class.forName(inputParameter.getCollectBO())
					.newInstance();
			if (adapter != null) {
				resultObject = adapter.call(inputParameter);
			}

			if (resultObject == null) {
				logger.error("adapter(" + inputParameter.getTaskId() + "," + inputParameter.getCollectBO()
						+ ") doOperation() return null!NmaCollectorPollingTask return null!");
				// A null adapter result is passed up as null rather than as a STATE table.
				return null;
			} else {
				// A missing result set is replaced by an empty table, so the caller gets an empty
				// Hashtable instead of null.
				if (resultObject.getResultSet() == null) {
					resultObject.setResultSet(new Hashtable());
				}
				result = resultObject.getResultSet();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the returned table holds only a DESCRIBE with the exception text.
			result.put("DESCRIBE", "query Exception:" + e.toString());
		}

		return result;

	}
}
