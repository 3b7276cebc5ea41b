/*
 * Runs one collection task for the collector and returns its result. `call` times `executeSession`
 * and then builds a "response" table with the error code, error text, task info and timestamps.
 * `executeSession` validates the input, loads the session SO class by name, initialises and opens
 * it, runs `executeOperation`, and always closes the session in a finally block.
 * `executeOperation` walks the collect-SO set node by node and dispatches each SO by its type. The
 * fields `inputParameter`, `sessionSO` and `errorBuffer` are shared across these methods, and the
 * error text gathered during a run is appended to `errorBuffer`.
 */
package com.lanrolin.nma.collector.adapter.bo;

import com.lanrolin.nma.collector.adapter.base.NmaCollectorAdapterInf;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterResultObject;
import com.lanrolin.nma.collector.adapter.so.NmaCollectorSOBase;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 此类的功能：
 * 根据输入的SO列表信息，由INPUT的PARAMETERS的属性设置各个SO所需的参数， 执行各个SO的对应指令。全部执行完成后，将执行的结果作为RESULTSET的一个
 * 部分，返回采集器，提交采集结果。
 */
public class NmaCollectorCommonBO implements NmaCollectorAdapterInf{

	private NmaLog4jProxy logger =  new NmaLog4jProxy(this.getClass().getName());
	protected NmaCollectorAdapterInputParameter inputParameter = new NmaCollectorAdapterInputParameter();
	protected NmaCollectorSOBase sessionSO;
    private StringBuffer errorBuffer = new StringBuffer();
	public NmaCollectorAdapterResultObject call(NmaCollectorAdapterInputParameter parameter){
		logger.debug("call("+parameter.getTaskId()+") begin...");
	    long start, end;
	    start = System.currentTimeMillis();
		NmaCollectorAdapterResultObject returns =new  NmaCollectorAdapterResultObject();
		Hashtable resultSet = new  Hashtable();
		returns.setResultSet(resultSet);
		executeSession(parameter,returns);
		end = System.currentTimeMillis();
		long responseTime = end-start;     //响应时间(msec)
		Hashtable rs = new Hashtable();
		rs.put("errorCode", returns.getErrorCode() + "");
		// The state code is present only if `executeSession` copied it from a run that reported an
		// error code.
		if(returns.getResultSet().get("IMON_COLLECTOR_STATE_CODE")!=null){
			rs.put("IMON_COLLECTOR_STATE_CODE", returns.getResultSet().get("IMON_COLLECTOR_STATE_CODE"));
		}
		
		// The error text merges the result object's description with the session SO's description,
		// when a session SO was created.
		errorBuffer.append(returns.getErrorDescription());
		if (sessionSO != null)
			errorBuffer.append(sessionSO.getErrorDescription());
		rs.put("errorDescription", errorBuffer.toString());
		rs.put("originalTaskInfo", parameter.getOriginalTaskInfo());
		// The stored task map is preferred; without it, a copy of the input parameter table is
		// reported.
		if (parameter.getOriginalTaskMap() != null)
			rs.put("originalTaskInfoMap", parameter.getOriginalTaskMap());
		else			
			rs.put("originalTaskInfoMap", NmaCollectorCommonFun.copyHashtable(parameter.getInputParameter()));
		// The response time is the wall-clock milliseconds spent in `executeSession`, stored as a
		// string.
		rs.put("responseTime", responseTime + "");
		rs.put("collectTime", NmaCollectorCommonFun.toStringFromDate(new Date()));
		rs.put("collectNextTime", NmaCollectorCommonFun.toStringFromDate(parameter.getNextCollectTime()));
		rs.put("msgType", "POLL");
		resultSet.put("response", rs);
		logger.debug("call("+parameter.getTaskId()+") return.");
		return (returns);
	}

