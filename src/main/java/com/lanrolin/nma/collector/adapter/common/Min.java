/*
 * Evaluates min(number1,number2) over two arguments parsed as doubles and returns the smaller one
 * as a double string.
 */
package com.lanrolin.nma.collector.adapter.common;

/**
*  		函数说明：min(number1,number2):返回最小值
*  		Class	:Min
 */

class Min extends Operand{
	
	@Override
	public final String evaluate(){
		double number1=0;
		double number2=0;
		try{
			number1=Double.parseDouble(arguments.get(0).evaluate().trim());
		}
		catch(Exception e){
			number1=0;
		}
		try{
			number2=Double.parseDouble(arguments.get(1).evaluate().trim());
		}
		catch(Exception e){
			number2=0;
		}
		// Unparsable arguments count as 0, so "4","x" gives "0.0".
		return Math.min(number1,number2)+"";
	}
	
}
