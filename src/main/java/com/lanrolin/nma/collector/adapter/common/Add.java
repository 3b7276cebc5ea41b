/*
 * Evaluates add(a,b) as a numeric sum when both arguments parse as doubles, so "1","2" give "3.0".
 */
package com.lanrolin.nma.collector.adapter.common;

/**
*  	函数说明: 	add(a,b):加法
*  	class  : 	Add
 */

class Add extends Operand{
	
	@Override
	public final String evaluate(){
		String value1=arguments.get(0).evaluate();
		String value2=arguments.get(1).evaluate();
		try{
			double temp= Double.parseDouble(value1.trim())+Double.parseDouble(value2.trim());			
			return temp+"";
		}catch(Exception e){
			// Otherwise the raw strings are concatenated: "1","x" give "1x".
			return value1+value2;
		}
	}
	
}
