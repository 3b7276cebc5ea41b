/*
 * Evaluates mod(a,b) as the floating-point remainder of two double arguments, with unparsable ones
 * counted as 0.
 */
package com.lanrolin.nma.collector.adapter.common;

/**
*  	函数说明: 	数学函数mod(a,b): 求模
*  	class  	: Mod
 */

class Mod extends Operand{
	
	@Override
	public final String evaluate(){
		
		double param1 = 0;
		double param2 = 0;
		
		try{
			param1 = Double.parseDouble(arguments.get(0).evaluate().trim());
		}catch(Exception e){
			param1 = 0;
		}
		try{
			param2 = Double.parseDouble(arguments.get(1).evaluate().trim());
		}catch(Exception e){
			param2 = 0;
		}
		
		// Java's % keeps the dividend's sign, so -7,3 gives "-1.0", and a zero divisor gives
		// "NaN".
		return (param1%param2)+"";
	}
}
