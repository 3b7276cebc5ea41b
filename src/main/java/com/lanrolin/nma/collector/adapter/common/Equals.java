/*
 * Evaluates equals(a,b) by comparing the two argument strings exactly and returning "true" or
 * "false".
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/**
*  	函数说明: 		相等比较函数:equals(a,b) a =b
*  	class：Equals
*/

class Equals extends Operand{
	
	Equals(){
		new NmaLog4jProxy(this.getClass().getName());
	}
	
	@Override
	public final String evaluate(){
		try{
			String value1= arguments.get(0).evaluate();
			String value2=arguments.get(1).evaluate();
			// Two nulls count as equal and a single null as unequal, so equals is never called on
			// null.
			if(value1==null && value2==null){
			 return "true"; 
			} 
			if(value1==null || value2==null){
			 return "false"; 
			} 
			 return (value1.equals(value2))+"";
		}catch (Exception e){
			// Any evaluation failure prints a trace and reads as "false".
			e.printStackTrace();
			return "false";
		}
		
	}

}
