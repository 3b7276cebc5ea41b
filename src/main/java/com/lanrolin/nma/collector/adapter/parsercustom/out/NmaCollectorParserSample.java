/*
 * Runs the text pre-processing step on the output with the whole parser element, then discards its
 * result; doParse always returns null, and main does nothing.
 */
package com.lanrolin.nma.collector.adapter.parsercustom.out;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorTextParserToTable;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;

public class NmaCollectorParserSample implements INmaCollectorParserCustom {
	
	public Hashtable doParse(Object outObject,NmaElementParser parser)	{
		
		NmaCollectorTextParserToTable.preToTable(parser, outObject.toString());
		
		return null;
	}


	public static void main(String args[]) {
		
	}

}
