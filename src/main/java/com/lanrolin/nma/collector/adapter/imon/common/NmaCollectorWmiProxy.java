package com.lanrolin.nma.collector.adapter.imon.common;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.socket.NmaSocketConnection;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
*
* 处理客户端与Wmiproxy通讯的TCP连接的封装类。
* 该类继承于NmaSocketConnection
*
*/
public class NmaCollectorWmiProxy extends NmaSocketConnection {
	protected NmaLog4jProxy	log 	= new NmaLog4jProxy(this.getClass().getName());
	private String 			agentHost = null;
	private int 			agentPort = 0;

	/**
	 * 生成Cs通讯处理的实例
	 * @param host			目标Cs的主机地址
	 * @param port			目标Cs的端口号
	 */
	public NmaCollectorWmiProxy(String host ,int port) {
		super(host,port);
		agentHost = host;
		agentPort = port;
	}

	/**
	 * 连接并打开一个访问Cs会话。
	 */	
	public boolean openSession() {
		// connection() must return 2 for the link to count as established. Any other value closes
		// the socket.
		int ret = connection();
		if (ret != 2) {
			log.error("fail to connect to agent["+agentHost+":"+agentPort+"]. ");
			close();
			return false;
		}
		// The login and console commands each wait up to 30 s. An empty reply counts as failure,
		// but the socket stays open.
		String data = doCmd("11",1000*30);
		if (data == null || data.equals("")) {
			log.error("fail to login on agent["+agentHost+":"+agentPort+"]. ");
			return false;
		}
		data = doCmd("5cmd",1000*30);
		if (data == null || data.equals("")) {
			log.error("fail to open agent console["+agentHost+":"+agentPort+"]. ");
			return false;
		}
		return true;
	}
	
	/**
	 * 关闭一个访问Cs会话。需要在最后调用
	 */
	public void closeSession() {
		close();
	}

    /**
	  * 获取ImonProxy的采集数据
	  * @param scriptName name of the script to run
	  * @param hostName target host name (127.0.0.1 if empty)
	  * @param scriptArg command parameter
	  * @param timeoutLen receive echoed data timeout(ms)
	  * @return result of execute cmd(empty string if error)
	  */
		public String getResultData(String scriptName, String hostName, String[] scriptArg, long timeoutLen) {
			
			String	cmdStr = "",data = "";
			if(scriptName==null||scriptName.equals("")){
				log.error("scriptName is invalid. ");
				return ""; 
			} 
			if (hostName == null || hostName.equals("")) {
				log.debug("hostName is null or \"\". ");
				hostName = "127.0.0.1";
			}
			// Scripts are always run from c:\imon through cscript on the proxy host.
			cmdStr = "5cscript /nologo c:\\imon\\" + scriptName + " " + hostName; //组装命令字符串
			if(scriptArg != null ){
				for(String s : scriptArg) { 
					// Each argument is appended after a single space. With the arguments "a" and "b",
					// the string becomes "...host" + " a" + " b".
					cmdStr = cmdStr + " " + s;
				}
			}
			log.debug("cmdStr is ["+cmdStr+"]");
			data = doCmd(cmdStr,timeoutLen);
			return data;
		}
	
	
	@Override
	public int send(String data) {
		ByteBuffer sendBuffer = null;
		// The length is sent as a single byte, so it wraps for data of 256 characters or more. The
		// buffer is sized in bytes. The frame adds 8 bytes, so the 10 extra bytes leave 2 to spare.
		sendBuffer = ByteBuffer.allocate(data.getBytes().length+10);
		sendBuffer.put("^^".getBytes());
		sendBuffer.put((byte)data.length());
		sendBuffer.put((byte)0x00);
		sendBuffer.put(data.getBytes());
		sendBuffer.put("^~".getBytes());
		sendBuffer.put((byte)data.length());
		sendBuffer.put((byte)0x00);
			
		byte[] sendBuf = new byte[sendBuffer.position()];
		sendBuffer.position(0);
		sendBuffer.get(sendBuf,0,sendBuf.length);
		
		return sendMsg(sendBuf);
	}
	
	@Override
	protected synchronized int dealMsg() {
		clearStringBuffer();
		return 0;
	}

