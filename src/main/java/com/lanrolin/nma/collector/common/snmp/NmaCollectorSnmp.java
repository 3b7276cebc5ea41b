/*
 * Wraps the westhawk SNMP stack to read and write values on one agent, holding the target address,
 * the protocol version and either a community string or SNMPv3 user settings. open() builds the
 * one context that matches snmpVersion. Every request method then gets a fresh BlockPdu bound to
 * that context through newBlockPdu, so open must come before any request, and close() destroys
 * whatever contexts exist. Single GET, GETNEXT and SET calls feed the higher-level helpers:
 * GETNEXT walks for subtrees and tables, GET loops for rows, and SET followed by GET for checked
 * updates. The static helpers turn colon-separated hex strings into text or formatted dates.
 */
package com.lanrolin.nma.collector.common.snmp;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import uk.co.westhawk.snmp.pdu.BlockPdu;
import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.AsnNull;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.AsnObjectId;
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.AsnUnsInteger;
import uk.co.westhawk.snmp.stack.AsnUnsInteger64;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.SnmpContextv2c;
import uk.co.westhawk.snmp.stack.SnmpContextv3;
import uk.co.westhawk.snmp.stack.varbind;

public class NmaCollectorSnmp {
/**
 * Codes passed to the set methods and mapped to ASN.1 objects in createAsnValue. Codes 51 to 53
 * all build AsnUnsInteger but with different type tags, and any code not listed here is handled
 * like DTYPE_AsnInteger.
 */
public static final int DTYPE_AsnInteger = 0;
public static final int DTYPE_AsnNull = 10;
public static final int DTYPE_AsnObjectId = 20;
public static final int DTYPE_AsnOctets = 30;
public static final int DTYPE_AsnPrimitive = 40;
public static final int DTYPE_AsnUnsInteger = 50;
public static final int DTYPE_AsnTIMETICKS = 51;
public static final int DTYPE_AsnCOUNTER = 52;
public static final int DTYPE_AsnGAUGE = 53;
public static final int DTYPE_AsnUnsInteger64 = 60;

//但AsnPrimitive数据类型的时候,dataType值是: 40

 private SnmpContext v1Context=null;
 /**
  * Together with v1Context, only the field for the current snmpVersion is filled by open(), and
  * newBlockPdu reads that same field.
  */
 private SnmpContextv2c v2cContext=null;
 private SnmpContextv3 v3Context=null;

 private String host = "127.0.0.1";
 private int port = 161;
 private String comm = "public";

 private boolean opened = false;

 /**
  * Values other than 1, 2 or 3 make open() return false, while newBlockPdu sends anything other
  * than 1 or 2 through v3Context.
  */
 private int snmpVersion = 1;//1 v1; 2 v2c; 3 v3

 /**
  * SNMPv3 user settings, set only by the ten-argument constructor and copied into the context by
  * open() only when snmpVersion is 3.
  */
 private byte[] contextEngineId = null;
 private String contextName = "";
 private String userName = "";
 private boolean useAuthentication = false;
 private String userAuthPassw = "";
 private int authenticationProtocol = 0;
 private boolean usePrivacy = false;
 private String userPrivacyPassword = "";

 public NmaCollectorSnmp() {
  super();
  Logger tempLog = Logger.getLogger(this.getClass().getName());
 }

 /**
  * A null host or community, or port 0, keeps the field default; snmpVersion is stored without a
  * range check.
  */
 public NmaCollectorSnmp(int snmpVersion, String host, int port, String comm) {
  super();
  Logger tempLog = Logger.getLogger(this.getClass().getName());
  if (host!=null)
  {
   this.host = host;
  }
  if (port!=0)
  {
   this.port = port;
  }
  if (comm!=null)
  {
   this.comm = comm;
  }
  this.snmpVersion = snmpVersion;
 }

