/*
 * Runs HTTP GET or POST requests with Apache Commons HttpClient and reports each one's status,
 * body, timing and whether a keyword appears in the body. openSession must be called first: it
 * registers the https protocol and creates the connection manager and client that every request
 * path uses. getUrlSequenceResult walks a list of Hashtables. For each entry it loads the settings
 * into the instance fields through loadParams, configures the client, builds the method, executes
 * it and checks the body. getUrlResult makes one request from the fields set by the constructor.
 * Per-request state such as the current method lives in fields, so one instance handles one
 * request at a time.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class NmaCollectorHttpDO implements NmaCollectorBaseDO
{
    private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
    /**
     * Created by openSession and null until then, so configureClient throws on any request made
     * before it.
     */
    private MultiThreadedHttpConnectionManager connectionManager = null;
    private HttpClient httpClient = null;
    /**
     * Both timeouts are in milliseconds and go to the connection manager params. loadParams resets
     * them to 10000 when an entry gives 0 or no usable value.
     */
    private int connectionTimeout = 10*1000;
    private int soTimeout = 10*1000;
    /**
     * Upper bound for the whole pool; configureClient caps the per-host limit at this value.
     */
    private int maxTotalConnections = 30;
    private int maxConnectionsPerHost = 3;

    private String principal = "";
    private String credential = "";

    /**
     * Holds the request last built by createMethod. readResponseText and openResponseStream read
     * the response from it, so they only give a body after it has been executed.
     */
    private HttpMethod method = null;
    private String url;
    /**
     * Rows of {name, value} sent as the form body of a POST; they are ignored for GET.
     */
    private String[][] params = null;
    private String methodName = "";
    /**
     * Substring searched for in the response body; an empty string turns the check off.
     */
    private String matchWords;
    /**
     * Only the value "ie" (in any case) changes anything: configureClient then sends a fixed
     * browser User-Agent header. Only loadParams sets this field, so the constructors leave it
     * empty.
     */
    private String userAgent = "";
    /**
     * List of Hashtables, one per request, consumed by getUrlSequenceResult.
     */
    private List urls = null;

    public NmaCollectorHttpDO(){}

    /**
     * Sets every field that getUrlResult and configureClient read, except userAgent, which stays
     * empty.
     */
    public NmaCollectorHttpDO(int connTimeout, int soTimeout, int maxThreadsTotal,
                              int maxThreadsPerHost, String principal, String credential,
                              String url, String methodName, String[][] params, String matchWords)
    {
        this.connectionTimeout = connTimeout;
        this.soTimeout = soTimeout;
        this.maxTotalConnections = maxThreadsTotal;
        this.maxConnectionsPerHost = maxThreadsPerHost;
        this.principal = principal;
        this.credential = credential;
        this.url = url;
        this.methodName = methodName;
        this.params = params;
        this.matchWords = matchWords;
    }

    /**
     * Leaves the connection settings at their defaults (10000 ms timeouts, 30 total, 3 per host)
     * and the credentials empty.
     */
    public NmaCollectorHttpDO(String url, String methodName, String[][] params, String matchWords)
    {
        this.url = url;
        this.methodName = methodName;
        this.params = params;
        this.matchWords = matchWords;
    }

    /**
     * Meant for getUrlSequenceResult; loadParams fills every other field from each entry.
     */
    public NmaCollectorHttpDO(List urlList)
    {
        this.urls = urlList;
    }

    /**
     * registerProtocol stores the handler in HttpClient's static protocol registry. After this
     * call, every lookup of "https" in the JVM uses NmaCollectorHttpSecureProtocolSocketFactory
     * with default port 443. Any exception yields false and leaves the client unset. A second call
     * builds a new manager and client.
     */
    public boolean openSession()
    {
        try
        {
            Protocol.registerProtocol("https",
                new Protocol("https", new NmaCollectorHttpSecureProtocolSocketFactory(), 443));

            connectionManager = new MultiThreadedHttpConnectionManager();
            httpClient = new HttpClient(connectionManager);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Buffers the whole body of the executed method and decodes it with the platform default
     * charset. Returns "" when there is no body or when reading fails.
     */
    private String readResponseText()
    {
        byte text[] = null;
        String textStr = "";
        try
        {
            text = method.getResponseBody();
            if (text != null )
            {
                textStr = new String(text);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return textStr;
    }



    /**
     * May return null if the body cannot be opened or there is none.
     */
    private InputStream openResponseStream()
    {
        InputStream is = null;

        try
        {
            is = method.getResponseBodyAsStream();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return is;

    }


    /**
     * Applies the current field values to the client and to its connection manager before each
     * request. The settings from the last call stay in effect until the next one.
     */
    private void configureClient(MultiThreadedHttpConnectionManager cm,
         HttpClient client )
     {
         client.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

         // An empty or other userAgent leaves the library's default header unchanged.
         if(userAgent.equalsIgnoreCase("ie"))
         {
            client.getParams().setParameter(HttpMethodParams.USER_AGENT,
            "Mozilla/4.0   (compatible;   MSIE   5.5;   Windows   NT   5.0)" );
         }


         HttpConnectionManagerParams params = cm.getParams();
         params.setConnectionTimeout(connectionTimeout);
         params.setSoTimeout(soTimeout);
         params.setMaxTotalConnections(maxTotalConnections);

         // The per-host limit is the smaller of the two values. With 30 total and 3 per host it is
         // 3; with 2 total and 3 per host it is 2.
         if( maxTotalConnections > maxConnectionsPerHost )
         {
            params.setDefaultMaxConnectionsPerHost(maxConnectionsPerHost);
         }
         else
         {
            params.setDefaultMaxConnectionsPerHost(maxTotalConnections);
         }

         // The credentials are registered without a realm or host, so the same pair is offered to
         // any server that challenges. Empty strings from loadParams still produce a credentials
         // object.
         UsernamePasswordCredentials cre = new UsernamePasswordCredentials(principal, credential);
         client.getState().setCredentials(null, null, cre);


     }


    /**
     * Builds an unexecuted GET or POST for url. A null name means GET, and the name is matched
     * ignoring case. Any other name, or an exception from the method constructor, returns null,
     * which both callers treat as failure.
     */
    private HttpMethod createMethod(String url, String methodName,
                                    String[][] params)
    {
        if (methodName == null )
        {
            methodName = "GET";
        }

        if( methodName.equalsIgnoreCase("get") )
        {
            GetMethod getMethod;
            try
            {
                getMethod = new GetMethod(url);
            } catch (Exception e)
            {
                logger.error("getMethod HttpException: ["+e.toString()+"]");
                return null;
            }

            return getMethod;
        }
        else if( methodName.equalsIgnoreCase("post") )
        {
            PostMethod postMethod;
            try
            {
                postMethod = new PostMethod(url);
            } catch (Exception e)
            {
                logger.error("getMethod HttpException: ["+e.toString()+"]");
                return null;
            }

            // Each row becomes one form pair. A row that is too short or null gives an empty name
            // or value instead of failing; for example {{"a"}} sends name "a" with an empty value.
            if ( params != null )
            {
                int size = params.length;
                NameValuePair[] nameValuePairs =
                    new NameValuePair[size];
                String name = "";
                String value = "";
                for( int i = 0; i < size ; i++ )
                {
                    try
                    {
                        name = params[i][0];
                    } catch (Exception e)
                    {
                        name = "";
                    }
                    try
                    {
                         value = params[i][1];
                    } catch (Exception e)
                    {
                        value = "";
                    }

                    nameValuePairs[i] = new NameValuePair(name, value);
                }

                postMethod.setRequestBody( nameValuePairs );
            }

            return postMethod;
        }
        else
        {
            return null;
        }



    }


    /**
     * Runs the listed requests in order and stops at the first one that fails; openSession must be
     * called first. On any failure the result holds doErrorDescription and doErrorCode -1.
     * urlSequenceResult, the list of per-request tables so far, is present only when a request was
     * executed and the run ended on a status error, a missed keyword or the last entry. A missed
     * keyword ends the run without an error code, so callers must check isMatched.
     */
    public Hashtable getUrlSequenceResult()
    {
        Hashtable resultHash = new Hashtable();
        StringBuffer doErrorDes = new StringBuffer();
        // A null list is an error here; an empty list skips the loop and ends in the error after
        // it.
        if(urls == null)
        {
            doErrorDes.append("run HttpDo getUrlSequenceResult urlList is null!");
            resultHash.put("doErrorDescription", doErrorDes.toString());
            resultHash.put("doErrorCode",-1);
            return resultHash;
        }

        List returnList  = new ArrayList();
        Iterator iter = urls.iterator();

        while (iter.hasNext())
        {
            Hashtable urlHash = (Hashtable) iter.next();

            // loadParams overwrites the fields with this entry's values. When params, matchWords
            // or userAgent holds a value of the wrong type, the previous entry's value carries
            // over.
            if(!loadParams(urlHash))
            {
                doErrorDes.append("run HttpDo checkParam false!");
                resultHash.put("doErrorDescription", doErrorDes.toString());
                resultHash.put("doErrorCode",-1);
                return resultHash;
            }
            // Must run after loadParams and before execution, so that this entry's timeouts,
            // limits, user agent and credentials take effect.
            configureClient(connectionManager,httpClient);
            method = createMethod(url,methodName,params);

            if( method == null )
            {
                doErrorDes.append("run HttpDo getMethod return null!");
                resultHash.put("doErrorDescription", doErrorDes.toString());
                resultHash.put("doErrorCode",-1);
                return resultHash;
            }

            method.setDoAuthentication( true );

            // The measured time covers only the executeMethod call, not the body read further
            // down.
            long beginTime = System.currentTimeMillis();
            int statusCode = 0;
            try
            {
                statusCode = httpClient.executeMethod(method);
            } catch (Exception e)
            {
                logger.error("getUrlSequenceResult HttpException: ["+e.toString()+"]");
                doErrorDes.append("run HttpDo executeMethod Exception!");
                resultHash.put("doErrorDescription", doErrorDes.toString());
                resultHash.put("doErrorCode",-1);
                return resultHash;
            }

            long endTime = System.currentTimeMillis();
            long urlResponseTime = endTime - beginTime;

            // Status 200-399 counts as success, so a 302 passes, while a 404 or 500 is logged here
            // and ends the run below.
            if( statusCode<200 || statusCode>=400 )
            {
                logger.error("getUrlSequenceResult url=["+url+"] " +
                    "methodName=["+methodName+"] getStatusLine=["
                                           +method.getStatusLine()+"]"   );
            }

            Hashtable urlResult = new Hashtable();
            urlResult.put("url", url);
            urlResult.put("methodName", methodName);
            urlResult.put("responseTime",""+urlResponseTime);

            InputStream is = null;
            String responseStr = "";

            is = openResponseStream();
            try
            {

                // Reads the body in 1024-byte chunks; a null stream leaves responseStr empty.
                // toString decodes with the platform default charset.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len  = 0 ;
                while( is != null && (len=is.read(buf,0,1024))>0 )
                {
                    out.write(buf, 0, len);
                }
                out.flush();
                responseStr = out.toString();
            } catch (IOException e)
            {
                e.printStackTrace();
                // After a read failure responseStr stays "", the connection is released, and the
                // entry is still recorded with an empty body.
                method.releaseConnection();
            }

            urlResult.put("responseString", responseStr);



            urlResult.put("responseStatus",statusCode+"");
            urlResult.put("matchWords", matchWords);

            // A status outside 2xx/3xx ends the sequence with an error
            if( statusCode<200 || statusCode>=400 )
            {
                urlResult.put("isMatched", "false");
                returnList.add(urlResult);
                doErrorDes.append("run HttpDo executeMethod Exception!");
                resultHash.put("doErrorDescription", doErrorDes.toString());
                resultHash.put("doErrorCode",-1);
                resultHash.put("urlSequenceResult", returnList);
                return resultHash;
            }

            // The keyword check is a case-sensitive substring search: matchWords "OK" matches
            // "status OK" but not "ok".
            if( !matchWords.equals("") )
            {
                if(responseStr.indexOf(matchWords) == -1)
                {

                    // A miss ends the run without doErrorCode, so only isMatched reports it.
                    urlResult.put("isMatched", "false");

                    returnList.add(urlResult);
                    resultHash.put("urlSequenceResult", returnList);
                    return resultHash;

                }
                else
                {
                    urlResult.put("isMatched", "true");
                }
           }
           else
           {
                urlResult.put("isMatched", "have no matchWords ");
           }

            returnList.add(urlResult);

            // After the last entry the collected list becomes the result. Otherwise the connection
            // is released before the next entry's request.
            if( !iter.hasNext() )
            {
               resultHash.put("urlSequenceResult", returnList);
               return resultHash;
            }else
            {
                method.releaseConnection();
            }

        }

        // Reached only when urls is empty, because every pass through the loop either returns or
        // has a further entry.
        doErrorDes.append("run HttpDo getUrlSequenceResult return null!");
        resultHash.put("doErrorDescription", doErrorDes.toString());
        resultHash.put("doErrorCode",-1);
        return resultHash;

    }


    /**
     * Copies one entry's settings into the fields and returns false only when url or methodName is
     * missing or empty. For the four numeric keys, a missing value, a non-Integer or 0 all fall
     * back to the defaults (10000, 10000, 30, 3). A missing key makes the unboxing in the
     * comparison throw, and the catch sets the default.
     */
    private boolean loadParams(Hashtable urlHash)
    {
          try
          {
            Integer intTemp = null;
              intTemp =(Integer) urlHash.get("connTimeout");
              if( intTemp == 0 )
              {
                  connectionTimeout = 10*1000;
              }
              else
              {
                  connectionTimeout = intTemp;
              }
          } catch (Exception e)
          {
              connectionTimeout = 10*1000;
          }


        try
        {
            Integer intTemp =(Integer) urlHash.get("soTimeout");
            if( intTemp == 0 )
            {
                soTimeout = 10*1000;
            }
            else
            {
                soTimeout = intTemp;
            }
        } catch (Exception e)
        {
            soTimeout = 10*1000;
        }

        try
        {
            Integer intTemp = (Integer) urlHash.get("maxThreadsTotal");
            if( intTemp == 0 )
            {
                maxTotalConnections = 30;
            }
            else
            {
                maxTotalConnections = intTemp;
            }
        } catch (Exception e)
        {
            maxTotalConnections = 30;
        }
        try
        {
            Integer intTemp = (Integer) urlHash.get("maxThreadsPerHost");
            if( intTemp == 0 )
            {
                maxConnectionsPerHost = 3;
            }
            else
            {
                maxConnectionsPerHost = intTemp;
            }
        } catch (Exception e)
        {
            maxConnectionsPerHost = 3;
        }

        try
        {
            // A non-String value also falls back to "" through the catch.
            principal = (String) urlHash.get("principal");
            if(principal == null )
            {
                principal = "";
            }
        } catch (Exception e)
        {
            principal = "";
        }

        try
        {
            credential = (String) urlHash.get("credential");
            if(credential == null )
            {
                credential = "";
            }
        } catch (Exception e)
        {
            credential = "";
        }

        try
        {
            url = (String) urlHash.get("url");
            if (url == null || url.equals(""))
            {
                logger.error("url is null!");
                return false;
            }
        } catch (Exception e)
        {
            logger.error("url is null!");
            return false;
        }

        try
        {
            methodName = (String) urlHash.get("methodName");
            if (methodName == null || methodName.equals(""))
            {
                logger.error("methodName is null!");
                return false;
            }
        } catch (Exception e)
        {
            logger.error("methodName is null!");
            return false;
        }

        // A missing key sets params to null, but a value of another type leaves the previous
        // params in place.
        try
        {
            params = (String[][]) urlHash.get("params");
        } catch (Exception e)
        {
        }

        try
        {
            matchWords = (String) urlHash.get("matchWords");
            if (matchWords == null )
            {
                matchWords = "";
            }
        } catch (Exception e)
        {
        }

        try
        {
            userAgent = (String) urlHash.get("userAgent");
            if (userAgent == null )
            {
                userAgent = "";
            }
        } catch (Exception e)
        {
        }
        return true;
    }

    /**
     * Releases nothing; the manager and client stay for later calls.
     */
    public int closeSession()
    {
        return 0;
    }



    /**
     * Makes a single request from the constructor-set fields and requires openSession first.
     * Returns the body text, or null when url is null, the method name is unknown or execution
     * throws. The status code is not checked, so an error page is returned like any other body.
     */
    public String getUrlResult()
    {
        if (url == null)
        {
            return null;
        }
        configureClient(connectionManager,httpClient);
        String result = null;
        try
        {
            method = createMethod(url,methodName,params);
            // createMethod can return null for an unknown method name, which yields a null result.
            if (method == null)
            {
                return result;
            }
            method.setDoAuthentication( true );
            httpClient.executeMethod(method);

            // The body is read into a String before the finally block releases the connection.
            return readResponseText();
        }
        catch (HttpException e)
        {
            logger.error("getUrlResult HttpException: ["+e.toString()+"]");
            return result;
        }
        catch (IOException e)
        {
            logger.error("getUrlResult IOException: ["+e.toString()+"]");
            return result;
        }
        finally
        {
            if (method != null) method.releaseConnection();
        }
    }

    public String getResult(String input)
    {
        return null;
    }

    public String getResult(String input, long delayTime)
    {
        return null;
    }

    /**
     * Demo: builds one GET entry with credentials, runs it through openSession,
     * getUrlSequenceResult and closeSession, and prints the result table.
     */
    public static void main(String[] args)
    {

    	List urlList = new ArrayList();
    	Hashtable param = new Hashtable();
    	param.put("url","http://203.0.113.30:9081/wasPerfTool/servlet/perfservlet");
    	param.put("methodName","get");
    	param.put("principal","admin");
    	param.put("credential","changeme");
    	urlList.add(param);
    	
        NmaCollectorHttpDO demo = new NmaCollectorHttpDO(urlList);
        demo.openSession();
        Hashtable result = (Hashtable) demo.getUrlSequenceResult();
        System.out.println(result);
        demo.closeSession();
    }

    public Hashtable getResult(Hashtable param)
    {
        return   null;
    }

}
