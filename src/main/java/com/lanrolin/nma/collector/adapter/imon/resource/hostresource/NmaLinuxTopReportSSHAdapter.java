/*
 * Logs into a Linux host over SSH with a password, runs one iteration of top and turns its summary
 * lines into nested tables. analysisTopReport gets a connection from openConnection, reads stdout
 * line by line, and passes the text after each Tasks, Cpu(s), Mem or Swap label to
 * putReportSection, which uses splitTokens to build a map from field name to value. The connected
 * flag is shared: openConnection sets it after a successful login, and analysisTopReport clears it
 * after closing. getNumber is a separate helper that turns value strings into Float or Long.
 */
package com.lanrolin.nma.collector.adapter.imon.resource.hostresource;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class NmaLinuxTopReportSSHAdapter {
	private NmaLog4jProxy log = new NmaLog4jProxy(getClass().getName());
	private String host ;
	private int port;
	private String user;
	private String password;
	private boolean connected = false;
	public NmaLinuxTopReportSSHAdapter(String host,int port,String userName,String passwd){
		this.host = host;
		this.port = port;
		this.user = userName;
		this.password = passwd;
		this.connected = false;
	}
	
	/**
	 * Returns a table keyed by section name whose values map each field label to its numeric text,
	 * or null when login fails, nothing is read or an IOException occurs. A connection is opened
	 * only while connected is false; if connected is true, conn stays null and null is returned at
	 * once.
	 */
	public Hashtable analysisTopReport(){
	
		Connection conn = null;
		if(!this.connected) 
			conn = this.openConnection();
		if(conn == null) return null;
		
		Session session = null;
		Hashtable reportTable =null;
		try{
			session = conn.openSession();
			session.requestDumbPTY();
			session.execCommand("top -d 1 -n 1");//1s 间隔取一次数据，输出一组
		 
			BufferedReader stdout = new BufferedReader(new InputStreamReader(
					new StreamGobbler(session.getStdout())));
			long start = System.currentTimeMillis();
			String lineStr = "" ;
			// read the report for at most 50 seconds
			while(System.currentTimeMillis()-start < 50*1000){
				lineStr = stdout.readLine();
				if(lineStr == null)break;
				// The table is created only when the first line arrives, so empty output leaves
				// the result null.
				if(reportTable == null) reportTable = new Hashtable();
				if(lineStr.indexOf("Tasks:") >=0){
					this.putReportSection(reportTable,lineStr.substring(lineStr.indexOf("Tasks:")+6),"Tasks");
				}else if(lineStr.indexOf("Cpu(s)") >=0 ){
					// The match tests for Cpu(s), but the cut starts seven characters after
					// Cpu(s):, which skips the colon as well.
					this.putReportSection(reportTable,lineStr.substring(lineStr.indexOf("Cpu(s):")+7),"Cpu(s)");
				}else if(lineStr.indexOf("Mem:") >=0 ){
					this.putReportSection(reportTable,lineStr.substring(lineStr.indexOf("Mem:")+4),"Mem");
				}else if(lineStr.indexOf("Swap:") >=0){
					System.out.println("Swap报告:"+lineStr);
					this.putReportSection(reportTable,lineStr.substring(lineStr.indexOf("Swap:")+5),"Swap");
				}
			}			
		 session.close();
		 conn.close();
		 this.connected = false;
		} catch (IOException e) {
			log.debug("analysisTopReport() is exception :"+e.getMessage());
			if(session != null) session.close();
			if(conn != null){
				conn.close();
				this.connected = false;
			}
			reportTable = null;
		}
		
		return reportTable;
	}
	
	/**
	 * Strings containing a dot after the first character become Float, with one trailing percent
	 * sign removed; otherwise a last character that is not a digit is removed before parsing as
	 * Long. Examples: "12.5%" gives 12.5 and "1024k" gives 1024. An empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public Object getNumber(String numStr){
		if(numStr== null) return null;
		if(numStr.indexOf('.')>0){ //处理浮点数
			if(numStr.charAt(numStr.length()-1)=='%'){
				return new Float(numStr.substring(0,numStr.length()-1));
			}else{
				return new Float(numStr);
			}
		}
		if(numStr.charAt(numStr.length()-1)>='0'&&numStr.charAt(numStr.length()-1)<='9')
			return new Long(numStr);
		else
			return new Long(numStr.substring(0,numStr.length()-1));
	}
	private Connection openConnection(){
		if(host == null || host.length() == 0) return null;
		Connection conn = new Connection(this.host,this.port);
		boolean authComplete = false;
		try {
			conn.connect(NmaCollectorCommonFun.knownHostsVerifier());
			authComplete = conn.authenticateWithPassword(user,this.password);
			if(!authComplete) {
				log.debug("conn.authenticateWithPassword is failed!!!");
				conn.close();
				this.connected = false;
				conn = null;
			}else{
				this.connected = true;
			}
		} catch (IOException e) {
			log.debug("conn.connect() exception : "+e.getMessage());
			conn.close();
			this.connected = false;
			conn = null;
			
		}
		return conn;
	}
	
	/**
	 * The text is split on commas, and each piece is then split on spaces; only pieces of exactly
	 * two words are kept, stored as name to value. Example: " 120 total, 1 running" gives
	 * {total=120, running=1}. A section with no usable pieces is not added.
	 */
	private void putReportSection(Hashtable repTable,String line,String reportMainName) {
		if(repTable == null || line == null || line.length() ==0||reportMainName.length() == 0)return;
		LinkedList firstlevelLst = this.splitTokens(line,",");
		if(firstlevelLst.size() == 0) return ;
		Hashtable secondtable = new Hashtable();
		for(int i=0;i<firstlevelLst.size();i++){
			LinkedList secondLst = this.splitTokens((String)firstlevelLst.get(i)," ");
			if(secondLst.size() == 2){
				secondtable.put(secondLst.get(1), secondLst.get(0));
			}
		}
		if(!secondtable.isEmpty())
			repTable.put(reportMainName, secondtable);		
	}

	/**
	 * Every nextToken call switches the tokenizer to delims, so the default whitespace delimiters
	 * are never used, and leading delimiters before each token are skipped.
	 */
	private static LinkedList splitTokens(String line,String delims){
		LinkedList lst= new LinkedList();
		StringTokenizer st = new StringTokenizer(line);
		while(st.hasMoreTokens()){
			lst.add(st.nextToken(delims));
		}
		return lst;
	}
}