 /**
  * Always selects SNMPv3 and leaves the community at its default. Host and port get the same null
  * and zero fallback as the other constructor, but the credential fields are stored as passed, so
  * a null contextName replaces the empty default.
  */
 public NmaCollectorSnmp(String host, int port, byte[] contextEngineId, String contextName,
			String userName, boolean useAuthentication, String userAuthPassw, int authenticationProtocol,
			boolean usePrivacy, String userPrivacyPassword)
 {
	 super();
	 Logger tempLog = Logger.getLogger(this.getClass().getName());
	 if (host!=null)
	 {
		 this.host = host;
	 }
	 if (port!=0)
	 {
		 this.port = port;
	 }
	 
	 this.contextEngineId = contextEngineId;
	 this.contextName = contextName;
	 this.userName = userName;
	 this.useAuthentication = useAuthentication;
	 this.userAuthPassw = userAuthPassw;
	 this.authenticationProtocol = authenticationProtocol;
	 this.usePrivacy = usePrivacy;
	 this.userPrivacyPassword = userPrivacyPassword;
	 
	 this.snmpVersion = 3;
 }

 
 public String getHost() {
	return host;
 }

 public int getPort() {
		return port;
	}

 public String getComm() {
		return comm;
	}

 public byte[] getContextEngineId() {
		return contextEngineId;
	}

 public String getContextName() {
		return contextName;
	}

 public int getSnmpVersion() {
		return snmpVersion;
	}

 public boolean isUseAuthentication() {
		return useAuthentication;
	}

 public boolean isUsePrivacy() {
		return usePrivacy;
	}

 public String getUserAuthPassw() {
		return userAuthPassw;
	}

 public String getUserName() {
		return userName;
	}

 public String getUserPrivacyPassword() {
		return userPrivacyPassword;
	}

 public boolean isOpen() {
  return opened;
 }

 /**
  * Converts the text of a value into the ASN.1 object for a SET. The integer, unsigned and 64-bit
  * codes parse with Integer.parseInt, so their text must fit the int range. A non-numeric string
  * throws NumberFormatException to the caller, and neither set method catches around this call.
  */
 private static AsnObject createAsnValue(String actValue, int dataType){
  AsnObject actAsn=null;
  switch(dataType){
   case DTYPE_AsnInteger:
    {
    	actAsn = new AsnInteger(Integer.parseInt(actValue));
     break;
    }
   case DTYPE_AsnNull:
    {
    	actAsn = new AsnNull();
     break;
    }
   case DTYPE_AsnObjectId:
    {
    	actAsn = new AsnObjectId(actValue);
     break;
    }
   case DTYPE_AsnOctets:
    {
    	actAsn = new AsnOctets(actValue);
     break;
    }
   case DTYPE_AsnPrimitive:
    {
    	// No object is built for this code, so the binding is added with a null value.
    	actAsn = null;
     break;
    }
   case DTYPE_AsnUnsInteger:
    {
     actAsn = new AsnUnsInteger(Integer.parseInt(actValue));
     break;
    }
   case DTYPE_AsnUnsInteger64:
   {
	actAsn = new AsnUnsInteger64(Integer.parseInt(actValue));
	break;
   } 
   case DTYPE_AsnTIMETICKS:
   {
	   // TimeTicks, Counter and Gauge parse with Long.parseLong, so values above Integer.MAX_VALUE
	   // such as 3000000000 are accepted; the byte is the SNMP application tag of that type (0x43
	   // TimeTicks, 0x41 Counter, 0x42 Gauge).
	   actAsn = new AsnUnsInteger(Long.parseLong(actValue), (byte) 0x43);
    break;
   }
   case DTYPE_AsnCOUNTER:
   {
	   actAsn = new AsnUnsInteger(Long.parseLong(actValue), (byte) 0x41);
    break;
   }
   case DTYPE_AsnGAUGE:
   {
	   actAsn = new AsnUnsInteger(Long.parseLong(actValue), (byte) 0x42);
    break;
   }
   default:
    {
    	actAsn = new AsnInteger(Integer.parseInt(actValue));
    }
  }
  return actAsn;
 }


