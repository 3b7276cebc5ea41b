/*
 * Evaluates indexOf(string,child) and returns, as text, the zero-based position of the first
 * occurrence of child in string, or "-1" when it is absent.
 */
package com.lanrolin.nma.collector.adapter.common;

/**
*  	函数说明：indexOf(string,child):判断子字符串是否存在于父字符串当中
*          介绍见delphi,java lang 字符串javadoc.
*  	class  ：IndexOf
 */

class IndexOf extends Operand {
	
	@Override
	public final String evaluate(){
		String string="";
		String child="";
		try{
			string=arguments.get(0).evaluate();
		}
		catch(Exception e){
			string="";
		}
		try{
			child=arguments.get(1).evaluate();
		}
		catch(Exception e){
			child="";
		} 
		/*
		 * 给定初始值-1
		 */
		int position=-1;
		// A null or empty string or child returns "-1" at once, while "hello","l" gives "2".
		if(string==null || string.equals("") || child==null || child.equals("")){
			return "-1";
		}
		try{
			position=string.indexOf(child);
		}catch(Exception e){
			position=-1;
		}
		return position+"";
	}

}
