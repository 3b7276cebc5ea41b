/*
 * Runs commands on a Windows agent over a framed socket protocol and returns their text output,
 * mainly cscript runs of WMI scripts. openSession connects and sends two commands whose replies
 * must be non-empty. getResultData builds a script command; executeCommand frames and sends it,
 * then reads reply blocks until parseBlocks reports the last one; getResultData then trims the
 * text. executeCommand and parseBlocks share a receive buffer whose unparsed tail carries over
 * between reads.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.socket.NmaSocketConnection;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 监控windows的Wmi服务采集器，以通用的Socket连接方式获取信息.
 */
public class NmaCollectorWmiDO extends NmaSocketConnection implements NmaCollectorBaseDO
{
	protected NmaLog4jProxy log =null;
	private String host=null;
	private int port=0;
	
	public NmaCollectorWmiDO(String head, int port2) {
		super(head, port2);
		log=new NmaLog4jProxy(this.getClass().getName());
		this.host=head;
		this.port=port2;
	}

	/**
	 * 打开会话.
	 */
	public boolean openSession() 
	{
		int result=connection();
		// 2: connection established
		if (result !=2 ) {
			String msg="fail to connect to agent[" + this.host + ":" + this.port + "]. ";
			log.error(msg);
			
			this.close();
			return false;
		}
		// An empty or null reply to either command makes openSession return false.
		String result1=executeCommand("11",30000);
		if ((result1==null) || (result1.equals(""))) {
			String msg="fail to login on agent[" + this.host + ":" + this.port + "]. ";
			log.error(msg);			
			return false;
		}
		result1=executeCommand("5cmd",30000);
		if ((result1==null) || (result1.equals(""))) {
			String msg="fail to open agent console[" + this.host + ":" + this.port + "]. ";
			log.error(msg);			
			return false;
		}
		return true;
	}
	
	/**
	 * 关闭会话
	 */
	public int closeSession() 
	{
		this.close();
		return 0;
	}
	
	public String getResultData(String wmiScriptName,String targetHost,String[] params) {
		return this.getResultData(wmiScriptName,targetHost,params,50000L);
	}
	public String getResultData(String wmiScriptName,String targetHost,String[] params,long timeout) {
		if ( (wmiScriptName==null) || (wmiScriptName.equals(""))) {
			log.error("scriptName is invalid. ");
			return "";
		}
	
		if ( (targetHost==null) || (targetHost.equals(""))) {
			log.debug("hostName is null or \"\". ");
			// Defaults to the agent's own host.
			targetHost="127.0.0.1";
		}
		
		String cmdStr="5cscript /nologo c:\\nma\\" + wmiScriptName + " " + targetHost;
		
		if (params!=null) {
			
			int s=params.length;
    		for(int i=0;i<s;i++){
    			cmdStr += " \""+params[i] + "\" ";
    		}
		}
		log.debug("cmdStr is [" + cmdStr + "]");
		
		String result=executeCommand(cmdStr,timeout);
		StringBuffer output=new StringBuffer(result);
		
		int bIdx=output.indexOf(NmaCollectorWmiDO.VBS_RESULT_BEGIN_FLAG);
		int eIdx=output.indexOf(NmaCollectorWmiDO.VBS_RESULT_END_FLAG);
		// Both markers present: keep only the text between them. The begin marker is 26
		// characters, so with bIdx 6 and eIdx 34 the first delete removes 32 characters and the
		// end marker moves to 34 - 6 - 26 = 2, where the second delete cuts it and everything
		// after it.
		if ((bIdx>=0) && (eIdx>=0)) {
			//结果中包含起始、结束标志族, 判断输出信息包含结果, 略过命令回显
			//结果从返回信息中可直接取出, 简单截取头尾即可
			output.delete(0,bIdx+26);//删除第一个标志前面的的内容以及开始标志
			output.delete(eIdx -bIdx -26,output.length());//删除第二个标志后面的所有内容&结束标志
		}else {
			
			String str2=cmdStr;
			// The echo lacks the first character of cmdStr, so the leading 5 is dropped before
			// matching the echo at the start of the output.
			String cmd_copy=str2.substring(1);//命令字符串回显
			
			if (output.indexOf(cmd_copy) ==0) {
				output.delete(0,cmd_copy.length());
				if (output.indexOf("\r") ==0) {
					output.delete(0,1);//删除多余的"\r"
				}
				if (output.indexOf("\n") ==0) {
					output.delete(0,1);
				}
			}
			
			String str_tail="C:\\>";
			if (output.lastIndexOf(str_tail)==(output.length()-str_tail.length())) {
				//delete last console return prompt
				output.delete(output.length()-str_tail.length(),output.length());
			}
			str_tail="\r\n\r\n";
			if (output.lastIndexOf(str_tail)==(output.length()-str_tail.length())) {
				//delete trailing blank lines
				output.delete(output.length()-str_tail.length(),output.length());
			}
		}
		log.debug("getResultData return result=[" + output.toString() + "]. ");
		return output.toString();
	}