 /**
  * Destroys any earlier context of the same version before building a new one, so a repeated open
  * does not keep two. Returns false for an unknown version or when building the context throws.
  */
 public boolean open() {
		try {
			opened = true;
			if (snmpVersion == 1)
			{
				if (this.v1Context != null)
				{
					this.v1Context.destroy();
				}
				   
				this.v1Context = new SnmpContext(this.host, this.port);
				this.v1Context.setCommunity(this.comm);
			} else if (snmpVersion == 2)
			{
				if (this.v2cContext != null)
				{
					this.v2cContext.destroy();
				}
				   
				this.v2cContext = new SnmpContextv2c(this.host, this.port);
				this.v2cContext.setCommunity(this.comm);
			} else if (snmpVersion == 3)
			{
				if (this.v3Context != null)
				{
					this.v3Context.destroy();
				}
				   
				this.v3Context = new SnmpContextv3(this.host, this.port);
				this.v3Context.setContextEngineId(this.contextEngineId);
				this.v3Context.setContextName(this.contextName);
				this.v3Context.setUserName(this.userName);
				this.v3Context.setUseAuthentication(this.useAuthentication);
				this.v3Context.setUserAuthenticationPassword(this.userAuthPassw);
				this.v3Context.setAuthenticationProtocol(this.authenticationProtocol);
				this.v3Context.setUsePrivacy(this.usePrivacy);
				this.v3Context.setUserPrivacyPassword(this.userPrivacyPassword);
			} else
			{
				return false;
			}
			   
			return true;
		} catch (IOException ex) {
		} catch (Exception ie) {
		}
		return false;
 }

 /**
  * Clears every existing context whichever version made it; the null checks make a second call
  * only reset the flag.
  */
 public void close() {
	 if (this.v1Context != null)
	 {
		 this.v1Context.destroy();
		 this.v1Context = null;
	 }
	 if (this.v2cContext != null)
	 {
		 this.v2cContext.destroy();
		 this.v2cContext = null;
	 }
	 if (this.v3Context != null)
	 {
		 this.v3Context.destroy();
		 this.v3Context = null;
	 }
	 opened = false;
 }

 /**
  * open() must have run first, or the chosen context field is still null.
  */
 private BlockPdu newBlockPdu()
 {
	 BlockPdu pdu = null;
	 
	 if (snmpVersion == 1)
	 {
		 pdu = new BlockPdu(this.v1Context);
	 }
	 else if (snmpVersion == 2)
	 {
		 pdu = new BlockPdu(this.v2cContext);
	 }
	 else
	 {
		 pdu = new BlockPdu(this.v3Context);
	 }
	 
	 return pdu;
 }
 
 /**
  * Asking the BlockPdu for its response binding sends the request and waits for the reply or the
  * end of the retries. Any exception and a null value both yield the empty string, so callers
  * cannot tell an empty value from a failed request.
  */
 private static String getResponseValue(BlockPdu pdu)
 {
	 String val = "";
	 
	 try{
	  AsnObject respValue;
	  AsnObjectId respOid;
		  
	  varbind respVb;
		  
	  respVb = pdu.getResponseVariableBinding();
	  respOid = respVb.getOid();
		  
	  respValue = respVb.getValue();
	  if (respValue != null)
	  {
		  val = respValue.toString();
	  }
	 } catch (PduException pex) {
	 } catch (IOException ie) {
	 } catch (Exception ie) {
	 }
	 
	 return val;
 }

