/*
 * Evaluates getValueByHashtablePath(path): the first argument is split on dots into keys, so
 * "a.b.c" gives three keys. The keys are looked up through
 * NmaCollectorHashtablePath.getValueByPath in the operand's context, which must be a Hashtable. A
 * String array found there is joined with commas, and any other object is returned through
 * toString.
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;

import java.util.Hashtable;

/**
*  	函数说明：函数getValueByHashtablePath(path)
*　　　function	:getValueByHashtablePath(String[] path)
*　　　description:根据path获得datatable中的值，若path路径下是字符串数组则返回字符串拼接的值
 */
class GetValueByHashtablePath extends Operand {
	
	@Override
	public final String evaluate() {
		
		String path = "";
		
		//获取路径path
		if(arguments!=null&&arguments.size()>0){
			try{
				path = arguments.get(0).evaluate().trim();
			}
			catch(Exception e){
				path = "";
			}
		}else{
			// No arguments yields an empty string, whereas a missing value or a failed lookup
			// yields null.
			return "";
		}
				
		String[] cPathArray = path.split("\\.");
			
		try{
			//获得数据集
			Hashtable datatable = (Hashtable)this.getContext();
			
			//根据path获得从数据集中获得值
			Object o = NmaCollectorHashtablePath.getValueByPath(datatable, cPathArray);
			
			if(o==null){
				return null;
			}else if(o instanceof String[]){
				StringBuffer sResult=new StringBuffer();
				String[] vResult=(String[])o;
				
				for(int i=0;i<vResult.length;i++){
					if(i==0){
						sResult.append(vResult[i]);
					}else{
						// Commas go only between elements, so {"a","b"} gives "a,b".
						sResult.append(","+vResult[i]);
					}
				}
				return sResult.toString();
			}else {
				return o.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
