/*
 * Evaluates greater(a,b) by parsing both arguments as doubles and returning whether the first is
 * larger, as "true" or "false".
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/**
*  	函数说明: 	大于判断: greater(a,b)  a>b
*  	class：		Greater
 */

class Greater extends Operand {
	
	Greater(){
		new NmaLog4jProxy(this.getClass().getName());
	}
	 
	@Override
	public final String evaluate(){
		double param1=0;
		double param2=0;
		 try{
			 param1=Double.parseDouble(arguments.get(0).evaluate().trim());
		 }catch(Exception e){
			 param1=0;
		 }
		 try{
			 param2=Double.parseDouble(arguments.get(1).evaluate().trim());
		 }catch(Exception e){
			 param2=0;
		 }
		 // Unparsable arguments count as 0, so "5" against "x" gives "true".
		 return (param1>param2)+"";
	}
	
}