 /**
  * On any failure both entries stay null, and a null value leaves only the second one null;
  * getBulk and getTable end their walks when the first entry is null.
  */
 private static String[] getResponseOidAndValue(BlockPdu pdu)
 {
	 String[] vals = new String[2];
	 
	 try{
		 AsnObjectId respOid;
		  
		 varbind respVb;
			  
		 respVb = pdu.getResponseVariableBinding();
		 respOid = respVb.getOid();
		 vals[0] = respOid.getValue();
			  
		 AsnObject respValue;
		 respValue = respVb.getValue();
		 if (respValue != null)
		 {
			 vals[1] = respValue.toString();
		 }
		 
	 } catch (PduException pex) {
	 } catch (IOException ie) {
	 } catch (Exception ie) {
	 }
	 
	 return vals;
 }
 
 public String doSingleGetRequest(String oid)
 {
  BlockPdu snmpPdu;
  snmpPdu = this.newBlockPdu();
  // Retry intervals in milliseconds, the same in every request method; nothing is sent until the
  // response is asked for.
  snmpPdu.setRetryIntervals(new int[]{500, 1000, 2000});
  snmpPdu.setPduType(0); // GET
  snmpPdu.addOid(oid);
  return getResponseValue(snmpPdu);
 }

 /**
  * The agent answers GETNEXT with the first OID after the given one, so feeding each returned OID
  * back in walks the tree in order.
  */
 public String[] doSingleGetNextRequest(String oid)
 {
  BlockPdu snmpPdu;
  snmpPdu = this.newBlockPdu();
  snmpPdu.setRetryIntervals(new int[]{500, 1000, 2000});
  snmpPdu.setPduType(2); // GETNEXT
  
  snmpPdu.addOid(oid);
  String[] nextOidValue = getResponseOidAndValue(snmpPdu);
  
  return nextOidValue;
 }

 public Map doMultiGetRequest(String[] oidStringArray) {
  BlockPdu snmpPdu = null;
  Hashtable ht = null;
  snmpPdu = this.newBlockPdu();
  snmpPdu.setRetryIntervals(new int[]{500, 1000, 2000});
  
  // An empty array returns null, although the PDU has already been created.
  if (oidStringArray.length<=0) {
   return null;
  }
  for (int i = 0; i < oidStringArray.length; i++){
   snmpPdu.setPduType(0); // GET
   snmpPdu.addOid(oidStringArray[i]);
  }
  try {
   varbind[] respVb = snmpPdu.getResponseVariableBindings();
   if (respVb != null){
    int vbLen = 0;
    vbLen = respVb.length;
    // The map is created only when bindings come back, so a reply with no bindings yields null
    // rather than an empty map.
    if (vbLen>0) {
     ht = new Hashtable();
    }
    // A binding with a null value throws on toString, and the catch below turns that into a null
    // result for the whole request.
    for (int j = 0; j < vbLen; j++){
     AsnObjectId oid = respVb[j].getOid();
     AsnObject value = respVb[j].getValue();
     ht.put(oid.toString(), value.toString());
    }
   }
  }catch(PduException pex){
   ht = null;
  }catch(IOException ie){
   ht = null;
  }catch(Exception ie){
   ht = null;
  }
  
  return ht;
 }

 /**
  * Returns the value text the agent sends back, or the empty string on a failed request; a bad
  * value string throws from createAsnValue before anything is sent.
  */
 public String doSingleSetRequest(String oid, String actValue, int dataType) {
  BlockPdu snmpPdu;
  snmpPdu = this.newBlockPdu();
  snmpPdu.setRetryIntervals(new int[]{500, 1000, 2000});
  AsnObject actAsn;
  snmpPdu.setPduType(1); // SET
  actAsn=createAsnValue(actValue, dataType);
  snmpPdu.addOid(oid, actAsn);
  return getResponseValue(snmpPdu);
 }

