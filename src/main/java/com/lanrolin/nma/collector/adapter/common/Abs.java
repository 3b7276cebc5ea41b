/*
 * Evaluates abs(number): the single argument is parsed as a double, an unparsable value counts as
 * 0, and "-3" yields "3.0".
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

/**
*  	函数说明： abs(number):求绝对值
*  	class  : Abs
 */

class Abs extends Operand {
	
	Abs(){
		new NmaLog4jProxy(this.getClass().getName());
	}
	 
	@Override
	public final String evaluate(){
		double number = 0;
		try{
			number=Double.parseDouble(arguments.get(0).evaluate().trim());
		}
		catch(Exception e){
			number = 0;
		}
		 return Math.abs(number)+"";
	}
	
}
