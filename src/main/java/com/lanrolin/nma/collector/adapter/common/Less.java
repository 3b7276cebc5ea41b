/*
 * Evaluates less(a,b) by comparing both arguments as doubles and returning "true" or "false".
 */
package com.lanrolin.nma.collector.adapter.common;

/**
*  	函数说明: 	小于判断: less(a,b)  a<b
*  	class: 	Less
*/

class Less extends Operand{
	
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
		 // Unparsable arguments count as 0, so "x","2" gives "true".
		 return (param1<param2)+"";
	}

}