 /**
  * Walks actValue, so oid and dataType need at least as many entries or the loop throws. The only
  * outcome shown is the console line printed when no bindings come back; request exceptions are
  * swallowed.
  */
 public void doMultiSetRequest( String []oid, String []actValue, int []dataType){
  BlockPdu snmpPdu = null;
  Hashtable ht = null;
  snmpPdu = this.newBlockPdu();
  snmpPdu.setRetryIntervals(new int[]{500, 1000, 2000});
  AsnObject actAsn;
  for (int i=0;i<actValue.length;i++){
   snmpPdu.setPduType(1); // SET
   actAsn=createAsnValue(actValue[i], dataType[i]);
   snmpPdu.addOid(oid[i],actAsn);
  }
  try {
   varbind []respVb = snmpPdu.getResponseVariableBindings();
   if (respVb == null){
    System.out.println("Received no answer");
   } else {
    int vbLen = 0;
    vbLen = respVb.length;
    if (vbLen>0) {
     ht = new Hashtable();
    }
    for (int j = 0; j < vbLen; j++){
     AsnObjectId respOid = respVb[j].getOid();
     AsnObject value = respVb[j].getValue();
     ht.put(respOid.toString(), value.toString());
    }
   }
  }catch(PduException pex){
  }catch(IOException ie){
  }catch(Exception ie){
  }
 }
 
 /**
  * Reads several columns of one row in a single GET. indexId [3, 1] becomes the suffix 3.1, so
  * columns [1, 7] give oidBase.1.3.1 and oidBase.7.3.1. An empty indexId leaves a trailing dot,
  * and an empty columns array gives null.
  */
 public Map getRecordFromTable(String oidBase, int []columns, int []indexId){
  StringBuffer buffer = new StringBuffer();
  String []getOids = new String[columns.length];
  //构造如 "21.1.3.8.xxx.xxx.xxx" 样的序列,并且添加到MIB对象后面
  for (int i = 0; i < indexId.length; i++){
   if (i == 0){
    buffer.append(indexId[i]);
   } else {
    buffer.append("." + indexId[i]);
   }
  }
  for (int i = 0; i < columns.length; i++){
   //形成MIB对象标识符字符串如.5.21.1.1.6.0.0.0.0, 5列, 行索引是0.0.0.0
   getOids[i] = oidBase + "." + columns[i] + "." + buffer;
  }
  
  return doMultiGetRequest(getOids);
 }
 
 /**
  * Keeps each [oid, value] pair in walk order until an OID no longer starts with oidBase or a
  * request fails; an empty subtree gives a zero-row array.
  */
 public String[][] getBulk(String oidBase){
  String []oneOidValue = doSingleGetNextRequest(oidBase);
  if (oneOidValue == null) return null;
  if (oneOidValue.length<=0) return null;
  
  HashMap hm = new HashMap();
  int index = 0;
  while (oneOidValue[0]!=null && oneOidValue[0].startsWith(oidBase)) {
   hm.put(new Integer(index), oneOidValue);

   oneOidValue = this.doSingleGetNextRequest(oneOidValue[0]);
   index ++;
  }
  
  String[][] resultValues = new String[index][2];
  for (int i=0;i<hm.size();i++)
  {
   resultValues[i] = (String[])hm.get(new Integer(i));
  }
  
  return resultValues;
 }

 public String[][] getTable(String tableOid, int columns){
  return getTable(tableOid, 0, columns);
 }

