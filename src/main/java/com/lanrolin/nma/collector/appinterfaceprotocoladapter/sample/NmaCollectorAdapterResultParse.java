/*
 * Turns a collector query result, held as nested Hashtables, into two outputs: an XML <objects>
 * document with one <object> per KPI value, and a flat status map for monitoring. The constructor
 * finds the response, message and originalTaskInfoMap sub-maps and reads version, task id and
 * destination name from them, and both output methods rely on these fields.
 * ParseHashtableToXMLString walks collectSoSet, then buildSubObjects, buildMessages, toObjectsXML
 * or toWindmustXML2, and finally buildObjectXml, gathering the fragments in objectsBuffer. The
 * object counters are instance state that is never reset, so ids keep rising across repeated calls
 * on one instance.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.sample;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class NmaCollectorAdapterResultParse
{	
	/**
	 * The whole result map passed to the constructor; toIMonMessage reads its keys named exactly
	 * "response" and "message".
	 */
	private Hashtable rootMessage = null;
	/**
	 * First sub-map of rootMessage whose key contains "response"; it supplies collectTime,
	 * errorDescription and the task info map, and stays null if none is found.
	 */
	private Hashtable responseMap = null;
	
	/**
	 * Holds the per-SO result maps that appendCollectSoResults looks up by SO name.
	 */
	private Hashtable messageMap = null;
	
	/**
	 * Task description echoed back in the response; its collectSoSet decides which SOs are
	 * rendered.
	 */
	private Hashtable originalTaskInfoMap = null;
	
	private String version="";
	private String taskId="";
	private String destinationName="";
	
	/**
	 * Collects the <object> fragments built during one ParseHashtableToXMLString call.
	 */
	private StringBuffer objectsBuffer = new StringBuffer();
	
	/**
	 * Id of the most recent object: with a type filter it mirrors that type's counter, without one
	 * it counts every object.
	 */
	private int objectCount=0;
	
	private Hashtable kpiHash=null;
	/**
	 * Type filter read by buildObjectXml; each ParseHashtableToXMLString call replaces it with its
	 * argument, and an empty value lets every type through.
	 */
	private String resultType="performance";
	/**
	 * Per-type counters, raised only while a matching type filter is set; they accumulate across
	 * calls on one instance.
	 */
	private int performanceCount=0;
	private int resourceCount=0;
	private int alarmCount=0;
	
	private NmaLog4jProxy logger = new NmaLog4jProxy("nma.msg.north.main." + this.getClass().getSimpleName());
	
	/**
	 * 构造函数，从结果集中取出response、message和originalTaskInfoMap等数据
	 * @param outTable 结果集
	 */
	public NmaCollectorAdapterResultParse(Hashtable outTable)
	{
		logger = new NmaLog4jProxy("nma.msg.north." + this.getClass().getSimpleName());
		
		// Kept as given, so toIMonMessage can return this same map when there is no response.
		rootMessage = outTable;
		
		boolean isOk = true;
		
//		rootMessage为下面结构
//		<class name="com.lanrolin.nma.collector.base.message.NmaCollectProtocolMessage">
//		<property name="response">
//		</property>
//		..
		responseMap = fetchSubMap(rootMessage,"response");
		// Each lookup runs only if the previous one succeeded; after a failure the later fields
		// keep their initial values, "" for the strings and null for the maps.
		if( responseMap == null)
		{
			//获取response标签下数据为空
			isOk = false;
		}
		else
		{
			messageMap = fetchSubMap(rootMessage,"message");
			if( messageMap == null)
			{
				//获取message标签下数据为空
				isOk = false;
			}
			else
			{
				// originalTaskInfoMap is searched inside responseMap, not at the root.
				originalTaskInfoMap = fetchSubMap(responseMap,"originalTaskInfoMap");
				if( originalTaskInfoMap == null)
				{
					//获取originalTaskInfo标签下数据为空
					isOk = false;
				}
				else
				{
					String errorCode = "";
		            String errorCodeDesc = "";
		            
					errorCode = getStringItem(responseMap,"originalTaskInfo");

					// getStringItem returns null for a missing or non-String entry, so these
					// fields can become null; buildObjectXml later calls trim() on version.
					version = getStringItem(originalTaskInfoMap,"VERSION_KEY");
					taskId = getStringItem(originalTaskInfoMap,"TASK_ID_KEY");
					destinationName = getStringItem(originalTaskInfoMap,"DESTINATION_NAME_KEY");
		            
					errorCodeDesc = getStringItem(responseMap,"errorDescription");
					
		            // kpiHash stays null when there is no sub-map whose key contains "kpiHash".
		            // defaultIfNull then treats every key as missing.
		            kpiHash = fetchSubMap(originalTaskInfoMap,"kpiHash");
		            isOk = true;
				}
			}
		}
		
		if(isOk==false)
		{
			// Construction does not fail here; ParseHashtableToXMLString later dereferences
			// originalTaskInfoMap directly, while toIMonMessage checks responseMap for null.
			logger.debug("NmaCollectorAdapterResultParse init Hashtable failed\n");
		}
	}
	
	/**
	 * These counts cover every ParseHashtableToXMLString call on this instance that used the
	 * matching type filter, not just the last call.
	 */
	public int getPerformanceObjectCount()
	{
		return performanceCount;
	}
	
	public int getResourceObjectCount()
	{
		return resourceCount;
	}
	public int getAlarmObjectCount()
	{
		return alarmCount;
	}
	
	/**
	 * With an empty filter this is the total number of objects emitted; with a filter it equals
	 * that type's counter.
	 */
	public int getObjectCount()
	{
		return objectCount;
	}
	
	/**
	 * Builds the whole <objects> document. subObject picks the result type to keep: "alarm" keeps
	 * only parameters that kpiHash maps to alarm, and "" keeps all of them.
	 */
	public String ParseHashtableToXMLString(String subObject)
	{
		resultType = subObject; 
		
		objectsBuffer.setLength(0);
		StringBuffer str = new StringBuffer();
		//初始化内存空间
		str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		str.append("<objects version=\"1.0\">\r\n");

			// collectorID is the part of destinationName between "=" and "||" as extracted by
			// getSubstringFromString, with the fixed COLLECTORID_1 as the fallback value.
			if(NmaCollectorCommonFun.getSubstringFromString(destinationName,"=","||")=="")
			{
				this.appendProperty(str,"collectorID","COLLECTORID_1");
			}
			else
			{
				this.appendProperty(str,"collectorID",NmaCollectorCommonFun.getSubstringFromString(destinationName,"=","||"));
			}
			this.appendProperty(str,"taskID",taskId);
			this.appendProperty(str,"sourceName",destinationName);
			// retrieveTime and errorDescription come straight from responseMap; an absent entry is
			// written as empty because appendProperty turns null into "".
			this.appendProperty(str,"retrieveTime",getStringItem(responseMap,"collectTime"));
			this.appendProperty(str,"errorDescription",getStringItem(responseMap,"errorDescription"));
				
			// A RuntimeException while building objects goes to the caller, so no partial list is
			// returned as the whole.
			this.appendCollectSoResults(messageMap,originalTaskInfoMap);
			
		// objectsBuffer is cleared at the start of each call, so it holds only this call's
		// objects.
		str.append(objectsBuffer); 
		str.append("</objects>");
		
			
		return str.toString();
	}
	
	/**
	 * Looks up a parameter's result type. A null table or a missing key gives "resource", so the
	 * result is never null. Example: with kpiHash {cpu=performance}, cpu gives "performance" and
	 * mem gives "resource".
	 */
	private static String defaultIfNull(Hashtable hashTable,String name)
	{
		Object value = hashTable == null ? null : hashTable.get(name);
		if( value == null )
		{
			return "resource";
		}
		return value.toString();
	}
	
	/**
	 * Renders the level below a "message" key: each Hashtable value becomes a group of objects,
	 * with its key used as the SO type, and non-Hashtable values are skipped.
	 */
	private String toObjectsXML(Hashtable rootHashtable, Hashtable originalTaskInfoMap)
	{
		StringBuffer str= new StringBuffer();
		
		Iterator iterator = rootHashtable.keySet().iterator();
		while (iterator.hasNext())
		{
			Object key = iterator.next();
	
			if( rootHashtable.get(key) != null )
			{
				if( rootHashtable.get(key) instanceof Hashtable )
				{
					String tempStr = toWindmustXML2((Hashtable)rootHashtable.get(key),originalTaskInfoMap,(String)key);
					str.append(tempStr);
				}
			}				
		}
		return str.toString();
	}
	
	/**
	 * 
	 * @category 转换成xml文件
	 * @return String
	 */
	private String toWindmustXML2  (Hashtable rootHashtable, Hashtable originalTaskInfoMap, String soType)
	{
		// Emits one <object> for each String entry of rootHashtable, with soType as the suffix for
		// labels ending in '*'. The parameters list and the "name" label are read from the map
		// passed as originalTaskInfoMap, which here is the SO's own map.
		StringBuffer str= new StringBuffer();
		List<String> parameters = null;
		
		// A "parameters" value that is not a List, or is an empty List, means no filter.
		Object value = originalTaskInfoMap.get("parameters");
		if( value != null && value instanceof List<?> )
		{
			parameters = (java.util.List) value;
		}

		String userLabel = "";
		String parameterName = "";;
		String parameterValue = "";
		String resultType="";
		Hashtable hostTables = new Hashtable();
		Iterator iterator = rootHashtable.keySet().iterator();
		if( parameters == null || parameters.size() == 0 )
		{	
			while (iterator.hasNext())
			{
				// Without a parameters filter, every String value is rendered and other values
				// are skipped.
				parameterName = (String) iterator.next();
				if( !(rootHashtable.get(parameterName) instanceof String) )
					continue;
	
				// The label is read again for each entry; a missing "name" gives
				// "DefaultUserLabel".
				userLabel = this.getStringItem(originalTaskInfoMap,"name");	
				parameterValue = (String)rootHashtable.get(parameterName);
				
				if( userLabel == null )
				{
					userLabel = new String("DefaultUserLabel");
				}
				
				// Each parameter's type is looked up in kpiHash by its exact key.
				resultType=defaultIfNull(this.kpiHash,parameterName);
				if (resultType==null)
					resultType=this.resultType;
					
				String val=buildObjectXml(parameterName,parameterValue,userLabel,soType,resultType);
				str.append(val);
			}
		}
		else
		{
			while (iterator.hasNext())
			{
				parameterName = (String) iterator.next();
				
				if( rootHashtable.get(parameterName) instanceof String )
				{
					userLabel = this.getStringItem(originalTaskInfoMap,"name");	
					parameterValue = (String)rootHashtable.get(parameterName);
					
					// Matching ignores case, so a parameters entry "CPU" selects the key "cpu".
					if( containsIgnoreCase(parameters,parameterName) )
					{	
						if( userLabel == null )
						{
							userLabel = new String("DefaultUserLabel");
						}
						
						resultType=defaultIfNull(this.kpiHash,parameterName);
						if (resultType==null)
							resultType=this.resultType;
						
						String val=buildObjectXml(parameterName,parameterValue,userLabel,soType,resultType);
						str.append(val);

					}
				}
			}
		}
		
	
		return str.toString();
	}

	/**
	 * Handles one SO instance map. A key equal to "message" in any case goes one level deeper
	 * through toObjectsXML. Any other Hashtable value is rendered directly with its key as the SO
	 * type, and non-Hashtable values are dropped.
	 */
	private String buildMessages(Hashtable hashTable,Hashtable originalTaskInfoMap)
	{
		StringBuffer str= new StringBuffer();
		
		Iterator iterator = hashTable.keySet().iterator();
		while (iterator.hasNext())
		{
			Object key = iterator.next();
			
			
			if( ((String)key).equalsIgnoreCase("message") )
			{
				if( hashTable.get(key) != null )
				{
					if( hashTable.get(key) instanceof Hashtable )
					{
						String tempStr =toObjectsXML((Hashtable)hashTable.get(key),originalTaskInfoMap);
						str.append(tempStr);
					}
				} 
			}
			else
			{
				if( hashTable.get(key) instanceof Hashtable )
				{
					String tempStr = toWindmustXML2((Hashtable)hashTable.get(key),originalTaskInfoMap,(String)key);
					str.append(tempStr);
				}
			}
		}
		
		String val=str.toString();
		return val;
	}	

	
	/**
	 * 对rootHashtable中的每个子Hashtable调用buildMessages()生成XML片段
	 * @param rootHashtable
	 * @param originalTaskInfoMap
	 * @return
	 */
	private String buildSubObjects( Hashtable rootHashtable, Hashtable originalTaskInfoMap )
	{
		StringBuffer str= new StringBuffer();
		
		Iterator iterator = rootHashtable.keySet().iterator();
		while (iterator.hasNext())
		{
			Object key = iterator.next();
			if( rootHashtable.get(key) instanceof Hashtable )
			{	
				String tempStr =buildMessages((Hashtable)rootHashtable.get(key),originalTaskInfoMap);
				str.append(tempStr);
			}
		}
		
		String val=str.toString();
		return val;
	}	

	
	/**
	 * 根据collectSoSet中的所有的SO定义轮询出所有的SO并调用buildSubObjects()生成XML片段
	 * @param messagesHashTable
	 * @param originalTaskInfoMap
	 */
	private void appendCollectSoResults( Hashtable messagesHashTable, Hashtable originalTaskInfoMap )
	{
		// Throws NullPointerException if there is no "collectSoSet". Each SO's own map from
		// collectSoSet is passed down as the task info for that SO.
		Hashtable collectSoSet = (Hashtable)originalTaskInfoMap.get("collectSoSet");
		// SOs are matched to results by name: fetchSubMap takes the first message key that
		// contains the SO name, so SO "CPU" can also pick up a key such as "CPU_LOAD".
		for( Iterator it = collectSoSet.keySet().iterator();  it.hasNext();)
		{
			String name = (String) it.next();
			if( collectSoSet.get(name) instanceof Hashtable )
			{	
				Hashtable resultHash = fetchSubMap( messagesHashTable , name );
				if( resultHash == null )
				{
					logger.debug("NmaCollectorAdapterResultParse Message is null:" + name);
					continue;
				}
				
				String tempStr =buildSubObjects( resultHash, (Hashtable) collectSoSet.get(name) );
				
				if( tempStr != null )
				{
					objectsBuffer.append(tempStr);
				}
			}
		}
	}
	/**
	 * 
	 * @param parameterName
	 *            对象参数
	 * @param parameterValue
	 *            对象参数值
	 * @param userLabel
	 *            userLabel
	 * @param probeId
	 *            userLabel以*结尾时接在其后的后缀
	 * @param resultType
	 *            对象类型
	 * @return
	 */
	private String buildObjectXml(String parameterName, String parameterValue,
			String userLabel, String probeId,String resultType)
	{//parameterName名称  parameterValue值 
		// A non-empty filter drops any parameter of another type, returning "" before any counter
		// moves. Example: with filter "performance", a parameter of type "resource" yields
		// nothing.
		if( this.resultType != null&&this.resultType.equals("")==false
				&& this.resultType.equalsIgnoreCase(resultType)!=true)
			return "";
		StringBuffer str = new StringBuffer();
		// Without a filter, objectCount counts every object. With a filter, the id is the running
		// count of that type, so the third performance object gets id 3 across calls. A filtered
		// type other than performance, alarm or resource leaves objectCount unchanged, so the
		// previous id is used again.
		if(this.resultType==null||this.resultType.equals(""))
			this.objectCount++;
		else {
			if (resultType.equalsIgnoreCase("performance"))
				objectCount=++this.performanceCount;
			else if (resultType.equalsIgnoreCase("alarm"))
				objectCount=++this.alarmCount;
			else if (resultType.equalsIgnoreCase("resource"))
				objectCount=++this.resourceCount;
		}
		// Reached only for an empty kpiHash value when no filter is set; the object is then named
		// "resource".
		if( resultType.equals(""))
			resultType = "resource";
		
		String idStr = Integer.toString(objectCount);
		String versionStr = version;
		// The id and name are passed through XMLCharTransfer, while version is only trimmed, so
		// version must be a non-null string.
		str.append("\t<object id=\"" + NmaCollectorCommonFun.XMLCharTransfer(idStr.trim(),true) + "\" name=\""+ NmaCollectorCommonFun.XMLCharTransfer(resultType.trim()) + "\" " + "version=\"" + versionStr.trim() + "\">\r\n");
		// A label ending in '*' or "*;" has that marker replaced by probeId, the SO type key:
		// "host*" with probeId "CPU" gives "hostCPU". The label must be non-empty, and a
		// one-character label other than "*" throws StringIndexOutOfBoundsException at the second
		// test.
		if( userLabel.charAt(userLabel.length() - 1) == '*' )
		{
			String tempHead = userLabel.substring( 0 , userLabel.length() - 1 );
			appendProperty(str, "userLabel", tempHead + probeId );
		}
		else if(  userLabel.charAt(userLabel.length() - 2) == '*' && userLabel.charAt(userLabel.length() - 1) == ';'  )
		{
			String tempHead = userLabel.substring( 0 , userLabel.length() - 2 );
			appendProperty(str, "userLabel", tempHead + probeId );
		}
		else
		{
			appendProperty(str, "userLabel", userLabel);
		}
		appendProperty(str, "parameterName", parameterName);
		appendProperty(str, "value", parameterValue);
		str.append("\t</object>\r\n");
		return str.toString();
	}

	/* 
	 * str : 保存XML的buffer
	 * name: 节点名称
	 * value:节点的值
	 */
	private static void appendProperty(StringBuffer str, String name,
			String value)
	{
		// name must be non-null, because trim() is called on it. A null value is written as empty.
		str.append("\t<property name=\""+ NmaCollectorCommonFun.XMLCharTransfer(name.trim(),true ) + "\">" 
				+ NmaCollectorCommonFun.XMLCharTransfer(value == null ? "" : value.trim())	+ "</property>"
				+ "\r\n");
	}

	
	/**
	 * 看parameters中是否包含key
	 * @param parameters
	 * @param key
	 * @return 
	 */
	private static boolean containsIgnoreCase( List<String> parameters, String key )
	{
		// Null or non-String elements are compared as "", so they match only an empty key.
		for( Iterator it = parameters.iterator(); it.hasNext(); )
		{
			String param = "";
			Object value = it.next();
			if( value != null && value instanceof String )
			{
				param = (String)value;
			}
			if( param.compareToIgnoreCase( key ) == 0 )
			{
				return true;
			}
		}
		
		//返回false，说明parameters中不包含key。
		return false;
	}
	
	/**
	 * 取rootHashTable中key对应的String值
	 * @param rootHashTable
	 * @param key
	 * @return
	 */
	private String getStringItem( Hashtable rootHashTable, String key )
	{
		// Only String values count: a key that holds a map or a number yields null, and so does a
		// null table.
		Hashtable stringHashTable = new Hashtable();
		copyStringHashTable(rootHashTable,stringHashTable);
		return (String) stringHashTable.get(key);
	}
	
	/**
	 * 将Hashtable中所有String对应的子节点都放到另外一个Hashtable中
	 */
	private static void copyStringHashTable( Hashtable oldStringHashTable, Hashtable stringHashTable )
	{
		if( oldStringHashTable == null )
			return;
		
		// The target is cleared only when the source is non-null; for a null source it is left
		// unchanged.
		stringHashTable.clear();
		for( Iterator it = oldStringHashTable.keySet().iterator(); it.hasNext(); )
		{
			String key = (String)it.next();
			if( oldStringHashTable.get(key) instanceof String )
			{
				stringHashTable.put(key,oldStringHashTable.get(key));
			}
		}
	}

	/**
	 * 返回第一个键中包含mapName且值为Hashtable的子节点
	 * @param mapHashTable
	 * @param mapName
	 * @return 
	 */
	private static Hashtable fetchSubMap( Hashtable mapHashTable, String mapName )
	{
		if( mapHashTable == null )
			return null;
		
		// Matching is by substring in Hashtable iteration order, so when several keys contain
		// mapName the one returned is not fixed. Keys must be Strings, or the cast throws
		// ClassCastException.
		for( Iterator it = mapHashTable.keySet().iterator(); it.hasNext(); )
		{
			String key = (String)it.next();
			if( mapHashTable.get(key) instanceof Hashtable )
			{
				if( key.indexOf(mapName) != -1 )
				{
					return (Hashtable)mapHashTable.get(key);
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * 转换成IMonMessage
	 * 
	 * COLLECT_TIME
	 * RESPONSE_TIME
	 * NEXT_COLLECT_TIME
	 * STATE:IS/NA
	 * 
	 * 服务
	 * VALUES
	 *    N/E
	 *       SO
	 *       	属性
	 * @return
	 */
	public Hashtable toIMonMessage()
	{
		// The status map gets COLLECT_TIME, RESPONSE_TIME, NEXT_COLLECT_TIME and DESCRIBE first,
		// then STATE and VALUES.
		Hashtable message = new Hashtable();
		try
		{
			// 当返回协议消息出现异常情况下Hashtable中无response，直接返回原有返回结果集
			if(rootMessage.get("response")==null)
			{
				// This is the input map itself, not a copy. It is returned only when the key named
				// exactly "response" is absent, whereas the constructor accepts any key containing
				// that word.
				return rootMessage;
			}
			
			// Missing times default to the current time formatted by toStringFromDate; a missing
			// RESPONSE_TIME defaults to "0".
			if( responseMap != null && responseMap.get("collectTime") != null )
			{
				message.put("COLLECT_TIME" , responseMap.get("collectTime"));
			}
			else
			{
				message.put("COLLECT_TIME" , NmaCollectorCommonFun.toStringFromDate(new Date()));
			}

			if( responseMap != null && responseMap.get("responseTime") != null )
			{
				message.put("RESPONSE_TIME" , responseMap.get("responseTime"));
			}
			else
			{
				message.put("RESPONSE_TIME" , "0");
			}

			if( responseMap != null && responseMap.get("collectNextTime") != null )
			{
				message.put("NEXT_COLLECT_TIME" , responseMap.get("collectNextTime"));
			}
			else
			{
				message.put("NEXT_COLLECT_TIME" , NmaCollectorCommonFun.toStringFromDate(new Date()));
			}
			
			// DESCRIBE最多取120个字符
			if( responseMap != null && responseMap.get("errorDescription") != null )
			{
				if(responseMap.get("errorDescription").toString().length()>120)
				{
					message.put("DESCRIBE" , responseMap.get("errorDescription").toString().substring(0,120));
				}
				else
				{
					message.put("DESCRIBE" , responseMap.get("errorDescription").toString());
				}
			}
			else
			{
				message.put("DESCRIBE" , "");
			}
			
			
			// 从Model中返回的消息
//			<class name="com.lanrolin.nma.collector.base.message.NmaCollectProtocolMessage">
//			<property name="response">
//			</property>
//			<property name="message">
//				<class name="com.lanrolin.nma.collector.base.message.NmaResultMessage">
//				<property name="NODE">
//					<map>
//						<entry>
//							<key>
//								<property name="IPADDRESS">192.168.132.129</property>
//							</key>
//							<value>
//								<map>
//									<entry>
//										<key>
//											<property name="FULLPOINTER">@192.168.132.129/1.779.2@</property>
//										</key>
//										<value>
//											<map>
//												<entry>
//													<key>
//														<property name="FULLPOINTER">@192.168.132.129/1.779.2@</property>
//													</key>
//													<value>
//														<map>
//															<entry>
//																<key>
//																	<property name="SMP_Main_Engine_Element/Version">2</property>
//																</key>
//																<value>0</value>
//															</entry>
//														</map>
//													</value>
//												</entry>
//											</map>
//										</value>
//									</entry>
//								</map>
//							</value>
//						</entry>
//					</map>
//				</property>
//				</class>
//			</property>
//			</class>

			// STATE:IS 存活
			// STATE:NA 不存活

			// Model出现异常
			/*
			<property name="message">
			<class name="com.lanrolin.nma.collector.base.message.NmaResultMessage">
			<property name="DESCRIBE">org.xml.sax.SAXParseException: Premature end of file.	at org.apache.xerces.parsers.DOMParser.parse(Unknown Source)at</property>
			</class>
			
			// 当返回协议消息出现异常情况下无message
			*/
			if( rootMessage.get("message") == null || !(rootMessage.get("message") instanceof Hashtable) )
			{
				// Every early return from here on gives STATE "NA" with an empty VALUES map.
				message.put("STATE" , "NA");
				message.put("VALUES" , new Hashtable());
				return message;
			}
			
			Hashtable messageAndDescribeHashTable = (Hashtable)rootMessage.get("message");
			
			// 出现DESCRIBE
			if( messageAndDescribeHashTable.get("DESCRIBE") != null )
			{
				message.put("STATE" , "NA");
				message.put("VALUES" , new Hashtable());
				
				return message;
			}
			// messageAndDescribe中包含了NODE等信息
			if( messageAndDescribeHashTable.get("NODE") == null || !(messageAndDescribeHashTable.get("NODE") instanceof Hashtable) )
			{
				message.put("STATE" , "NA");
				message.put("VALUES" , new Hashtable());
				return message;
			}
			
			Hashtable nodeValuesHashTable = (Hashtable)messageAndDescribeHashTable.get("NODE");
			//	<property name="NODE">
			//	<map>
			//	<entry>
			//	<key>
			//	<property name="IPADDRESS">192.168.132.129</property>
			//	</key>
			//	<value>
			//	<map>
			//	<entry>
			//	<key>
			//	<property name="FULLPOINTER">@192.168.132.129/1.779.2@</property>
			//	</key>
			//	<value>
			
			
			// 可能返回空的集合，例如{}
			if( nodeValuesHashTable == null || !nodeValuesHashTable.keySet().iterator().hasNext() )
			{
				message.put("STATE" , "NA");
				message.put("VALUES" , new Hashtable());
				return message;
			}
		
			// NODE中的第一个Hashtable
			Hashtable ipAddressHashTable = (Hashtable)nodeValuesHashTable.get( nodeValuesHashTable.keySet().iterator().next() );
			
			// 可能为空EmptyObject
			if( ipAddressHashTable == null || !ipAddressHashTable.keySet().iterator().hasNext() )
			{
				// At each level only the first entry in iteration order is examined, so with
				// several IPs or elements the one chosen is not fixed. A non-Hashtable entry makes
				// the cast throw, and the catch below handles it.
				message.put("STATE" , "NA");
				message.put("VALUES" , new Hashtable());
				return message;
			}
			
			// IP下的第一个Hashtable
			Hashtable e_nElement_Hashtable = (Hashtable)ipAddressHashTable.get( ipAddressHashTable.keySet().iterator().next() );
			
			// 可能为NULL
			if( e_nElement_Hashtable == null || !e_nElement_Hashtable.keySet().iterator().hasNext() )
			{
				message.put("STATE" , "NA");
				message.put("VALUES" , new Hashtable());
				return message;
			}

			/*
			<property name="message">
				<class name="com.lanrolin.nma.collector.base.message.NmaResultMessage">
				<property name="NODE">
					<map>
					<entry>
						<key>
							<property name="IPADDRESS">10.111.19.223</property>
						</key>
						<value>
						<map>
							<entry>
								<key>
								<property name="FULLPOINTER">@10.111.19.223/1.779.2@</property>
								</key>
								<value>
									<property name="xmlNodeType">iMon</property>
								</value>
							</entry>
						</map>
						</value>
					</entry>
					</map>
				</property>
				</class>

			</property>*/
			if( responseMap.get("errorCode") == null || responseMap.get("errorCode").toString().equals("") || responseMap.get("errorCode").toString().equals("0")  )
			{
				// STATE is IS when errorCode is absent, empty or "0", and NA otherwise.
				message.put("STATE" , "IS");				
			}
			else
			{
				message.put("STATE" , "NA");								
			}

			// String values are replaced by empty Hashtables, so VALUES maps names to maps:
			// {xmlNodeType=iMon} becomes {xmlNodeType={}}. Replacing the values of existing keys
			// leaves the key set unchanged, so this is allowed while iterating keySet. The change
			// is made to the map held inside rootMessage.
			for (Iterator itr = e_nElement_Hashtable.keySet().iterator(); itr.hasNext();)
			{
				Object key = itr.next();
				if (e_nElement_Hashtable.get(key) instanceof String)
				{
					e_nElement_Hashtable.put(key, new Hashtable());
				}
			}
			message.put("VALUES" , e_nElement_Hashtable );
		}
		catch(Exception ex)
		{
			// Any exception is printed and the partly filled map is returned, possibly without
			// STATE or VALUES.
			ex.printStackTrace();
		}
		return message;
	}
	
	public static void main( String args[] )
	{
		
	}


}
