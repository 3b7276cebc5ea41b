/*
 * Fills a Hashtable with variables, evaluates one boolean expression over them with
 * NmaCollectorExpressionInterpretor, then prints the interpreter's debug buffer and the result.
 */
package com.lanrolin.nma.collector.test;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorExpressionInterpretor;

import java.util.Hashtable;

/**
 *  Module Name:
  *  Function Description.
  *  Evaluates a sample expression against a table of variables and prints the result.
  * 
 */
public class NmaCollectorExpressionParserTest {

    public static void main(String[] args) {
     
    	Hashtable ht = new Hashtable();
    	Object res = null;     	
    	ht.put("a", "2");
    	ht.put("b", "MIN(5,6)");
    	ht.put("c", "400");
    	ht.put("d", "5000");
    	ht.put("e", ht);
    	ht.put("K L", "7");
    	ht.put("rowCount", "1000");
    	ht.put("colon", ":");
    	ht.put("VARTRUE", Boolean.TRUE);
    	ht.put("adpurl", "1");
    	ht.put("adpurlsub", "1");
    	ht.put("test", "cpu Warning!;pid=25256");
    	ht.put("title", "[CREATEJIRA]");

    	ht.put("allCount", "1000");
    	ht.put("successCount", "990");
    	ht.put("time_o_fives_rate", "1");
    	ht.put("tran_fail_rate", "0.005");
        
        // As plain arithmetic the left test is 1 - 1/1000 = 0.999 > 1 and the right is 1 -
        // 990/1000 = 0.01 < 0.005, so both are false.
        String expr = "((1-(time_o_fives_rate/allCount))>time_o_fives_rate)||"
			+ "((1-(successCount/allCount))<tran_fail_rate)";

    	ht.put("tmpUsers", " 3 users");
    	// Replaces the "test" value put earlier, so only this uppercase form reaches the
    	// interpreter.
    	ht.put("test", "cpu WARNING!;pid=25256");
        
        NmaCollectorExpressionInterpretor expression = new NmaCollectorExpressionInterpretor(ht, expr);
         
        try {
            // If evaluation throws, the trace is printed and res stays null, which is then what
            // gets printed.
            res = expression.operation();
        }
        catch (Exception e1) {
        	e1.printStackTrace();
        }
        
        System.out.println("debug info:"+expression.getDebugBuf().toString());
        System.out.println("NmaCollectorExpressionInterpretor:res=res=["+res+"]");


	}

}