 /**
  * Walks a table column by column with GETNEXT and groups values by row instance. Each returned
  * OID is split after tableOid into a column number and the rest; the rest keys the row in hm and
  * the column number picks the slot.
  */
 public String[][] getTable(String tableOid, int beginColumn, int endColumn){
  if (tableOid.startsWith(".")) tableOid = tableOid.substring(1);
  String []oneOidValue = this.doSingleGetNextRequest(tableOid);
  if (oneOidValue == null) return null;
  if (oneOidValue.length<=0) return null;
  // An empty or reversed column range returns null, after one GETNEXT has already been sent.
  if (endColumn - beginColumn <= 0) return null;
  
  HashMap hm = new HashMap();
  String index2Str = "";
  String columnStr = "";
  int len1 = -1;
  int len2 = -1;
  int		iColumn = 0;
  int index = 0;
  // len1 finds the dot right after the table prefix and len2 the next one, with at least one
  // character between them; for tableOid.3.4 this isolates column 3.
  while (   (oneOidValue[0]!=null)
         && (oneOidValue[1]!=null)
         && (oneOidValue[0].startsWith(tableOid))
         && (((len1=oneOidValue[0].indexOf(".", tableOid.length())) > 0)
          && ((len2=oneOidValue[0].indexOf(".", len1+1)) > 0)
          && ((len2 - len1 >= 2)) ) ) {

   index2Str = oneOidValue[0].substring(len1+1, len2);
   try{
	   iColumn = Integer.parseInt(index2Str);
   } catch (Exception ie){
	   //不能转换为 oid 中的列号字符串, 退出
	   break;
   }

   // len1 and len2 now bound the first component of the row suffix; a one-part suffix has no
   // further dot, so len2 becomes the string length.
   len1 = oneOidValue[0].indexOf(".", len2);
   if (len1 <= 0) {
	   break;
   }

   len2 = oneOidValue[0].indexOf(".", len1+1);
   if (len2 <= 0) {
	   len2 = oneOidValue[0].length();
   } else {
	   if (len2 - len1 < 2) {
		   break;
	   }
   }
   
   // columnStr holds the row instance: 4 for tableOid.3.4, and 10.2 for tableOid.3.10.2.
   columnStr = oneOidValue[0].substring(len1+1);

   if (oneOidValue[1]==null){
    oneOidValue[1]="";
   } 
   
   // First sight of a row, normally in the first column walked, creates its array of endColumn -
   // beginColumn + 1 slots, with slot 0 holding that full OID and slot 1 that value, and counts it
   // in index.
   if ( (hm.get(columnStr) == null) || !(hm.get(columnStr) instanceof String[]) ) {
    String []temp = new String[endColumn - beginColumn + 1];
    temp[0] = oneOidValue[0];
    temp[1] = oneOidValue[1];
    hm.put(columnStr, temp);
    index ++;
   }
   
   // The first binding of a column above endColumn ends the walk; with getTable(oid, 5) that is
   // column 6.
   if (iColumn > endColumn) {
	   break;
   }
   
   String []temp = (String[])(hm.get(columnStr));
   // Slot is column minus beginColumn: with beginColumn 0, column 3 lands in slot 3, and column 1
   // rewrites slot 1 with the value it already holds.
   temp[iColumn - beginColumn] = oneOidValue[1];
   
   oneOidValue = this.doSingleGetNextRequest(oneOidValue[0]);
  }
  
  // Each row is replaced by its array from hm, so rows have endColumn - beginColumn + 1 entries.
  // Rows come out in HashMap iteration order, not walk order.
  String[][] resultValues = new String[index][endColumn - beginColumn];
  int j = 0;
  Iterator it = hm.keySet().iterator();
  while(it.hasNext()) {
   columnStr = (String)(it.next());
   resultValues[j] = (String[])hm.get(columnStr);
   j++;
  }
  
  return resultValues;
 }

 /**
  * Builds the OID as getRecordFromTable does, sets it and reads it back: 0 when the read text
  * equals value, else -1. A failed GET returns the empty string, so an empty value compares equal
  * even when nothing was read.
  */
 public int updateOneFieldFromTable(String oidBase, int column, int []indexId, String value, int dataType) {
  StringBuffer buffer = new StringBuffer();
  //构造如 "21.1.3.8.xxx.xxx.xxx" 样的序列,并且添加到MIB对象后面
  for ( int i = 0; i < indexId.length; i ++ ) {
   if (i == 0){
    buffer.append(indexId[i]);
   } else {
    buffer.append("." + indexId[i]);
   }
  }
  //形成MIB对象标识符字符串如.5.21.1.1.6.0.0.0.0, 5列, 行索引是0.0.0.0
  String __oid = oidBase + "." + column + "." + buffer;
  
  doSingleSetRequest(__oid, value, dataType );
  
  String __value = doSingleGetRequest(__oid);
  if (value.compareTo(__value) == 0) {
   return 0;
  } else {
   return -1; 
  }
 }

