/*
 * Evaluates the character length of the first argument as text, with a null or failed argument
 * counting as length 0.
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 *  	函数说明：返回字符串的长度
 */

class Length extends Operand{
	
	@Override
	public final String evaluate(){
		String str;
		try{
			str=arguments.get(0).evaluate();
		}catch(Exception e){
			str="";
		}
		if(str==null){
			str="";
		}
		return str.length()+"";
	}
	
}