	@Override
	protected synchronized int dealMsg() {
		this.clearStringBuffer();
		return 0;
	}
	
	private String executeCommand(String cmdStr,long overtime){
	
		StringBuffer response=new StringBuffer();
		int len=0;
		
		ByteBuffer recvByteBuf = ByteBuffer.allocate(NmaCollectorWmiDO.RECV_BUF_LENGTH);

		ByteBuffer StartExpectBuf = ByteBuffer.allocate(2);
    	ByteBuffer EndExpectBuf = ByteBuffer.allocate(2);
    	int ptr=0;
		
    	// Frame is ^^, a length byte, 0x00, the command bytes, ^~, the same length byte and 0x00,
    	// eight bytes around the command within the ten spare. For 11 that is ^ ^ 2 0 '1' '1' ^ ~
    	// 2 0; the length byte keeps only the low 8 bits of cmdStr.length().
    	ByteBuffer sendBuf=ByteBuffer.allocate(cmdStr.getBytes().length+10);
    	//制造发送数据头
    	sendBuf.put(NmaCollectorWmiDO.BEGIN_FLAG.getBytes());
    	sendBuf.put((byte)cmdStr.length());
    	sendBuf.put((byte)0x00);
    	//制造发送数据
    	sendBuf.put(cmdStr.getBytes());    	    	    	
    	//制造发送数据尾
    	sendBuf.put(NmaCollectorWmiDO.END_FLAG.getBytes());
    	sendBuf.put((byte)cmdStr.length());
    	sendBuf.put((byte)0x00);
    	int bufLen=sendBuf.position();
    	byte[] sdBuf=new byte[bufLen];
    	sendBuf.position(0);
    	sendBuf.get(sdBuf,0,bufLen);
    	this.sendMsg(sdBuf);
    	
    	StartExpectBuf.put(NmaCollectorWmiDO.BEGIN_FLAG.getBytes());
    	EndExpectBuf.put(NmaCollectorWmiDO.END_FLAG.getBytes());
    	
    	
    	// The first read passes the expected flags with RECV_FIRST; each later read passes null
    	// flags with RECV_AGAIN.
    	HashMap resultHash=this.receive(StartExpectBuf, EndExpectBuf,NmaCollectorWmiDO.RECV_FIRST,(int)overtime);
    	
    	long startTIme=System.currentTimeMillis();
    	
    	while (true) {
    		
    		//a timeout of zero or less waits without limit
    		if ( (System.currentTimeMillis()- startTIme )>overtime ) {
    			if (overtime > 0) {
    				break;
    			}
    		}
    		
    		// receive's hash must hold returnCode and len as Integer and recvByteBuf as a
    		// ByteBuffer; a negative code or length returns the text parsed so far.
    		int rc=((Integer)resultHash.get("returnCode")).intValue();
    		ByteBuffer recvBuf=(ByteBuffer)resultHash.get("recvByteBuf");
    		len=((Integer)resultHash.get("len")).intValue();
    		if ((rc<0) || (len<0)) {
    			log.debug("error:receive() return " + rc);
    			return response.toString();
    		}
    		
    		//检查当前输入缓冲区长度是否足够(parseBlocks还要读数据后的一个字节)
    		if ((recvByteBuf.capacity()-ptr)<=len) {
    			//不足
    			ByteBuffer recvByteBuf2 = ByteBuffer.allocate(ptr + len +20);
    			recvByteBuf2.clear();
    			recvByteBuf.flip();
    			recvByteBuf2.put(recvByteBuf);
    			recvByteBuf.clear();
    			recvByteBuf=recvByteBuf2;
    		}
    		
    		//准备接收数据
    		recvByteBuf.position(ptr);
    		recvBuf.flip();
    		recvByteBuf.put(recvBuf);
    		int flag=0;
    		//检查数据是否完整(有结束标志)
    		flag=this.parseBlocks(recvByteBuf,response);
    		if (flag<0) {
    			log.debug("error:getBlock() retrun  " + flag);
				return response.toString();
			}else if (flag==0) {
				return response.toString();
			}
    		// parseBlocks leaves the position at the count of unparsed bytes it moved to the
    		// front, so the next read appends after them.
    		ptr=recvByteBuf.position();
    		
    		resultHash=this.receive(null,null,NmaCollectorWmiDO.RECV_AGAIN,(int)overtime);
    		
    	}
		return response.toString();
	}
	