 /**
	 * 把以“:”分割的16进制数值（类似 "0x0F:0F:09:08:07:06:05" 的形式）算成ASCII码字符串返回
	 * 不符合该形式的字符串原样返回
	 * @param strChange
	 * @return
	 */

public static String toStringFormSnmpValue(String strChange) {
		
		// Null, shorter than four characters, or lacking the 0x prefix: returned unchanged.
		if ((strChange == null) || (strChange.length()<4) || (!strChange.startsWith("0x"))){
			return strChange;
		}
		
		String tmpDispStr = strChange;
		int pos1 = 0;
		int pos2 = 2;
		
		String tmpSubStr = "";
		
		// Each byte takes two hex digits and a colon except the last, hence the +1: a length of 10
		// gives (10 - 2 + 1) / 3 = 3 bytes.
		int len2 = tmpDispStr.length() - pos2 + 1;
		int len = len2/3;
		byte[]	destBytes = new byte[len];
		int	destIndex = 0;
		
		for (int i=0; i<len; i++)
		{
			// pos2 is the first digit of the current group and pos1 the colon ending it; the last
			// group has no colon, so it must run exactly two characters to the end.
			pos1 = tmpDispStr.indexOf(":", pos2);
			if (pos1 < 0) {
				pos1 = tmpDispStr.length();
				if (pos2 != (pos1 - 2)) {
					//返回字符串不符合解析条件，所以原样返回原始字符串
					return strChange;
				} else {
					pos1 = pos2 + 2;
				}
			}

			
			if (pos1-pos2>2) {
				//返回字符串不符合解析条件，所以原样返回原始字符串
				return strChange;
			}
			
			tmpSubStr = "0x" + tmpDispStr.substring(pos2, pos1);
			// A group with non-hex characters makes Integer.decode throw NumberFormatException,
			// which is not caught here.
			Integer tmpInt = Integer.decode(tmpSubStr);
			destBytes[destIndex]=tmpInt.byteValue();
			destIndex++;

			pos2 = pos1 + 1;
		}
		
		try{
			// The bytes become text through the platform default charset.
			return (new String(destBytes));
		}catch (Exception e){
			return "";
		}
	}
	  
	/**
	 * 把相关SNMP ASN 数据结构的时间转为指定格式显示，默认格式为“yyyy-MM-dd HH:mm:ss”
	 * 因为返回的是以“:”分割的16进制数值，所以第一个参数的形式应该为 "0x0F:0F:09:08:07:06:05" 类似形式
	 * @param strChange
	 * @param dateFormat 日期和时间的格式，例如"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd" ... 其它可以用的形式，可以查询 SimpleDateFormat 类和 DateFormat
	 * @return
	 */
	public static String toDateStringFormSnmpValue(String strChange, String dateFormat) {
		
		if ((strChange == null) || (strChange.length()<4) || (!strChange.startsWith("0x"))){
			return strChange;
		}
		
		if ((dateFormat == null) || dateFormat.equals("")) {
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		}
		
		String tmpDispStr = strChange;
		int pos1 = 0;
		int pos2 = 2;
		
		String tmpSubStr = "";
		
		// Counts groups as toStringFormSnmpValue does, then joins their digits without colons.
		int len2 = tmpDispStr.length() - pos2 + 1;
		int len = len2/3;
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<len; i++)
		{
			pos1 = tmpDispStr.indexOf(":", pos2);
			if (pos1 < 0) {
				pos1 = tmpDispStr.length();
				if (pos2 != (pos1 - 2)) {
					//返回字符串不符合解析条件，所以原样返回原始字符串
					return strChange;
				} else {
					pos1 = pos2 + 2;
				}
			}

			
			if (pos1-pos2>2) {
				//返回字符串不符合解析条件，所以原样返回原始字符串
				return strChange;
			}
			
			tmpSubStr = tmpDispStr.substring(pos2, pos1);
			sb.append(tmpSubStr);
			pos2 = pos1 + 1;
		}
		
