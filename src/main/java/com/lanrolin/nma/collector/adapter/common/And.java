/*
 * Evaluates and(a,b): each argument is true only when its trimmed text is "true" in any case,
 * otherwise false, and the result is "true" or "false".
 */
package com.lanrolin.nma.collector.adapter.common;

/**
*  	函数说明: 	and(a,b):与操作
*  	class  : And 
 */

class And extends Operand {
	
	@Override
	public final String evaluate(){
		 boolean param1 = false;
		 boolean param2 = false;
		 try{			 
			 param1 = new Boolean(arguments.get(0).evaluate().trim()).booleanValue();
		 }
		 catch(Exception e){
			 param1 = false;
		 }
		 
		try{			 
			 param2 = new Boolean(arguments.get(1).evaluate().trim()).booleanValue();
		 }
		 catch(Exception e){
			 param2 = false;
		 }
		 return (param1 && param2)+"";

	}
	
}
