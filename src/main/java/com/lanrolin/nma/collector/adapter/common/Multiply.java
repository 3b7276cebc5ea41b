/*
 * Evaluates multiply(a,b) as the product of two arguments parsed as doubles, returned as a double
 * string.
 */
package com.lanrolin.nma.collector.adapter.common;

/**
 *  	函数说明: 	数学函数multiply(a,b),做乘法 
 *  	class  	: Multiply
*/

class Multiply extends Operand {
	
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
		// Unparsable arguments count as 0, so "3","x" gives "0.0" and "3","2" gives "6.0".
		return ((param1)*(param2))+"";
	}
	
}