	/**
	 * Returns the copied message table, or null on any early failure. Error codes set here are: -3
	 * for invalid input or an empty SO name, -8 for rejected SO parameters, -6 for a failed open,
	 * -7 for a thrown failure, and 0 for success.
	 */
	private Hashtable executeSession(NmaCollectorAdapterInputParameter inputParameter,NmaCollectorAdapterResultObject returns){
		Hashtable message = null;
		logger.debug("doOperation begin....");
		if (initialization(inputParameter)<0 ){
			//初始话输入参数非法，返回-3。
			returns.setErrorCode(-3);
			returns.setErrorDescription("无效的适配器参数");
			logger.debug("initialization fail! ");
			return (null);
		}
		// An empty session SO class name is rejected with -3 before any class loading.
		if (this.inputParameter.getSessionSO().equals("")){
			//没有会话SO，返回-3
			returns.setErrorCode(-3);
			returns.setErrorDescription("没有会话SO");
			logger.debug("sessionSO is empty! ");
			return (null);
		}
		// The class is loaded and initialised through the thread context class loader and built
		// with its no-argument constructor. A wrong type fails the cast and reaches the Exception
		// branch, which sets only the description and leaves the result's default error code.
		try{
			Object o;
			o = Class.forName(
					this.inputParameter.getSessionSO(),
					true,
				Thread.currentThread().getContextClassLoader()).newInstance();
			sessionSO=(NmaCollectorSOBase)o;
		}catch(Error e){
			e.printStackTrace();
			logger.debug("sessionSO create failed!");
			returns.setErrorDescription("无效的会话SO类名");
			return (null);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.debug("sessionSO create failed!");
			returns.setErrorDescription("无效的会话SO类名");
			return (null);
		}
		int initResult;
		try{
			initResult = sessionSO.initParameters(inputParameter);
		}catch(Error e){
			e.printStackTrace();
			logger.debug("sessionSO initParameters failed!");
			returns.setErrorDescription("无效的会话SO参数");
			return (null);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.debug("sessionSO initParameters failed!");
			returns.setErrorDescription("无效的会话SO参数");
			return (null);
		}
		// A negative result from the SO's `initParameters` becomes -8, with the SO's own
		// description attached.
		if (initResult<0 ){
			//初始話SO输入参数非法，返回-8。初始化SO参数
			logger.debug("so.initParameters["+inputParameter.toString()+"]");
			returns.setErrorCode(-8); 
			returns.setErrorDescription("SO初始化参数失败:"+sessionSO.getErrorDescription());
			return (null);
		}
		// The session is closed in the finally block even when opening fails and the method
		// returns early.
		try{
			if (sessionSO.openSession()<0){
				//打开会话失败，返回-6。
				logger.debug("so.openSession() faild!");
				returns.setErrorCode(-6);
				returns.setErrorDescription("建立采集会话失败");
				return (null);
			}
			// Only a Hashtable "message" is copied into the result set; any other value is
			// dropped.
			Hashtable rs = executeOperation();
			if ((rs != null) && (rs.get("message")!= null) && (rs.get("message") instanceof Hashtable)){
				message = (Hashtable)rs.get("message");
				message = NmaCollectorCommonFun.copyHashtable(message);
				returns.getResultSet().put("message", message);
			}
			// A missing "errorCode" means success. An Integer or a numeric string is accepted, so
			// "-5" gives -5. Unparsable text leaves 0, and any code that is not negative leaves
			// the result's code unset.
			if (rs.get("errorCode") == null){
				// 执行过程中没有错误。
				returns.setErrorCode(0);
				// 执行过程中有错误。
			} else {
				int errorCode = 0;
				try {
					if (rs.get("errorCode") instanceof java.lang.Integer) {
						errorCode = ((java.lang.Integer) rs.get("errorCode"))
								.intValue();
					} else {
						errorCode = Integer.parseInt(rs.get("errorCode")
								.toString());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (errorCode < 0) {
					// 将错误代码更新到返回值中。
					returns.setErrorCode(errorCode);
				}
				if (rs.get("IMON_COLLECTOR_STATE_CODE")!=null){
					returns.getResultSet().put("IMON_COLLECTOR_STATE_CODE", rs.get("IMON_COLLECTOR_STATE_CODE"));
				}
			}
			logger.debug("doOperation return message[" + message + "]." );
		}catch(Error e){
			e.printStackTrace();
			returns.setErrorCode(-7);
			returns.setErrorDescription(e.toString());
			logger.debug("doOperation Error:"+e.toString());
		}catch(Exception ex){
			ex.printStackTrace();
			returns.setErrorCode(-7);
			returns.setErrorDescription(ex.toString());
			logger.debug("doOperation Exception:"+ex.toString());
		} finally {
			sessionSO.closeSession();
		}
		return (message);
	}

	/**
	 * Stores the parameters only when they are valid; on -3 the field keeps its previous value.
	 */
	protected int initialization(NmaCollectorAdapterInputParameter inputParameter){
		if (inputParameter.isValid() == false) {
			//输入参数非法，返回-3。
			return(-3);
		}
		this.inputParameter = inputParameter;
		return (0);
	}
	
	/**
	 * Returns a table whose "message" maps each node name to a table of per-SO results. It may
	 * also carry "errorCode" and "IMON_COLLECTOR_STATE_CODE" from cmd-type SOs.
	 */
	protected Hashtable executeOperation() {
		Hashtable rets = new Hashtable();
		Hashtable message = new Hashtable();
		rets.put("message", message);		
		Hashtable collectSo = inputParameter.getCollectSoSet();
		if (collectSo == null){
			//组采集so为空，返回。
			errorBuffer.append("没有采集SO;");
			return(rets);
		}
		TreeMap collectMap = new TreeMap();
		// Copying into a TreeMap makes nodes run in sorted key order.
		collectMap.putAll(collectSo);
		Iterator nodeItor = collectMap.keySet().iterator();
		while(nodeItor.hasNext()) {
			String nodeName = (String)nodeItor.next();
			// A node that is not a Hashtable is noted in `errorBuffer` and gets no entry in the
			// message.
			if (!(collectMap.get(nodeName) instanceof Hashtable)){
				//节点为定义，跳过。
				errorBuffer.append(nodeName+"没有采集SO;");
				continue;
			}
			Hashtable node = (Hashtable)collectMap.get(nodeName);
			Hashtable hashNode = new Hashtable();
			// The node's entry is added before its SOs run, so a node whose SOs all fail still
			// appears, empty.
			message.put(nodeName, hashNode);
			try{
				Iterator soItor = node.keySet().iterator();
				while(soItor.hasNext()) {
					Hashtable so;
					String s = (String)soItor.next();
					// A descriptor that is not a Hashtable, or has no "type", is treated as "cmd".
					if (!(node.get(s) instanceof Hashtable)){
						so = new Hashtable();
						so.put("type", "cmd");
					} else {
						so = (Hashtable)node.get(s);
					}
					String type = (String)so.get("type");
					if (type == null) {
						type = "cmd";
					}
					Hashtable optionParams = inputParameter.getOptionParams();
					Hashtable sop;
					if ( (so.get("params")!=null) && (so.get("params") instanceof Hashtable)){
						sop = (Hashtable)so.get("params");
					} else {
						sop = new Hashtable();
					}
					
					// Each SO gets a fresh table holding every input parameter plus "optionParams"
					// when present. It also gets "params", which is never null here, so that key
					// is always set.
					Hashtable params = new Hashtable();
					params.putAll(inputParameter.getInputParameter());
					if (optionParams != null) {
						params.put("optionParams", optionParams);
					}
					if (sop != null){
						params.put("params", sop);
					}
					Hashtable hash = null;
					try{
						// Types are matched without regard to case against "javaBean", "cmd" and
						// "java script"; any other type is logged and skipped.
						if (type.equalsIgnoreCase("javaBean")){
						    // JavaBean类型的SO。
					    	logger.debug("doOperation begin ....");
						    hash = sessionSO.doOperation(s, params);
							logger.debug("doOperation end." );
						} else if (type.equalsIgnoreCase("cmd")){
						    // 配置指令类型的SO。
							logger.debug("doOperationByCmdConfig begin ..." );

							Hashtable rs = null;
							try {
								// A cmd failure is caught here so later SOs still run. When
								// several cmd SOs report "errorCode", the last one overwrites the
								// earlier ones: -2 followed by 0 leaves 0.
								rs = sessionSO.doOperationByCmdConfig(s, params);
							} catch (java.lang.Exception ex) {
								ex.printStackTrace();
								errorBuffer.append("Exception:"+ex.toString()+";");
							}
							if ( rs != null && rs.get("message") !=null && rs.get("message") instanceof Hashtable){
								hash = (Hashtable)rs.get("message");
							} else {
								errorBuffer.append("执行采集SO "+s+" 没有返回数据:"+sessionSO.getErrorDescription());
							}
							if (rs != null && rs.get("errorCode")!=null){
								rets.put("errorCode", rs.get("errorCode"));
							}
							if (rs != null && rs.get("IMON_COLLECTOR_STATE_CODE")!=null){
								rets.put("IMON_COLLECTOR_STATE_CODE", rs.get("IMON_COLLECTOR_STATE_CODE"));
							}
							logger.debug("doOperationByCmdConfig end." );
						} else if (type.equalsIgnoreCase("java script")){
						    // 配置java script类型的SO。
							logger.debug("doOperationByJavaScript begin ....");
						    hash = sessionSO.doOperationByJavaScript(s, params);
							logger.debug("doOperationByJavaScript end." );
						} else {
							logger.debug("SO["+s+"] type["+type+"] is not supported! ");
							errorBuffer.append("SO["+s+"] type["+type+"] is not supported!");
							continue;
						}	
						// A null result is logged and recorded, and the SO gets no entry in its
						// node.
						if (hash == null){
							logger.error(sessionSO.getErrorDescription()+"SO["+s+"] type["+type+"] param["+
									NmaCollectorCommonFun.toStringFromHashTable(params)+
									"] return no message! ");
							errorBuffer.append("SO["+s+"] type["+type+"] param["+
									NmaCollectorCommonFun.toStringFromHashTable(params)+
									"] return no message! ");
							continue;
						}
						hashNode.put(s, hash);
						// An embedded "nmacollector_response" table adds its error text to
						// `errorBuffer` and is then removed from the stored result.
						if (hash.get("nmacollector_response")!=null && hash.get("nmacollector_response") instanceof Hashtable) {
							errorBuffer.append("执行采集SO "+s+" 失败:"+((Hashtable)hash.get("nmacollector_response")).get("errorDescription")+";");							
							hash.remove("nmacollector_response");
						}
						
					}catch(java.lang.Exception e){
						e.printStackTrace();
						errorBuffer.append("执行采集SO "+s+" Exception:"+e.toString()+";");
						logger.error("executeSo("+s+") Exception:"+e.toString());
					}catch(java.lang.Error e){
						e.printStackTrace();
						errorBuffer.append("执行采集SO "+s+" Error:"+e.toString()+";");
						logger.error("executeSo("+s+") Error:"+e.toString());
					}
				}	
			}catch(Exception e){
				logger.error("executeNode("+nodeName+") Exception:"+e.toString());
				errorBuffer.append("executeNode("+nodeName+") Exception:"+e.toString());
			}
		}
		
		return (rets);
		
	}
}