		// The first four hex digits give the year and the next five pairs give month, day, hour,
		// minute and second, as in the SNMPv2 DateAndTime layout; later groups are ignored. Fewer
		// than seven groups make substring throw.
		tmpSubStr = sb.substring(0, 4);
		int yyyy = Integer.parseInt(tmpSubStr, 16);
		tmpSubStr = sb.substring(4, 6);
		int MM = Integer.parseInt(tmpSubStr, 16);
		tmpSubStr = sb.substring(6, 8);
		int dd = Integer.parseInt(tmpSubStr, 16);
		tmpSubStr = sb.substring(8, 10);
		int HH = Integer.parseInt(tmpSubStr, 16);
		tmpSubStr = sb.substring(10, 12);
		int mm = Integer.parseInt(tmpSubStr, 16);
		tmpSubStr = sb.substring(12, 14);
		int ss = Integer.parseInt(tmpSubStr, 16);
		
		Date dt = null;
		try {
			// The single-letter pattern accepts the unpadded numbers built from plain ints.
			SimpleDateFormat formatter = new SimpleDateFormat ("y-M-d H:m:s");
			dt = formatter.parse(yyyy + "-" + MM + "-" + dd + " " + HH + ":" + mm + ":" + ss);
		}catch (Exception ex){
		}

		// Any exception while building the formatter or formatting, such as one from an invalid
		// dateFormat pattern, returns the original string.
		try{
			SimpleDateFormat formatter = new SimpleDateFormat (dateFormat);
			return formatter.format(dt);
		}catch (Exception e){
			return strChange;
		}
	}

 /**
  * Sends one GET per column, so rows[0] holds column 1 of indexId. Failed reads leave the empty
  * string, and an index2 of 0 gives an empty array.
  */
 public String[] getRowFromTable(String columnOid, int index2, String indexId)
 {
	 String[] rows = new String[index2];

	 for (int i = 0; i < index2; i ++) {
		 String __oid = columnOid + "." + (i + 1) + "." + indexId;  
		 rows[i] = doSingleGetRequest(__oid);
	  }
	 
	 return rows;
  } 
 
 
 /**
 * 这是一个测试函数
 * @param args
 */
public static void main(String[] args) {

	 NmaLog4jProxy log = new NmaLog4jProxy("");
	 
	 // A failed open ends the test without output.
	 NmaCollectorSnmp snmp = new NmaCollectorSnmp(1, "203.0.113.10", 161, "public");
	 if (!snmp.open())
	 {
	  return;
	 }
	 String [][] value;
	 
     String __oidhostDisk = "..12.3.6.1.2.1.4.21.1";
     String[] hostDiskOids = snmp.getRowFromTable(__oidhostDisk, 17, "0.0.0.0");
     
	    System.out.println("\r\n======================begin:\r\n");
    Map result = new Hashtable();

    // Starts at column 0, so each row has six slots: the first OID seen for the row, then columns
    // 1 to 5.
    value = snmp.getTable("1.3.6.1.2.1.25.2.3.1",5);
    snmp.close();
   
   
    if ( (value==null) ) {
     return;
    }

    for ( int i = 0; i < value.length; i ++ ) {     
		if (value[i]== null){
			continue;
		} else {
			// Slots for columns never reached stay null and print as null.
			for ( int j = 0; j < value[i].length; j ++) {
				System.out.print(value[i][j] + "\t||\t");
			}
			System.out.print("\r\n");
		}
    }
	 
    System.out.println("\r\n======================end");
    
 }

}