	public String doCmd(String cmd, long timeout) {
		StringBuffer retStr = new StringBuffer();
		ByteBuffer msg = ByteBuffer.allocate(2048);
		ByteBuffer beginMark = ByteBuffer.allocate(2);
		ByteBuffer endMark = ByteBuffer.allocate(2);
		int msgLen = 0;
		int len = 0;
		HashMap reRcv = null;
		ByteBuffer tmpBuf = null;
		int ret;

		send(cmd);
		beginMark.put("^^".getBytes());
		endMark.put("^~".getBytes());
		// The first receive waits for the begin and end marks. Later calls receive without marks.
		reRcv = receive(beginMark,endMark,0,(int)timeout);
		long startTime = System.currentTimeMillis();
		
		// A timeout of 0 or less loops until the frames report that the reply is finished or an
		// error occurs.
		while ((System.currentTimeMillis() - startTime) <= timeout || timeout <= 0) {
			ret = ((Integer)reRcv.get("returnCode")).intValue();
			tmpBuf = (ByteBuffer)reRcv.get("recvByteBuf");
			len = ((Integer)reRcv.get("len")).intValue();
			if (ret < 0 || len < 0) {
				log.debug("error:receive() return "+ret);
				return retStr.toString();
			}
			// grow the message buffer when the received data does not fit with the byte getBlock2 reads past it
			if (msg.capacity()-msgLen <= len) {
				// The new buffer holds the existing bytes, the new chunk, and 20 bytes of slack.
				ByteBuffer tmp = ByteBuffer.allocate(msgLen+len+20);
				tmp.clear();
				msg.flip();
				tmp.put(msg);
				msg.clear();
				msg = tmp;
			}
			msg.position(msgLen);
			tmpBuf.flip();
			msg.put(tmpBuf);

			// A result of 1 means the unprocessed bytes are left at the front of msg, and the next
			// chunk is appended after them.
			ret = getBlock2(msg,retStr);
			if (ret < 0) {
				log.debug("error:getBlock() retrun  "+ret);
				return retStr.toString();
			} else if (ret == 0) {
				return retStr.toString();
			}
			msgLen = msg.position();
			reRcv = receive(null,null,1,(int)timeout);
		}
		return retStr.toString();
	}
	
	/**
	 * 从接收缓冲区中取出所有完整的“^^...^~”消息块，把数据追加到retStr，
	 * 未处理完的剩余字节留在缓冲区开头。
	 * @param msg buffer holding the received bytes
	 * @param retStr receives the data of the complete blocks
	 * @return 1 if more data must be received, 0 if finished, -1 if the length fields do not match.
	 */
	private int getBlock2(ByteBuffer msg,StringBuffer retStr) {
		ByteBuffer buf = null;	
		byte[] temp = null;
		int idx = 0;
		int idx1 = 0;
		int idx2 = 0;
		int lastIdx = 0;
		int len = 0;
		boolean isFinished = false;
		
		buf = msg;
		// The scan reaches one byte past the written data. The index starts at 10 so that the
		// back-offsets of -10 and -4 stay in range.
		len = buf.position()+1;
		temp = new byte[len];
		buf.position(0);
		buf.get(temp,0,temp.length);
		idx1 = -1;
		idx2 = -1;
		idx = 10;
		while(idx < len) {
			for(;idx<len;idx++) {
				if(temp[idx-10]==(byte)'^' && temp[idx-9]==(byte)'^') {
					idx1 = idx-10;
					break;
				}
			}
			if(idx1<0) {
				break;
			}
			for(;idx<len;idx++) {
				if(temp[idx-4]==(byte)'^' && temp[idx-3]==(byte)'~') {
					idx2 = idx-4;
					break;
				}
			}
			if(idx2<0) {
				break;
			}
				
			// Bytes 2 and 3 after each mark must match between the head and the tail of the frame,
			// otherwise the frame is rejected.
			if (temp[idx1+2]!=temp[idx2+2] || temp[idx1+3]!=temp[idx2+3]) {
				log.debug("收到的消息中的长度表示前后不一.");
				return -1;
			}
				
			// The frame data starts 6 bytes after "^^", which skips the 2-byte mark, the 2 length
			// bytes, and a 2-character code.
			retStr.append((new String(temp,idx1+6,idx2-idx1-6)));
			lastIdx = idx;
			// The codes "01" and "50" mark the last frame of a reply.
			if (temp[idx1+4]==(byte)'0' && temp[idx1+5]==(byte)'1') {
				isFinished = true;
			}
			if (temp[idx1+4]==(byte)'5' && temp[idx1+5]==(byte)'0') {
				isFinished = true;
			}
			idx++;
			idx1 = -1;
			idx2 = -1;
		}
		buf.clear();
		// keep the unprocessed bytes at the start of the buffer
		if(len-lastIdx-1>0) {
			buf.put(temp,lastIdx,len-lastIdx-1);
		}
		if(!isFinished) {
			log.debug("还要继续接收消息...");
			return 1;
		}
		log.debug("已经收完消息了..."+"["+retStr.toString()+"]");
		return 0;
	}
	
	protected synchronized void log(int level ,String msg){
		log.debug(msg);
	}
}
