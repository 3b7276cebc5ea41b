/*
 * Evaluates division(a,b) by dividing two arguments parsed as doubles, with unparsable ones
 * counted as 0.
 */
package com.lanrolin.nma.collector.adapter.common;

/**
*  	函数说明: 	数学函数division(a,b),做除法
*  	class  :   Division
 */

class Division extends Operand {
	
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
		Double result = param1/param2;
		// A zero divisor gives infinity, or NaN for 0/0, and both cases return an empty string
		// instead of a number.
		if(result.equals(Double.POSITIVE_INFINITY)
				|| result.equals(Double.NEGATIVE_INFINITY)){
			return "";
		}else if(result.equals(Double.NaN)){
			return "";
		}else{
			return  result+"";
		}
	}
}
