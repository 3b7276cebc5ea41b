/*
 * Rewrites raw command output and then splits it into a table, both steps driven by settings read
 * from an element tree. preToTable applies an ordered list of search-and-replace rules taken from
 * a "preToTable" element. cmdResulttoTable reads delimiter, flag and title settings from a
 * "cmdResulttoTable" element and passes them to NmaCollectorCmdResponseParser.toTable. The two
 * static methods share no state, and text returned by preToTable can be fed straight into
 * cmdResulttoTable. The table comes back in a Hashtable with string counts, and a one-cell
 * fallback table is used whenever configuration is absent or parsing fails.
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.Hashtable;

public class NmaCollectorTextParserToTable {
	public static void main(String[] args) {
		
	}

	
	/**
	 * Returns sourceData unchanged when there is no configuration or no "preToTable" child.
	 * Otherwise each child of that element is a group and each grandchild is one rule. Rules run
	 * in document order, each on the text the previous one produced, so an earlier rule can create
	 * or remove matches for a later one.
	 */
	public static String preToTable(NmaElementParser xmlInputPars, String sourceData) {
		if(xmlInputPars == null) {
			return sourceData;
		}
		
		NmaElementParser preToTableNode = null;
		if((preToTableNode = xmlInputPars.getSubElementByPath("preToTable")) == null) {
			return sourceData;
		}
		
		int preToTableSize = preToTableNode.getTotalChildElement();
		
		NmaElementParser tmpNode = null;
		for(int i=0; i<preToTableSize; i++) {
			// A null group is skipped, and a group with no children contributes nothing.
			if((tmpNode = preToTableNode.getChildElement(i)) == null) {
				continue;
			}
			int expressionSize = tmpNode.getTotalChildElement();
			
			NmaElementParser tmpNode2 = null;
			for(int i2=0; i2<expressionSize; i2++) {
				tmpNode2 = tmpNode.getChildElement(i2);
				// The mode attribute decides how src and obj are read. hexMode decodes both
				// through decodeHex, regexMode uses them as a regular expression and its
				// replacement, and any other value passes them as written to replaceSpecialString.
				if(tmpNode2.getAttribute("expressionMode").equalsIgnoreCase("hexMode")) {
					NmaElementParser tmpSrc = tmpNode2.getSubElementByPath("src");
					NmaElementParser tmpObj = tmpNode2.getSubElementByPath("obj");
					// A rule lacking either src or obj is skipped rather than treated as an error.
					if(tmpSrc == null || tmpObj == null) continue;
					
					String tmpSrcStr = NmaCollectorCmdResponseParser.decodeHex(tmpSrc.getValue());
					String tmpObjStr = NmaCollectorCmdResponseParser.decodeHex(tmpObj.getValue());
					// The emptiness test runs on the decoded text, so a src that decodes to
					// nothing is skipped.
					if(!tmpSrcStr.equals("")) {
						sourceData = NmaCollectorCmdResponseParser.replaceSpecialString(sourceData, tmpSrcStr, tmpObjStr);
					}
				}
				else if(tmpNode2.getAttribute("expressionMode").equalsIgnoreCase("regexMode")) {
					NmaElementParser tmpSrc = tmpNode2.getSubElementByPath("src");
					NmaElementParser tmpObj = tmpNode2.getSubElementByPath("obj");
					if(tmpSrc == null || tmpObj == null) continue;
					
					String tmpSrcStr = tmpSrc.getValue();
					String tmpObjStr = tmpObj.getValue();
					// Needed because String.replaceAll with an empty pattern matches between every
					// character: "ab".replaceAll("", "-") gives "-a-b-". In obj, "$" and "\" keep
					// their replacement-string meaning, so "$1" inserts the first captured group.
					if(!tmpSrcStr.equals("")) {
						sourceData = sourceData.replaceAll(tmpSrcStr, tmpObjStr);
					}
				}
				else {
					NmaElementParser tmpSrc = tmpNode2.getSubElementByPath("src");
					NmaElementParser tmpObj = tmpNode2.getSubElementByPath("obj");
					if(tmpSrc == null || tmpObj == null) continue;
					
					String tmpSrcStr = tmpSrc.getValue();
					String tmpObjStr = tmpObj.getValue();
					if(!tmpSrcStr.equals("")) {
						sourceData = NmaCollectorCmdResponseParser.replaceSpecialString(sourceData, tmpSrcStr, tmpObjStr);
					}					
				}
			}
		}
		
		return sourceData;
	}	

	/**
	 * Builds a map with keys rowCount and maxColCount (both decimal strings), cmdResultTable (a
	 * String[][]), errorCode and errorDescription. When there is no "cmdResulttoTable" element,
	 * when toTable throws, or when it returns null, the map instead holds a 2x1 table. errorCode
	 * is "0" on every path.
	 */
	public static Hashtable cmdResulttoTable(NmaElementParser xmlInputPars, String sourceData) {
		Hashtable tableParserValues = new Hashtable();
		
		if(xmlInputPars == null || xmlInputPars.getSubElementByPath("cmdResulttoTable") == null) {
			// Only tmpString[1][0] is filled with the whole sourceData; row 0's single cell stays
			// null.
			String[][] tmpString = new String[2][1];
			tmpString[1][0] = sourceData;
			
			tableParserValues.put("rowCount", "2");
			tableParserValues.put("maxColCount", "1");
			tableParserValues.put("cmdResultTable", tmpString);
			tableParserValues.put("errorCode", "0");
			tableParserValues.put("errorDescription", "");		
			
			return tableParserValues;
		}
		
		NmaElementParser cmdResultNode = xmlInputPars.getSubElementByPath("cmdResulttoTable");
		NmaElementParser cmdResultSubNode = null;
		
		//1. record_delimiter...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("record_delimiter");
		// Each setting defaults to "" when its element is absent, so toTable always receives ""
		// rather than null.
		String record_delimiter = "";
		if(cmdResultSubNode != null) {
			record_delimiter = cmdResultSubNode.getValue();
		}
		
		//2. record_delimiter_avail...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("record_delimiter_avail");
		String record_delimiter_avail = "";
		if(cmdResultSubNode != null) {
			record_delimiter_avail = cmdResultSubNode.getValue();
		}		
		
		//3. field_delimiter...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("field_delimiter");
		String field_delimiter = "";
		if(cmdResultSubNode != null) {
			field_delimiter = cmdResultSubNode.getValue();
		}
		
		//4. field_delimiter_avail...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("field_delimiter_avail");
		String field_delimiter_avail = "";
		if(cmdResultSubNode != null) {
			field_delimiter_avail = cmdResultSubNode.getValue();
		}		
		
		//5. exception_head...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("exceptionHead");
		// Several element names differ from the local names: the values come from exceptionHead,
		// exceptionTail, startFlag_avail and endFlag_avail.
		String exception_head = "";
		if(cmdResultSubNode != null) {
			exception_head = cmdResultSubNode.getValue();
		}

		//6. exception_tail...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("exceptionTail");
		String exception_tail = "";
		if(cmdResultSubNode != null) {
			exception_tail = cmdResultSubNode.getValue();
		}		
		
		//7. startFlag...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("startFlag");
		String startFlag = "";
		if(cmdResultSubNode != null) {
			startFlag = cmdResultSubNode.getValue();
		}	
		//8. startFlagAvail...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("startFlag_avail");
		String startFlagAvail = "";
		if(cmdResultSubNode != null) {
			startFlagAvail = cmdResultSubNode.getValue();
		}	
		
		//9. endFlag...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("endFlag");
		String endFlag = "";
		if(cmdResultSubNode != null) {
			endFlag = cmdResultSubNode.getValue();
		}	
		//10. endFlagAvail...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("endFlag_avail");
		String endFlagAvail = "";
		if(cmdResultSubNode != null) {
			endFlagAvail = cmdResultSubNode.getValue();
		}		
		
		//TITLEROW 유무 체크
		//11. HaveTitle...
		cmdResultSubNode = cmdResultNode.getSubElementByPath("haveTitle");
		String haveTitle = "";
		if(cmdResultSubNode != null) {
			haveTitle = cmdResultSubNode.getValue();
		}		
		
		
		String[][] cmdResultTable = null;
		
		// Only regexMode passes true as toTable's last argument; hexMode and every other mode pass
		// false. Each branch catches any Exception and falls back to the one-cell table, so that
		// result is identical to the unconfigured case.
		if(cmdResultNode.getAttribute("expressionMode").equalsIgnoreCase("regexMode")) {
			try {
				cmdResultTable = NmaCollectorCmdResponseParser.toTable(sourceData, record_delimiter, record_delimiter_avail, field_delimiter, field_delimiter_avail, exception_head, exception_tail, startFlag, startFlagAvail, endFlag, endFlagAvail, haveTitle, true);	
			}
			catch(Exception e) {
				String[][] tmpString = new String[2][1];
				tmpString[1][0] = sourceData;
				
				tableParserValues.put("rowCount", "2");
				tableParserValues.put("maxColCount", "1");
				tableParserValues.put("cmdResultTable", tmpString);
				tableParserValues.put("errorCode", "0");
				tableParserValues.put("errorDescription", "");		
				
				return tableParserValues;
			}
		}
		else if(cmdResultNode.getAttribute("expressionMode").equalsIgnoreCase("hexMode")) {
			//43 2D 41 4C 41 52 4D		C-ALARM
			record_delimiter = record_delimiter.replaceAll(" ", "");
			// Every setting except haveTitle is stripped of spaces and then decoded, so "AB CD"
			// and "ABCD" give the same text. haveTitle goes to toTable undecoded.
			record_delimiter = NmaCollectorCmdResponseParser.decodeHex(record_delimiter);
			
			record_delimiter_avail = record_delimiter_avail.replaceAll(" ", "");
			record_delimiter_avail = NmaCollectorCmdResponseParser.decodeHex(record_delimiter_avail);						

			field_delimiter = field_delimiter.replaceAll(" ", "");
			field_delimiter = NmaCollectorCmdResponseParser.decodeHex(field_delimiter);
			
			field_delimiter_avail = field_delimiter_avail.replaceAll(" ", "");
			field_delimiter_avail = NmaCollectorCmdResponseParser.decodeHex(field_delimiter_avail);			

			exception_head = exception_head.replaceAll(" ", "");
			exception_head = NmaCollectorCmdResponseParser.decodeHex(exception_head);
			
			exception_tail = exception_tail.replaceAll(" ", "");
			exception_tail = NmaCollectorCmdResponseParser.decodeHex(exception_tail);

			startFlag = startFlag.replaceAll(" ", "");
			startFlag = NmaCollectorCmdResponseParser.decodeHex(startFlag);
			
			startFlagAvail = startFlagAvail.replaceAll(" ", "");
			startFlagAvail = NmaCollectorCmdResponseParser.decodeHex(startFlagAvail);

			endFlag = endFlag.replaceAll(" ", "");
			endFlag = NmaCollectorCmdResponseParser.decodeHex(endFlag);
			
			endFlagAvail = endFlagAvail.replaceAll(" ", "");
			endFlagAvail = NmaCollectorCmdResponseParser.decodeHex(endFlagAvail);
			
			try {
				cmdResultTable = NmaCollectorCmdResponseParser.toTable(sourceData, record_delimiter, record_delimiter_avail, field_delimiter, field_delimiter_avail, exception_head, exception_tail, startFlag, startFlagAvail, endFlag, endFlagAvail, haveTitle, false);	
			}
			catch(Exception e) {
				String[][] tmpString = new String[2][1];
				tmpString[1][0] = sourceData;
				
				tableParserValues.put("rowCount", "2");
				tableParserValues.put("maxColCount", "1");
				tableParserValues.put("cmdResultTable", tmpString);
				tableParserValues.put("errorCode", "0");
				tableParserValues.put("errorDescription", "");		
				
				return tableParserValues;
			}
		}
		else {
			// Any mode other than regexMode or hexMode uses the settings exactly as read.
			try {
				cmdResultTable = NmaCollectorCmdResponseParser.toTable(sourceData, record_delimiter, record_delimiter_avail, field_delimiter, field_delimiter_avail, exception_head, exception_tail, startFlag, startFlagAvail, endFlag, endFlagAvail, haveTitle, false);	
			}
			catch(Exception e) {
				String[][] tmpString = new String[2][1];
				tmpString[1][0] = sourceData;
				
				tableParserValues.put("rowCount", "2");
				tableParserValues.put("maxColCount", "1");
				tableParserValues.put("cmdResultTable", tmpString);
				tableParserValues.put("errorCode", "0");
				tableParserValues.put("errorDescription", "");		
				
				return tableParserValues;
			}			
		}		
		
		// toTable can also return null without throwing, and that case gets the same one-cell
		// fallback.
		if(cmdResultTable == null) {
			String[][] tmpString = new String[2][1];
			tmpString[1][0] = sourceData;
			
			tableParserValues.put("rowCount", "2");
			tableParserValues.put("maxColCount", "1");
			tableParserValues.put("cmdResultTable", tmpString);
			tableParserValues.put("errorCode", "0");
			tableParserValues.put("errorDescription", "");					
			
			return tableParserValues;
		}

		int maxColCount = 0;
		// rowCount counts every row slot of the returned array, null rows included.
		tableParserValues.put("rowCount", cmdResultTable.length+"");
		
		// maxColCount is the length of the longest non-null row, since rows may differ in length.
		// Example: rows of length 3, null and 5 give rowCount "3" and maxColCount "5".
		for(int r=0; r<cmdResultTable.length; r++) {
			if(cmdResultTable[r] != null && maxColCount < cmdResultTable[r].length) {
				maxColCount = cmdResultTable[r].length;
			}
		}		
		tableParserValues.put("maxColCount", maxColCount+"");
		tableParserValues.put("cmdResultTable", cmdResultTable);
		tableParserValues.put("errorCode", "0");
		tableParserValues.put("errorDescription", "");			
		
		return tableParserValues;		
	}	
	
	
}
