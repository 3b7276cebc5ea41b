/*
 * Fetches a configured sequence of HTTP URLs and turns the per-URL results into a string table.
 * executeCmd expands the urlSequence parameter into an XML document and reads each child element
 * into a Hashtable of connection settings, filling in defaults. It hands that list to a new
 * NmaCollectorHttpDO and stores the returned result list under old_cmd_response. cmdResulttoTable
 * then converts the list into rows, using the first result's keys as the header row. The data
 * object held in the field serves only openSession and closeSession, while each executeCmd call
 * opens and closes its own.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorHttpDO;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NmaCollectorHttpSo extends NmaCollectorSOBase
{
  /**
   * Created by the constructor, so it is never null for openSession and closeSession.
   */
  private NmaCollectorHttpDO httpDataObject = null;

  public NmaCollectorHttpSo()
  {
    this.httpDataObject = new NmaCollectorHttpDO();
  }

  protected NmaCollectorBaseDO getDO()
  {
    return this.httpDataObject;
  }

  /**
   * Only forwards to the base class and returns 0, whereas NmaCollectorCliSO returns 1 on success.
   */
  public int initParameters(NmaCollectorAdapterInputParameter inParam)
  {
    super.initParameters(inParam);
    return 0;
  }

  /**
   * Returns 0 on success and -1 when the data object fails to open.
   */
  public int openSession() {
    if (this.httpDataObject.openSession())
    {
      return 0;
    }
    return -1;
  }

  public int closeSession()
  {
    return this.httpDataObject.closeSession();
  }

  /**
   * Splits a query-style string on & and then on =, e.g. "a=1&b=2" gives {{"a","1"},{"b","2"}}; ""
   * gives {{""}}, "k=" gives {{"k"}} because String.split drops trailing empty strings, and
   * "a=b=c" gives a three-element row.
   */
  private static String[][] parseParams(String urlParamString)
  {
    String[] paramSet = urlParamString.split("&");
    for (int i = 0; i < paramSet.length; i++) {
      paramSet[i] = paramSet[i];
    }
    String[][] httpResponseCode = new String[paramSet.length][];
    for (int i = 0; i < paramSet.length; i++) {
      httpResponseCode[i] = paramSet[i].split("=");
    }
    return httpResponseCode;
  }

  /**
   * Supports only GetUrlSequence; returns 0 after storing the result List under old_cmd_response,
   * or -1 with a reason appended to errorDescription.
   */
  protected int executeCmd(NmaElementParser cmdCfg, Hashtable cmdResultResult, Hashtable localResult) {
    String cmd;
    try {
      cmd = cmdCfg.getSubElementValueByPath("cmd");
    } catch (Exception e) {
      cmd = "";
    }
    if (!cmd.equalsIgnoreCase("GetUrlSequence")) {
      this.errorDescription.append("NmaCollectorHttpSo cmd:").append(cmd).append(" is not support!");
      return -1;
    }

    NmaElementParser urlSequenceElement = cmdCfg.getSubElementByPath("cmdParams\\urlSequence");
    if (urlSequenceElement == null) {
      this.errorDescription.append("run HttpSo urlSequenceElement  is null!");
      return -1;
    }
    String urlSequenceVar;
    // The element's text is a template rather than the XML itself: it goes through replaceVarInCmd
    // with localResult, is trimmed, and only then is parsed.
    if ((urlSequenceVar = urlSequenceElement.getValue()) == null || urlSequenceVar.equals("")) {
      this.errorDescription.append("run HttpSo cmdParams urlSequenceVar is null!");
      return -1;
    }
    String urlSequenceXmlString = replaceVarInCmd(urlSequenceVar, localResult);
    if (urlSequenceXmlString == null) {
      this.errorDescription.append("run HttpSo replaceVarInCmd return null!");
      return -1;
    }
    String urlSequenceXmlStringTrim = urlSequenceXmlString.trim();
    NmaElementParser urlSequenceEle = new NmaElementParser();
    int open_ret;
    // openFromString signals success with 0; any other value aborts the command.
    if ((open_ret = urlSequenceEle.openFromString(urlSequenceXmlStringTrim)) != 0) {
      this.errorDescription.append("run HttpSo open  urlSequenceXmlString to Element fail!");

      return -1;
    }

    List urlSequence = new ArrayList();
    // Each direct child of the parsed root describes one URL; zero children yields an empty
    // sequence, which is still sent to the data object.
    int urlNumber = urlSequenceEle.getTotalChildElement();
    NmaElementParser urlEle = null;

    for (int iCount = 0; iCount < urlNumber; iCount++)
    {
      String value_String = "";
      Hashtable urlInfo = new Hashtable();
      // These defaults apply when an element is absent or its text does not parse as an int; for
      // example, a connTimeout of "10s" falls back to 10000.
      int connTimeout = 10000;
      int soTimeout = 10000;
      int maxThreadsTotal = 30;
      int maxThreadsPerHost = 3;
      String principal = "";
      String credential = "";
      String methodName = "";
      String url = "";
      String matchWords = "";
      String userAgent = "";
      String postPataString = "";
      urlEle = urlSequenceEle.getChildElement(iCount);

      NmaElementParser urlElementParam = urlEle.getSubElementByPath("connTimeout");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          connTimeout = Integer.parseInt(value_String);
        }
        catch (Exception e) {
          connTimeout = 10000;
        }
      }
      urlElementParam = urlEle.getSubElementByPath("soTimeout");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          soTimeout = Integer.parseInt(value_String);
        }
        catch (Exception e) {
          soTimeout = 10000;
        }
      }
      urlElementParam = urlEle.getSubElementByPath("maxThreadsTotal");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          maxThreadsTotal = Integer.parseInt(value_String);
        }
        catch (Exception e) {
          maxThreadsTotal = 30;
        }
      }
      urlElementParam = urlEle.getSubElementByPath("maxThreadsPerHost");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          maxThreadsPerHost = Integer.parseInt(value_String);
        }
        catch (Exception e) {
          maxThreadsPerHost = 3;
        }
      }

      urlElementParam = urlEle.getSubElementByPath("userAgent");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          userAgent = value_String;
        } catch (Exception e) {
          userAgent = "";
        }
      }
      urlElementParam = urlEle.getSubElementByPath("principal");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          principal = value_String;
        } catch (Exception e) {
          principal = "";
        }
      }
      urlElementParam = urlEle.getSubElementByPath("credential");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          credential = value_String;
        } catch (Exception e) {
          credential = "";
        }
      }
      urlElementParam = urlEle.getSubElementByPath("url");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          url = value_String;
        } catch (Exception e) {
          url = "";
        }
      }
      // methodName stays empty when the element is absent; "get" is used only if reading its value
      // throws.
      urlElementParam = urlEle.getSubElementByPath("methodName");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          methodName = value_String;
        } catch (Exception e) {
          methodName = "get";
        }
      }
      urlElementParam = urlEle.getSubElementByPath("postMethodParams");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          postPataString = value_String;
        } catch (Exception e) {
          postPataString = "";
        }
      }
      urlElementParam = urlEle.getSubElementByPath("matchWords");
      if (urlElementParam != null) {
        try {
          value_String = urlElementParam.getValue();
          matchWords = value_String;
        } catch (Exception e) {
          matchWords = "";
        }
      }

      urlInfo.put("connTimeout", Integer.valueOf(connTimeout));
      urlInfo.put("soTimeout", Integer.valueOf(soTimeout));
      urlInfo.put("maxThreadsTotal", Integer.valueOf(maxThreadsTotal));
      urlInfo.put("maxThreadsPerHost", Integer.valueOf(maxThreadsPerHost));
      urlInfo.put("principal", principal);
      urlInfo.put("credential", credential);
      urlInfo.put("methodName", methodName);
      urlInfo.put("url", url);
      urlInfo.put("matchWords", matchWords);
      urlInfo.put("userAgent", userAgent);
      // Post parameters are stored already split as a String[][]; an empty postMethodParams
      // becomes {{""}}.
      urlInfo.put("params", parseParams(postPataString));
      urlSequence.add(urlInfo);
    }
    // Separate from the httpDataObject field: this local instance carries the URL list and is
    // opened and closed within this call.
    NmaCollectorHttpDO httpDataObject = new NmaCollectorHttpDO(urlSequence);
    httpDataObject.openSession();
    Hashtable ret = httpDataObject.getUrlSequenceResult();
    String do_errorDescription = (String)ret.get("doErrorDescription");
    // An error text from the data object is appended but does not fail the command; only a missing
    // result list does.
    if ((do_errorDescription != null) && (!do_errorDescription.equals(""))) {
      this.errorDescription.append(do_errorDescription);
    }
    List urlSequenceResult = (List)ret.get("urlSequenceResult");
    httpDataObject.closeSession();

    if (urlSequenceResult == null) {
      this.errorDescription.append("run HttpSo getUrlSequenceResult  return null!");
      return -1;
    }
    cmdResultResult.put("old_cmd_response", urlSequenceResult);
    return 0;
  }

  /**
   * Builds a String[][] where row 0 holds the first result's keys and each following row holds one
   * result's values; e.g. two results with keys code and time give three rows. Values must be
   * Strings or toArray throws ArrayStoreException, and columns line up only if each Hashtable
   * iterates its values in the same order as the first one's keys.
   */
  protected void cmdResulttoTable(NmaElementParser cmdCfg, Hashtable cmdResultResult)
  {
    List oldCmdResponse = null;
    try {
      // A value that is not a List raises ClassCastException, which is treated the same as an
      // absent one.
      oldCmdResponse = (List)cmdResultResult.get("old_cmd_response");
    } catch (Exception e) {
      oldCmdResponse = null;
    }
    if (oldCmdResponse == null) {
      this.errorDescription.append("run HttpSo getUrlSequenceResult  return null!");
      return;
    }

    Iterator iter = oldCmdResponse.iterator();

    List returnList = new ArrayList();

    if (iter.hasNext()) {
      Hashtable rtt = (Hashtable)iter.next();

      returnList.add(new LinkedList(rtt.keySet()).toArray(new String[0]));
      returnList.add(new LinkedList(rtt.values()).toArray(new String[0]));
    }

    while (iter.hasNext()) {
      Hashtable rtt = (Hashtable)iter.next();
      returnList.add(new LinkedList(rtt.values()).toArray(new String[0]));
    }

    String[][] cmdResultTable = (String[][])returnList.toArray(new String[0][0]);

    cmdResultResult.put("cmdResultTable", cmdResultTable);
    // rowCount includes the header row, so two results give "3"; an empty list gives "0" for both
    // rowCount and maxColCount.
    cmdResultResult.put("rowCount", cmdResultTable.length+"");
    int colCount = 0;
    for (int iCount = 0; iCount < cmdResultTable.length; iCount++) {
      if (cmdResultTable[iCount].length > colCount) {
        colCount = cmdResultTable[iCount].length;
      }
    }

    cmdResultResult.put("maxColCount", colCount+"");
    cmdResultResult.put("errorCode", "0");
  }

  /**
   * Leaves old_cmd_response as the List from executeCmd, which is the form cmdResulttoTable
   * expects.
   */
  protected void preToTable(NmaElementParser cmdCfg, Hashtable cmdResultResult)
  {
  }
}
