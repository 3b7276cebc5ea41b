/*
 * Probes an HTTP URL described by the monitor's command parameters and turns the outcome into a
 * status. doWatch reads the credentials, method, address, timeout, body and match text, then
 * builds a client and a GET or POST request. access runs run on a worker thread and waits for it
 * to finish. run writes the elapsed milliseconds and a match verdict into the shared fields
 * responseTime and matchResult, which access copies into a REC1 table. setState then maps that
 * verdict and time onto a STATE level. httpClient and httpMethod must be set before access is
 * called; otherwise run returns at once and the previous field values are reported.
 */
package com.lanrolin.nma.collector.adapter.imon.url.url;

import com.lanrolin.nma.collector.adapter.imon.NmaCollectorAdaptorBase;
import com.lanrolin.nma.collector.adapter.imon.NmaCollectorMonitorCfg;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class NmaCollectorHttpURLAdaptor extends NmaCollectorAdaptorBase implements Runnable	{
	
	private Thread thread = null; 
	private HttpClient httpClient = null; 
	private HttpMethodBase httpMethod = null; 
	private String principal = "" ; 
	private String credential = "" ;
	private String matchText = "" ;
	/**
	 * Holds the configured timeout in milliseconds as text, and is also reported as the response
	 * time when the request fails.
	 */
	private String timeout = ""; // 连接目标主机超时时间,10秒表示连接失败 
	private String responseTime = "";
	private String requestBody = "";
	/**
	 * Set by run to "OK", "NOMATCH" or "TIMEOUT"; stays "" until a request has run.
	 */
	private String matchResult = "";
	
	
	public NmaCollectorHttpURLAdaptor(NmaCollectorMonitorCfg cfgParam) {
		super(cfgParam);
	}

	protected void doWatch()	{
		try	{
              
			// Each doWatch call creates its own connection manager and client, so no connections
			// are reused between polls.
			MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();  //多线程连接管理 
 
			String param = cfgParam.getCmdParam();
			principal = NmaCollectorCommonFun.getValueByKey(param, "PARAM_PRINCIPAL");
			credential = NmaCollectorCommonFun.getValueByKey(param, "PARAM_CREDENTIAL");
			String cfg = NmaCollectorCommonFun.getValueByKey(param, "PARAM_METHOD");
			String url = NmaCollectorCommonFun.getValueByKey(param, "PARAM_ADDRESS", ';');
			
			//设置URL 
			httpClient = new HttpClient(connectionManager); 
			
			// Any method value other than POST, in any letter case, produces a GET request.
			if ( cfg.equalsIgnoreCase("POST") )	{
				httpMethod = new PostMethod(url);
			}
			else {
				httpMethod = new GetMethod(url); 
			}
			timeout = NmaCollectorCommonFun.getValueByKey(param, "PARAM_TIMEOUT");
			requestBody = NmaCollectorCommonFun.getValueByKey(param, "PARAM_REQBODY");
			
			// When no timeout is configured, 10000 ms is used.
			if ( timeout.equals("") )	timeout = "10000";

			matchText = NmaCollectorCommonFun.getValueByKey(param, "PARAM_MATCH");

			// The client timeout is the configured value plus 10000 ms; for example, an empty
			// setting gives 10000 + 10000 = 20000 ms. A non-numeric value throws here, and the
			// outer catch then returns without setting STATE.
			int connectionTimeout = Integer.parseInt( timeout ) + 10000;

			// The content length is the body's character count, which is only right when each
			// character encodes to one byte.
			if ( httpMethod instanceof PostMethod )	{
				((PostMethod) httpMethod).setRequestBody(requestBody);
				((PostMethod) httpMethod).setRequestContentLength(requestBody.length());
			}
			
			// 设置认证用户名,密码 
			UsernamePasswordCredentials cred = new UsernamePasswordCredentials(principal, 
					credential); 
			// Passing null for the realm and host makes these credentials apply to any realm and
			// host the request meets.
			httpClient.getState().setCredentials(null, null, cred); 
			//连接目标主机超时时间,20秒表示连接失败 
			httpClient.setConnectionTimeout(connectionTimeout); 
			httpClient.setTimeout(connectionTimeout);
			httpMethod.setDoAuthentication(true);
			
			// Blocks until the worker thread has finished the request.
			Hashtable t = access();

			if ( t == null )	{
				log.debug("access http url(" + cfgParam.getIp_addr() + ") occur error!" );
				return;
			}

			Hashtable rec1 = (Hashtable) t.get("REC1");
			
			if ( rec1 == null )	{
				log.debug("access http url(" + cfgParam.getIp_addr() + ") occur error!" );
				value.put("DESCRIBE", "query fail by HTTP" );
				return;
			}
			// VAL1 is the response time string in milliseconds and VAL2 is the match verdict.
			double d = NmaCollectorCommonFun.toDoubleFromObject(rec1.get("VAL1"));
			String s = NmaCollectorCommonFun.toStringFromObject(rec1.get("VAL2"));
			setState(d, s);
			
			msg.put("REC1", rec1);

			return;
			
		} catch(Exception e) {
			return;
		}
	}

	
	/**
	 * STATE starts as "NA" and is raised only when the body matched. The thresholds are then
	 * checked in the order Warning, Minor, Major, Critical, and each hit overwrites the last, so
	 * the last exceeded level wins. Empty thresholds are skipped. For example, with Warning=1000,
	 * Major=3000 and a 3500 ms response, STATE goes IS, then Warning, then Major.
	 */
	protected void setState(double warning, String matchResult)	{
		String param = cfgParam.getCmdParam();
		
		String warn = NmaCollectorCommonFun.getValueByKey(param, "Warning");
		String minor = NmaCollectorCommonFun.getValueByKey(param, "Minor");
		String major = NmaCollectorCommonFun.getValueByKey(param, "Major");
		String critical = NmaCollectorCommonFun.getValueByKey(param, "Critical");		

		double warning_val = NmaCollectorCommonFun.toDoubleFromObject(warn);
		double minor_val = NmaCollectorCommonFun.toDoubleFromObject(minor);
		double major_val = NmaCollectorCommonFun.toDoubleFromObject(major);
		double critical_val = NmaCollectorCommonFun.toDoubleFromObject(critical);

		// A NOMATCH or TIMEOUT verdict leaves STATE at "NA" whatever the response time.
		value.put("STATE", "NA" );
		
		if ( matchResult.equals("OK") )	{
			value.put("STATE", "IS" );
			if ( warning > warning_val && !warn.equals(""))	value.put("STATE", "Warning" );
			if ( warning > minor_val && !minor.equals(""))	value.put("STATE", "Minor" );
			if ( warning > major_val && !major.equals(""))	value.put("STATE", "Major" );
			if ( warning > critical_val && !critical.equals(""))	value.put("STATE", "Critical" );
		}

	}

    /**
     * Starts run on a new thread and polls every 100 ms until it ends, so the call is synchronous.
     * An interrupt is printed and the wait continues. Each call returns a fresh table {REC1:
     * {VAL1: responseTime, VAL2: matchResult}}.
     */
    public Hashtable access() {
        thread = new Thread(this);
        thread.start();
        while (thread.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        Hashtable result = new Hashtable();
        Hashtable tbl = new Hashtable();
        result.put("REC1", tbl);
    	tbl.put("VAL1", responseTime);
    	tbl.put("VAL2", matchResult);
       
        return result;
    }

    public void run() {
        if (httpClient == null) {
            return;
        }

    	// The measured time covers both executing the request and reading the whole response body.
    	long tStart = System.currentTimeMillis();
        long tEnd;
        long tDelta;
        
        try {
        	
			httpClient.executeMethod(httpMethod);
            String rspBody = httpMethod.getResponseBodyAsString();

            tEnd = System.currentTimeMillis();
            tDelta = tEnd - tStart;
        	
            responseTime = "" + tDelta;
            // An empty match text is contained in every body, so any successful response yields
            // "OK".
            if ( rspBody.contains(matchText) )	matchResult = "OK";
            else matchResult = "NOMATCH";
        } catch (Exception ex)	{
        	responseTime = timeout;
            matchResult = "TIMEOUT";
            log.debug("connection timeout, TimeOutFlag=" + timeout + ".");
        } finally {
        	// Runs on success and on failure, so the connection always goes back to the connection
        	// manager.
        	httpMethod.releaseConnection();
        }
    	
    }    
    
	public void main(String[] args)	{
	}

}
