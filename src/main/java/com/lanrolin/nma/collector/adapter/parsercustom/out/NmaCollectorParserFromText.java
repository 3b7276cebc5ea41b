/*
 * Converts text output into a table using the toTable sub-element of the parser configuration. The
 * text is first pre-processed, then split into a table. If the result holds a cmdResultTable, the
 * cells at row 1, columns 1 and 2, are copied out as MaxValue and curValue.
 */
package com.lanrolin.nma.collector.adapter.parsercustom.out;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorTextParserToTable;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;

public class NmaCollectorParserFromText implements INmaCollectorParserCustom {

	/* （非 Javadoc）
	 * @see com.lanrolin.nma.collector.adapter.parsercustom.out.INmaCollectorParserCustom#doParse(java.lang.Object, com.lanrolin.nma.collector.common.NmaElementParser)
	 */
	public Hashtable doParse(Object outObject, NmaElementParser parser) {
		// A null parser gives null, while a missing toTable element gives an empty table.
		if ( parser == null )	return null;
		
		NmaElementParser parserToTable = parser.getSubElementByPath("toTable");
		Hashtable tb = new Hashtable();
		
		if ( parserToTable != null )	{
			// outObject must not be null here, because toString is called on it directly.
			String result = NmaCollectorTextParserToTable.preToTable(parserToTable, outObject.toString());
			tb = NmaCollectorTextParserToTable.cmdResulttoTable(parserToTable, result);			
		}

		String[][] cmdResultTable = null;
		try	{
			// A cmdResultTable of another type is ignored, and the table is returned as built.
			cmdResultTable = (String[][])tb.get("cmdResultTable");
		}
		catch (Exception e ) {
			
		}
		
		if ( cmdResultTable != null )	{
			try	{
				// Row 1 is the second row. A table too small to hold these cells leaves MaxValue
				// and curValue absent instead of failing.
				String MaxValue = cmdResultTable[1][1];
				String curValue = cmdResultTable[1][2];
				tb.put("MaxValue", MaxValue);
				tb.put("curValue", curValue);
			}	catch (Exception e)	{
				
			}
		}
		
		return tb;
	}
}
