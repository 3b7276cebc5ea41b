/*
 * Keeps, for each monitor id, the latest summary state code and four severity counters in a static
 * map shared by every caller. setMonitorStatus records the level: "IS" resets all counters to "0",
 * and each other known level increments its own counter and every lower one while resetting the
 * higher ones to "0". Counters are stored as decimal strings.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon;

import java.util.Hashtable;

public class ResultSummaryProcessing {  
   /**
    * Static, so entries live as long as the class and are never removed here.
    */
   private static Hashtable monitorStatusMap = new Hashtable();
   
   /**
    * Returns null for an unknown id; otherwise it returns the stored table itself, so changes made
    * by a caller show up in the map.
    */
   public static Hashtable getMonitorStatus(String monitorId){
       return (Hashtable)monitorStatusMap.get(monitorId);
   }
   
   /**
    * A null alarmLevel throws NullPointerException from put after the empty entry has already been
    * added to the map.
    */
   public static Hashtable setMonitorStatus(String monitorId, String alarmLevel){
       Hashtable t = (Hashtable)monitorStatusMap.get(monitorId);
       if(t==null){
           t = new Hashtable();
           monitorStatusMap.put(monitorId, t);
       }
       t.put("IMON_SUMMARY_STATE_CODE", alarmLevel);
       // "IS" and "Warning" are handled here; the chain starting at the next if handles the other
       // levels, and an unknown level changes only the state code.
       if(alarmLevel.equals("IS")){
           t.put("IMON_SUMMARY_STATE_NUMBER_Warning", "0");
           t.put("IMON_SUMMARY_STATE_NUMBER_Minor", "0");
           t.put("IMON_SUMMARY_STATE_NUMBER_Major", "0");
           t.put("IMON_SUMMARY_STATE_NUMBER_Critical", "0");
       }else if(alarmLevel.equals("Warning")){
           int s = 0;
           // A missing or non-numeric counter parses as 0, so the first increment stores "1".
           try{
            s=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Warning"));
           }catch(Exception e){}
           s++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Warning", s+"");
           t.put("IMON_SUMMARY_STATE_NUMBER_Minor", "0");
           t.put("IMON_SUMMARY_STATE_NUMBER_Major", "0");
           t.put("IMON_SUMMARY_STATE_NUMBER_Critical", "0");
       }
       // Example: after "Warning" the counters are Warning "1" and the rest "0"; a following
       // "Minor" gives Warning "2", Minor "1", Major "0", Critical "0".
       if(alarmLevel.equals("Minor")){
           int s = 0;
           try{
            s=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Warning"));
           }catch(Exception e){}
           s++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Warning", s+"");
                   
           int s2 = 0;
           try{
            s2=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Minor"));
           }catch(Exception e){}
           s2++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Minor", s2+"");
           t.put("IMON_SUMMARY_STATE_NUMBER_Major", "0");
           t.put("IMON_SUMMARY_STATE_NUMBER_Critical", "0");
       }else if(alarmLevel.equals("Major")){
           int s = 0;
           try{
            s=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Warning"));
           }catch(Exception e){}
           s++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Warning", s+"");      
           
           int s2 = 0;
           try{
            s2=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Minor"));
           }catch(Exception e){}
           s2++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Minor", s2+"");

           int s3 = 0;
           try{
            s3=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Major"));
           }catch(Exception e){}
           s3++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Major", s3+"");

           t.put("IMON_SUMMARY_STATE_NUMBER_Critical", "0");
       }else if(alarmLevel.equals("Critical")){
           int s = 0;
           try{
            s=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Warning"));
           }catch(Exception e){}
           s++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Warning", s+"");      
           
           int s2 = 0;
           try{
            s2=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Minor"));
           }catch(Exception e){}
           s2++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Minor", s2+"");

           int s3 = 0;
           try{
            s3=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Major"));
           }catch(Exception e){}
           s3++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Major", s3+"");

           int s4 = 0;
           try{
            s4=Integer.parseInt((String)t.get("IMON_SUMMARY_STATE_NUMBER_Critical"));
           }catch(Exception e){}
           s4++;
           t.put("IMON_SUMMARY_STATE_NUMBER_Critical", s4+"");
       }
       return t;
   }
}