    /**
     * Copies position + 1 bytes and scans for inbound blocks laid out as ^^, two length bytes, two
     * code bytes, payload, then ^~ and the same two length bytes. Each payload is appended to
     * response. A length mismatch returns -1, code 01 or 50 marks the last block and gives 0, and
     * otherwise 1 asks for more.
     */
    private int parseBlocks(ByteBuffer recvBuf,StringBuffer response){
    	//convert ByteBuffer to byte[]
    	int s=recvBuf.position()+1;
    	int flag=0;	//set once the last block has arrived
    	
    	byte[] buf=new byte[s];
    	recvBuf.position(0);
    	recvBuf.get(buf,0,s);
    	int flag_begin = -1;
    	int flag_end = -1;
    	int i=10;
    	int header_end=0;
    	while(i<s){
    	
    		while(i<s){//检查起始标志
    			if (buf[i-10]=='^' && buf[i-9]=='^'){
    				flag_begin=i-10;
    				
    				
    				break;
    			}
    			i++;
    		}
    		if (flag_begin ==-1) break;
    		while(i<s){//检查结束标志
    			if (buf[i-4]=='^' && buf[i-3]=='~'){
    				flag_end=i-4;
    				break;
    			}
    			i++;
    		}
    		if (flag_end== -1 ) break;
    		//对信息中的长度校验：
    		if ((buf[flag_begin+2]!=buf[flag_end+2])||(buf[flag_begin+3]!=buf[flag_end+3])){
    			log.debug("收到的消息中的长度表示前后不一.");
    			return -1;
    		}
    		response.append(new String(buf,flag_begin+6,flag_end-flag_begin-6));
    		header_end=i;
    		if (buf[flag_begin+4]=='0' && buf[flag_begin+5]=='1') flag=1;
    		if (buf[flag_begin+4]=='5' && buf[flag_begin+5]=='0') flag=1;
    		i=i+1;
    		flag_begin=-1;
    		flag_end=-1;
    	}
    	//保留未处理部分
    	recvBuf.clear();
    	// The kept count excludes the extra byte copied past the data, e.g. s 50 and header_end 40
    	// keep 9 bytes.
    	if ((s-header_end-1)>0)
    		recvBuf.put(buf,header_end,s-header_end-1);
    	if(flag==0){
    		log.debug("还要继续接收消息...");
    		return 1;	//继续接收
    	}else{//接收完消息了
    		log.debug("已经收完消息了...["+response.toString()+"]");
    		return 0;
    	}
    	
    }
	
	protected synchronized void log(int level, String msg)
	{
		log.debug(msg);
	}
	
	public String getResult(String oid)
	{
		return getResultData(oid,null,null);
	}

	public String getResult(String oid, long timeout) {
	
		return getResultData(oid,null,null,timeout);
	}

	public Hashtable getResult(Hashtable requestHash) {
		return null;
	}
       
	/**
	 * Initial receive buffer size in bytes; executeCommand swaps in a larger buffer when a read
	 * would not fit.
	 */
	private static final int RECV_BUF_LENGTH = 2 * 1024;
    private static final byte RECV_FIRST  = 0x00;
    private static final byte RECV_AGAIN  = 0x01;
    private static final String VBS_RESULT_BEGIN_FLAG = "vbsResultBeginFlag[#$$!!!]";
    private static final String VBS_RESULT_END_FLAG   = "vbsResultEndFlag[#$$!!!]";
    private static final String BEGIN_FLAG = "^^";
    private static final String END_FLAG   = "^~";
}
