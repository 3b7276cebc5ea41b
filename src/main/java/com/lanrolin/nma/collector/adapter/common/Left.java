/*
 * Evaluates Left(string,number), returning the first number characters of the string, with number
 * truncated to an int.
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 * 	函数说明：Left(string,number):返回从左开始,number它们非零字符 
 */

class Left extends Operand {
	
	@Override
	public final String evaluate(){
		String string="";
		int number=0;
		try{
			number=(int)Double.parseDouble(arguments.get(1).evaluate().trim());
		}
		catch(Exception e){
			number=0;
		}
		try{
			string=arguments.get(0).evaluate();
		}
		catch(Exception e){
			string="";
		}
		if(string==null||string.equals("")){
			return "";
		}
		try{
			// A negative or over-long count makes substring throw and gives "": "abc",2 gives
			// "ab", but "abc",5 gives "".
			string=string.substring(0,number);
		}
		catch(Exception e){
			string="";
		}
		
		return string;
	}
	
}
