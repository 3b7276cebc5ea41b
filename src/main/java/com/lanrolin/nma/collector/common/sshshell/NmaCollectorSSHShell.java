/*
 * Opens a password-authenticated SSH connection checked by a known-hosts verifier, requests a
 * pseudo-terminal and starts an interactive shell. The shell's stdout goes to a reader class
 * loaded by name, which drains output on its own thread. readerClassName, and bo if needed, must
 * be set before openSession. execSshCmd then writes a command and newline to the shell's stdin,
 * waits 200 ms and returns what the reader has buffered. closeSession stops the reader thread
 * before closing the session and then the connection.
 */
package com.lanrolin.nma.collector.common.sshshell;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NmaCollectorSSHShell {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	private String ipAddr;
	private int port;

	private String user;
	private String password;
	private String termType;
	
	/**
	 * Fully qualified name of an NmaCollectorSSHShellReader class, loaded with the thread's
	 * context class loader in connect; if it is null or cannot be loaded, connect closes the
	 * connection and returns false.
	 */
	private String readerClassName;
		
	/**
	 * Handed to the reader unchanged through setBo when the session opens.
	 */
	private Object bo;


	private Connection connection = null;
	private Session session = null;

	private InputStream stdout = null;
	private OutputStream stdin = null;

	private NmaCollectorSSHShellReader reader = null;

	/**
	 * Terminal size is 90 by 30 characters; reserved1 and reserved2 go to requestPTY as the pixel
	 * width and height.
	 */
	private int termWidth = 90;
	private int termHeight = 30;
	private int reserved1 = 0;
	private int reserved2 = 0;


	private byte[] pendingBytes = null;


	public NmaCollectorSSHShell(String ipaddr, int port, String user,String password, String termType) {
		this.ipAddr = ipaddr;
		this.port = port;
		this.user = user;
		this.password = password;
		// Null or empty falls back to "dumb"; setTermType does not apply this default.
		if (termType == null || termType.equals("")) {
			termType = "dumb";
		}
		this.termType = termType;
	}
	/**
	 * Leaves every field at its default, so setters must supply at least ipAddr or connect returns
	 * false at once.
	 */
	public NmaCollectorSSHShell() {
		
	}

	/**
	 * Returns true only when authentication succeeds. A failure after that, such as a bad
	 * readerClassName or PTY error, closes the connection and returns false.
	 */
	public boolean openSession(){
		boolean bRet = false;
		bRet = this.connect();
		return bRet;
	}


	public int closeSession() {
		// The reader is stopped first; stopThread interrupts it and waits up to 300 ms before the
		// streams it reads are closed.
		try {
			if (this.reader != null) {
				this.reader.stopThread();
			}
			if (this.session != null) {
				this.session.close();
			}
			if (this.connection != null) {
				this.connection.close();
			}
		} catch (Exception e) {
		} finally {
			// Reset even when close throws, which is swallowed; the reader field is kept, so
			// isAlive reflects only whether its thread still runs.
			this.session = null;
			this.connection = null;
		}
		// The result is 0 whether or not anything was open.
		return 0;
	}
 
	/**
	 * Returns "" when no session or reader exists, and also on any write error. The output
	 * returned is whatever the reader has buffered after a short wait once the command is written.
	 */
	public String execSshCmd(String cmd) {
		if(this.session == null){
			logger.error("SSH sesseion is null! ");
			return "";
		}
		StringBuffer buf = new StringBuffer("");

		try {
			if(this.reader == null){
				logger.error("SSH StreamReader is null! ");
				return "";			
			}
			//清除反馈消息队列
			this.reader.clearBuffer();
			//向通道中写入命令
			this.stdin.write(cmd.getBytes());
			// The newline makes the shell run the command.
			this.stdin.write('\n');
			Thread.sleep(200);
			// The reader may not have read all of this command's output yet, so b can be
			// partial. dealMsg in the reader also clears the buffer, so output can be consumed
			// before it is read here.
			byte[] b=this.reader.getBytes();
			// Cleared again so output arriving later is not returned for the next command.
			this.reader.clearBuffer();
			
			// Decoded with the platform default charset.
			buf.append(new String(b));
		} catch (Exception e) {
			logger.error("getSshCmdResultData(" + cmd + ") throw exception[" + e.getMessage() + "]. ");
		}
		logger.debug("getSshCmdResultData return strResult=[" + buf.toString() + "]. ");
		return buf.toString();
	}

	private boolean connect() {
		if(ipAddr == null || ipAddr.length() == 0 ){
			return false;
		}
		boolean bRet = false;
		this.connection = new Connection(ipAddr, port);
		try {
			this.connection.connect(NmaCollectorCommonFun.knownHostsVerifier());

			// This result is what connect returns unless opening the shell fails later.
			bRet = this.connection.authenticateWithPassword(this.user, this.password);
			if (!bRet) {
				logger.debug("conn.authenticateWithPassword is failed! ");
				this.connection.close();
				this.connection = null;
			}
		} catch (IOException e) {
			logger.debug("conn.connect() exception : " + e.getMessage());
			this.connection.close();
			this.connection = null;
		}
		// Covers both the failed-authentication and IOException paths, which each null the
		// connection.
		if (this.connection == null) {
			return false;
		}
		try {
			this.session = this.connection.openSession();

			this.session.requestPTY(this.termType, this.termWidth, this.termHeight,
					this.reserved1, this.reserved2, null);
			this.session.startShell();

			this.stdout = this.session.getStdout();
			this.stdin = this.session.getStdin();

			// newInstance uses the class's no-argument constructor, so the reader class must
			// provide one and extend NmaCollectorSSHShellReader.
			this.reader = (NmaCollectorSSHShellReader)Class.forName(this.readerClassName, true, Thread.currentThread().getContextClassLoader()).newInstance();
			// The input must be set before startThread, because run returns immediately when its
			// input is null.
			this.reader.setIn(this.stdout);
			this.reader.setBo(bo);
			this.reader.startThread();
			// Gives the reader thread 200 ms to start before openSession returns.
			Thread.sleep(200);
		} catch (Exception e) {
			logger.error("SSH open session throw exception[" + e.getMessage() + "]. ");
			// The session is null if openSession itself failed, so only an opened one is closed.
			if (this.session != null) {
				this.session.close();
				this.session = null;
			}
			this.connection.close();
			this.connection = null;
			bRet = false;
		}
		return bRet;
	}

	public static void main(String[] args) {}

	public String getIpAddr() {
		return ipAddr;
	}
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getTermType() {
		return termType;
	}
	public void setTermType(String termType) {
		this.termType = termType;
	}
	
	
	public boolean isAlive(){
		if(this.reader == null){
			return false;
		}else{
			return this.reader.isAlive();
		}
	}
	public String getReaderClassName() {
		return readerClassName;
	}
	public void setReaderClassName(String readerClassName) {
		this.readerClassName = readerClassName;
	}
	public Object getBo() {
		return bo;
	}
	public void setBo(Object bo) {
		this.bo = bo;
	}




}
