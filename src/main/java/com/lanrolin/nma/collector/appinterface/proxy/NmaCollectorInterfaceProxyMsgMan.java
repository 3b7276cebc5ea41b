package com.lanrolin.nma.collector.appinterface.proxy;

import java.util.Hashtable;

/**
 * 远程接口处理类，封装命令报文
 *
 */
public class NmaCollectorInterfaceProxyMsgMan
{
    /**
     * 成员名称：source，此成员存放消息的发送者。
     */
	public final static String SOURCE="source";
	/**
	 * 成员名称：dest，此成员存放消息的接受者。	
	 */
	public final static String DEST="dest";
	/**
	 * 成员名称：sequence，此成员存放消息的唯一序列。
	 */
	public final static String SEQUENCE="sequence";
	/**
	 * 成员名称：time，此成员存放消息的发送时间。
	 */
	public final static String TIME="time";
	/**
	 * 成员名称：timeToLive，此成员存放消息的生存期。
	 */
	public final static String TIME_TO_LIVE="timeToLive";
	/**
	 * 成员名称：type，此成员存放消息的类型。
	 */
	public final static String TYPE="type";
	
	/**
	 * 成员名称：option，此成员存放消息的备注。
	 */
	public final static String OPTION="option";
	/**
	 * 成员名称：data，此成员存放消息的数据。
	 */	
	public final static String DATA="data";
    
    
    /**
     * invokeMethod类型的消息中invokeMethodParams成员名称，存放远端调用的方法参数。
     */
    public final static String INVOKE_METHOD_PARAMS="invokeMethodParams";
    
    /**
     * invokeMethod类型的消息中invokeMethodName成员名称，存放远端要调用的方法名。
     */
    public final static String INVOKE_METHOD_NAME="invokeMethodName";
    
    /**
     * extension成员名称，存放远端返回的结果，可以是任何类型。
     */
    public final static String EXTENSION="extension";   
  
    /**
     * 构造消息头结构
     * 
     * @param cmd 命令字
     * @param source 消息发送者
     * @param dest 消息接收者
     * @param sequence 指令序号
     * @param time 时间
     * @param timeToLive 生存期 
     * @param type 消息类型
     * @param option 选项
     * @param data 消息体内容
     * @return 消息
     */
    public static Hashtable packetMsg(String cmd,String source,String dest,String sequence,String time,
    		String timeToLive,String type,String option,Hashtable data)
    {
        Hashtable msg = new Hashtable();
        // KEY_CLIENTID carries the raw source and is left out when source is null, while SOURCE
        // below becomes "null".
        if(source!=null)
        {
        	msg.put("KEY_CLIENTID",source);
        }
        
		// This upper-case TYPE key is separate from the lower-case "type" key set from the type
		// argument.
		msg.put("TYPE","TYPE_INVOKER_TEST");
        msg.put("CMD",cmd);
        // Appending "" turns a null argument into the four-character text "null", so these keys
        // never hold null.
        msg.put(SOURCE,source+"");
        msg.put(DEST,dest+"");
        msg.put(SEQUENCE,sequence+"");
        msg.put(TIME,time+"");
        msg.put(TIME_TO_LIVE,timeToLive+"");
        msg.put(TYPE,type+"");
        msg.put(OPTION,option+"");
        // DATA is left out when data is null, so readers must allow for the key being absent.
        if(data!=null)
        {
        	msg.put(DATA,data);
        }
        return msg;
    }
   
    /**
     * Massage的data字段中主要是为了放置调用的方法名与参数数组
     * @param methodName 调用的方法名
     *
     * @param params 参数数组
     * @return 将调用的方法名与参数数组封装进hashtable
     */
    public static Hashtable packetData(String methodName,Object[] params)
    {
        Hashtable msg = new Hashtable();
        // A null method name is stored as the text "null"; params is left out when it is null.
        msg.put(INVOKE_METHOD_NAME,methodName+"");
        if(params!=null)
        {
            msg.put(INVOKE_METHOD_PARAMS, params);
        }
        return msg;
    }
    
    
    /**
     * 将调用的对象封装进hashtable
     * @param obj 调用的对象信息
     * @return 封装后的hashtable
     */
    public static Hashtable packetExtension(Object obj)
    {
        Hashtable msg = new Hashtable();
        // A null object gives an empty table with no EXTENSION key.
        if(obj!=null)
        {
            msg.put(EXTENSION, obj);
        }
        return msg;
    }
   
}
