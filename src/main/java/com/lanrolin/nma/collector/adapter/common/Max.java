/*
 * Evaluates max(number1,number2) over two arguments parsed as doubles and returns the larger one
 * as a double string.
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/**
*  	函数说明：max(number1,number2):返回最大值
*  	class:	Max
 */

class Max extends Operand{
	
	Max(){
		new NmaLog4jProxy(this.getClass().getName());
	}
	 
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
		 // Unparsable arguments count as 0, so "-4","x" gives "0.0".
		 return Math.max(number1, number2)+"";
	}
	
}
