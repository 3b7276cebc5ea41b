/*
 * Static helpers that turn command response text into string tables and keyed hashtables, then
 * edit or read those tables. Text is split into lines and then columns, either by regex through
 * String.split or by NmaCollectorCommonFun.split. toHashtableFromTable then maps each table row to
 * named fields using params pairs, where a numeric source picks a column and any other source is
 * evaluated later as an expression against that row's map. The only shared state is the static
 * logger used on error paths.
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaElementParser;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class NmaCollectorCmdResponseParser {

	/**
	 * Shared by the hashtable builders and the expression evaluators to record failures without
	 * throwing.
	 */
	private static final NmaLog4jProxy logger = new NmaLog4jProxy(
			NmaCollectorCmdResponseParser.class.getName());

	/**
	 * Returns null for a null or empty response or delimiter. The delimiter goes to String.split,
	 * so it is a regex, and trailing empty strings are dropped: "a,b,," split on "," gives
	 * ["a","b"].
	 */
	public static String[] getAryByDelimiter(String response,
			String columnDelimiter) {
		if (response == null || response.equals("")
				|| columnDelimiter == null || columnDelimiter.equals("")) {
			return null;
		}
		return response.split(columnDelimiter);

	}

	public static String[] getAryByDelimiter(String response,
			String columnDelimiter, boolean isReg) {
		if (response == null || response.equals("")
				|| columnDelimiter == null || columnDelimiter.equals("")) {
			return null;
		}
		String[] strAry = null;
		if (!isReg) {
			strAry = getAryByDelimiter(response, columnDelimiter);
		} else {
			// Wrapping the delimiter in "(...){1,}" makes a run of delimiters count as one split
			// point: "a   b" on " " gives ["a","b"]. A leading delimiter still yields an empty
			// first element.
			strAry = response.split("(" + columnDelimiter + "){1,}");
		}

		return strAry;

	}

	/**
	 * Each record runs from a start marker up to the next end marker, or to the end of the text if
	 * no end marker follows, and the end marker is not included. For "#a;#b;" with start "#" and
	 * end ";" the records are "#a" (0 to 2) and "#b" (3 to 5). The end is searched from idx + 1,
	 * so an end marker equal to the start marker finds the next record's start.
	 */
	public static String[] getRecAryFromStr(String response, String start,
			String end) {
		if (response == null || response.equals("") || start == null
				|| start.equals("") || end == null || end.equals("")) {
			return null;
		}
		int startIdx = 0;
		int idx = 0;
		List aryList = new ArrayList();
		while ((idx = response.indexOf(start, startIdx)) != -1) {
			int endIdx = response.indexOf(end, idx + 1);
			if (endIdx == -1) {
				endIdx = response.length();
			}
			aryList.add(response.substring(idx, endIdx));
			// The next start search begins at the end marker, so text between records is skipped.
			// If no start marker is found at all, null is returned.
			startIdx = endIdx;
		}
		if (aryList.size() == 0) {
			return null;
		}
		return (String[]) aryList.toArray(new String[0]);

	}

	public static String[][] getRecAryByDelimiter(String response,
			String columnDelimiter) throws IOException {
		if (response == null || response.equals("")
				|| columnDelimiter == null || columnDelimiter.equals("")) {
			return null;
		}
		List aryList = new ArrayList();
		BufferedReader in = new BufferedReader(new StringReader(response));
		String str = "";
		// readLine splits on \n, \r or \r\n. An empty line splits to a single "" cell, so every
		// line yields one row.
		while ((str = in.readLine()) != null) {
			aryList.add(str.split(columnDelimiter));
		}
		String[][] strAry = new String[0][0];
		strAry =

		(String[][]) aryList.toArray(new String[0][0]);
		return strAry;

	}

	public static String[][] getRecAryByDelimiter(String response,
			String columnDelimiter, boolean isReg) throws IOException {
		if (response == null || response.equals("")
				|| columnDelimiter == null || columnDelimiter.equals("")) {
			return null;
		}
		List aryList = new ArrayList();
		BufferedReader in = new BufferedReader(new StringReader(response));
		String str = "";
		while ((str = in.readLine()) != null) {
			// Unlike the two-argument version, an empty line comes back from getAryByDelimiter as
			// null, so that row of the result is null.
			if (isReg) {
				aryList.add(getAryByDelimiter(str, columnDelimiter, true));
			} else {
				aryList.add(getAryByDelimiter(str, columnDelimiter));
			}
		}
		String[][] strAry = new String[0][0];
		strAry =

		(String[][]) aryList.toArray(new String[0][0]);
		return strAry;

	}

	/**
	 * Trims the response in a fixed order: header, trailing delimiter, text before the start
	 * delimiter, then text from the end delimiter onward. It then splits into lines and then into
	 * columns. Unless parseFlag is "true", row 0 is reserved as a one-cell placeholder holding
	 * null, and data starts at row 1; setTitleForTable can later replace that row.
	 */
	public static String[][] toTable(String response, String lineDelimiter,
			String lineInsert, String columnDelimiter, String columnInsert,
			String headerDelimiter, String lastDelimiter,
			String startDelimiter, String startInsert, String endDelimiter,
			String endInsert, String parseFlag, boolean isReg) {
		String[][] result = null;
		// An empty response still yields a 1x1 table holding "" rather than null.
		if (response == null || response.equals("")) {
			result = new String[1][1];
			result[0][0] = "";
			return result;
		}

		if (headerDelimiter != null && !headerDelimiter.equals("")) {
			// In regex mode an empty first block from split means the text begins with a match, so
			// only that first match is removed. In literal mode the header is removed only when it
			// is an exact prefix.
			if (isReg) {
				String[] blocks = response.split(headerDelimiter);
				if (blocks[0].length() == 0) {
					response = response.replaceFirst(headerDelimiter, "");
				}
			} else if (response.startsWith(headerDelimiter)) {
				response = response.substring(headerDelimiter.length(),
						response.length());
			}
		}
		if (lastDelimiter != null && !lastDelimiter.equals("")) {
			if (response.endsWith(lastDelimiter)) {
				response = response.substring(0, response.length()
						- lastDelimiter.length());
			}
		}
		int idx = 0;
		// Everything up to and including the first start delimiter is dropped, e.g. "junk>>a,b"
		// with ">>" becomes "a,b". startInsert is prepended only when the delimiter was found.
		if (startDelimiter != null && !startDelimiter.equals("")) {
			idx = response.indexOf(startDelimiter);
			if (idx != -1) {
				response = response.substring(idx + startDelimiter.length(),
						response.length());
				if (startInsert != null && !startInsert.equals("")) {
					response = startInsert + response;
				}
			}
		}
		if (endDelimiter != null && !endDelimiter.equals("")) {
			// Searched after the start trimming, so the cut is at the first end delimiter in the
			// remaining text.
			idx = response.indexOf(endDelimiter);
			if (idx != -1) {
				response = response.substring(0, idx);
				if (endInsert != null && !endInsert.equals("")) {
					response += endInsert;
				}
			}
		}
		// Without a line delimiter the whole trimmed text becomes a single cell, at row 0 or, with
		// the header placeholder, at row 1.
		if (lineDelimiter == null || lineDelimiter.equals("")) {
			if (parseFlag != null && !parseFlag.equals("")
					&& parseFlag.equalsIgnoreCase("true")) {
				result = new String[1][1];
				result[0][0] = response;
			} else {
				result = new String[2][1];

				result[1][0] = response;
			}
			return result;
		}
		String[] aryStr;
		if (lineDelimiter != null && !lineDelimiter.equals("")) {
			if (isReg) {
				aryStr = response.split(lineDelimiter);
			} else {
				aryStr = NmaCollectorCommonFun.split(response, lineDelimiter,
						true);
			}

			// lineInsert puts back the part of the delimiter that splitting removed. With
			// lineDelimiter "\n#" and lineInsert "#", the delimiter ends with "#", so every line
			// after the first gets "#" prepended again. A delimiter that starts with lineInsert
			// appends it to every line instead.
			if (lineInsert != null && !lineInsert.equals("")) {
				if (lineDelimiter.startsWith(lineInsert)) {
					for (int i = 0; i < aryStr.length; i++) {
						aryStr[i] += lineInsert;
					}
				}
				if (lineDelimiter.endsWith(lineInsert)) {
					for (int i = 1; i < aryStr.length; i++) {
						aryStr[i] = lineInsert + aryStr[i];
					}
				}
			}
		} else {
			result = new String[1][1];
			result[0][0] = "";
			return result;
		}

		// Without a column delimiter each line becomes a one-column row. In the header case rows
		// are shifted down by one so that row i holds line i - 1.
		if (columnDelimiter == null || columnDelimiter.equals("")) {
			if (parseFlag != null && !parseFlag.equals("")
					&& parseFlag.equalsIgnoreCase("true")) {
				result = new String[aryStr.length][1];
				for (int i = 0; i < aryStr.length; i++) {
					result[i][0] = aryStr[i];
				}
			} else {
				result = new String[aryStr.length + 1][1];
				result[0] = new String[1];
				for (int i = 1; i < aryStr.length + 1; i++) {
					result[i][0] = aryStr[i - 1];
				}
			}

			return result;
		}
		if (columnDelimiter != null && !columnDelimiter.equals("")) {
			if (parseFlag != null && !parseFlag.equals("")
					&& parseFlag.equalsIgnoreCase("true")) {
				result = new String[aryStr.length][];
				for (int i = 0; i < aryStr.length; i++) {
					if (isReg) {
						result[i] = aryStr[i].split(columnDelimiter);
					} else {
						result[i] = NmaCollectorCommonFun.split(aryStr[i],
								columnDelimiter, true);
					}
					// Same restoring rule as lineInsert, applied per cell: startsWith appends to
					// every cell, and endsWith prepends to every cell but the first.
					if (columnInsert != null && !columnInsert.equals("")
							&& columnDelimiter.startsWith(columnInsert)) {
						for (int j = 0; j < result[i].length; j++) {
							result[i][j] += columnInsert;
						}
					}
					if (columnInsert != null
							&& columnDelimiter.endsWith(columnInsert)) {
						for (int j = 1; j < result[i].length; j++) {
							result[i][j] = columnInsert + result[i][j];
						}
					}
				}
			} else {
				// Header case: row 0 is a one-element null row, and data row i comes from line i -
				// 1, so the table has one more row than there are lines.
				result = new String[aryStr.length + 1][];
				result[0] = new String[1];
				for (int i = 1; i < aryStr.length + 1; i++) {
					if (isReg) {
						result[i] = aryStr[i - 1].split(columnDelimiter);
					} else {
						result[i] = NmaCollectorCommonFun.split(aryStr[i - 1],
								columnDelimiter, true);
					}

					if (columnInsert != null && !columnInsert.equals("")) {
						if (columnDelimiter.startsWith(columnInsert)) {
							for (int j = 0; j < result[i].length; j++) {
								result[i][j] += columnInsert;
							}
						}
						if (columnDelimiter.endsWith(columnInsert)) {
							for (int j = 1; j < result[i].length; j++) {
								result[i][j] = columnInsert + result[i][j];
							}
						}
					}
				}
			}
			return result;
		}
		result = new String[1][1];
		result[0][0] = "";
		return result;
	}

	/**
	 * isREG controls how lines are split and isReg controls how columns are split. The result has
	 * one slot per line, but only slots in [startLine, maxLine) are filled and the rest stay null.
	 * For example, with 5 lines, startLine 1 and maxLine 3, only rows 1 and 2 are filled.
	 */
	public static String[][] toTableFromString(String response,
			String lineDelimiter, boolean isREG, int startLine, int maxLine,
			String columnDelimiter, boolean isReg) {
		if (response == null || response.equals("")
				|| lineDelimiter == null || lineDelimiter.equals("")) {
			return null;
		}

		String[][] paramsAx = null;
		String[] linePars = getAryByDelimiter(response, lineDelimiter, isREG);

		if (linePars != null && linePars.length > 0) {
			if (startLine < 0) {
				startLine = 0;
			}
			// A negative maxLine or one beyond the line count means "through the last line".
			if (maxLine < 0 || maxLine > linePars.length) {
				maxLine = linePars.length;
			}
			paramsAx = new String[linePars.length][];
			for (int i = startLine; i < maxLine; i++) {
				paramsAx[i] = getAryByDelimiter(linePars[i], columnDelimiter,
						isReg);
			}
			return paramsAx;
		}

		return null;
	}

	public static void addRowName(String[][] tab, String row1) {
		String[] row1s = row1.split(",");
		List tmp = new ArrayList();
		for (int i = 0; i < tab.length; i++)
			tmp.add(tab[i]);
	}

	/**
	 * Each params row is {fieldName, source}. A numeric source copies that column of the row, and
	 * any other source is deferred as an expression. Rows are stored under key plus a counter from
	 * 0, e.g. "row0", "row1", so the counter only counts rows in [startLine, maxLine). A null key
	 * gives "null0", "null1" and so on.
	 */
	public static Hashtable toHashtableFromTable(String[][] tab,
			String[][] params, String key, int startLine, int maxLine) {
		Hashtable valueMap = new Hashtable();

		if (tab == null || tab.length <= 0) {
			return valueMap;
		}
		if (params == null || params.length <= 0) {
			return valueMap;
		}

		if (key == null) {
			key = "null";
		}

		if (startLine < 0) {
			startLine = 0;
		}

		if (maxLine < 0 || maxLine > tab.length) {
			maxLine = tab.length;
		}

		try {
			int k = 0;

			for (int i = startLine; i < maxLine; i++) {
				Hashtable tmpMap = new Hashtable();
				List exp = new ArrayList();

				for (int j = 0; j < params.length; j++) {
					try {
						// A null cell maps to "" because Hashtable rejects null values. A column
						// index beyond the row, or a null row, lands in the general catch below,
						// which logs the error and also stores "".
						if (tab[i][Integer.parseInt(params[j][1])] != null) {
							tmpMap.put(params[j][0], tab[i][Integer
									.parseInt(params[j][1])]);
						} else {
							tmpMap.put(params[j][0], "");
						}
					} catch (NumberFormatException e1) {
						// not a column index: evaluated later as an expression
						exp.add(Integer.valueOf(j));
					} catch (Exception e2) {
						logger.error("toHashtableFromTable(tab["
								+ toStringFromTable(tab) + "], params["
								+ toStringFromTable(params) + "], rowKey[" + key
								+ "], validBeginIndex[" + startLine
								+ "], validEndIndex[" + maxLine + "]) "
								+ "\ni=" + i + ", j=" + j + " "
								+ "\nthrow Exception: [" + e2.toString() + "]");

						tmpMap.put(params[j][0], "");
					}
				}

				// Runs after every plain column is in tmpMap, so expressions are evaluated against
				// the row's already-filled fields.
				resolvePendingRows(exp, params, tmpMap);
				valueMap.put(key + k, tmpMap);
				k++;
			}
		} catch (IndexOutOfBoundsException e) {
			logger.error("IndexOutOfBoundsException: [" + e.toString() + "]");
		}
		return valueMap;
	}

	/**
	 * Like the key-prefix version, but each row is stored under the text in its keyloc column. A
	 * later row with the same key replaces the earlier one. Rows that are null or have a null key
	 * cell are left out.
	 */
	public static Hashtable toHashtableFromTable(String[][] tab,
			String[][] params, int keyloc, int startLine, int maxLine) {
		Hashtable valueMap = new Hashtable();

		if (tab == null || tab.length <= 0) {
			return valueMap;
		}

		if (params == null || params.length <= 0) {
			return valueMap;
		}

		if (keyloc < 0) {
			keyloc = 0;
		}
		if (startLine < 0) {
			startLine = 0;
		}

		if (maxLine < 0 || maxLine > tab.length) {
			maxLine = tab.length;
		}

		try {
			for (int i = startLine; i < maxLine; i++) {
				Hashtable tmpMap = new Hashtable();
				List exp = new ArrayList();

				for (int j = 0; j < params.length; j++) {
					try {
						if (tab[i][Integer.parseInt(params[j][1])] != null) {
							tmpMap.put(params[j][0], tab[i][Integer
									.parseInt(params[j][1])]);
						} else {
							tmpMap.put(params[j][0], "");
						}
					} catch (NumberFormatException e1) {
						// not a column index: evaluated later as an expression
						exp.add(Integer.valueOf(j));
					} catch (Exception e2) {
						logger.error("toHashtableFromTable(tab["
								+ toStringFromTable(tab) + "], params["
								+ toStringFromTable(params) + "], keyColumnIndex["
								+ keyloc + "], validBeginIndex[" + startLine
								+ "], validEndIndex[" + maxLine + "]) " + "\ni=" + i
								+ ", j=" + j + " " + "\nthrow Exception: ["
								+ e2.toString() + "]");

						tmpMap.put(params[j][0], "");
					}
				}

				resolvePendingRows(exp, params, tmpMap);
				// A keyloc beyond a row's length throws here, outside the per-cell try. The outer
				// catch then stops at that row and returns the rows gathered so far.
				if (tab[i] != null && tab[i][keyloc] != null) {
					valueMap.put(tab[i][keyloc], tmpMap);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			logger.error("IndexOutOfBoundsException: [" + e.toString() + "]");
		}
		return valueMap;
	}

	// Repeatedly evaluates the pending expression columns until all resolve
	// or a pass makes no progress.
	private static void resolvePendingRows(List pendingList,
			String[][] params, Hashtable tmpMap) {
		// Results are written into tmpMap as soon as they are computed, so a later expression in
		// the same pass already sees them. An expression that yields "" is retried on the next
		// pass.
		while (true) {
			if (params == null || tmpMap == null) {
				return;
			}
			if (pendingList.size() <= 0) {
				return;
			}
			List tmpExp = new ArrayList();
			for (int i = 0; i < pendingList.size(); i++) {
				int pos = ((Integer) pendingList.get(i)).intValue();
				String expStr = params[pos][1];
				String tmpResult = evaluateExpression(tmpMap, expStr);
				if (tmpResult.equals("")) {
					tmpExp.add(pendingList.get(i));
				} else {
					tmpMap.put(params[pos][0], tmpResult);
				}
				// The sizes can only match after the last pending entry of a pass has been tried
				// and none resolved, so the loop ends when a pass makes no progress. Fields still
				// unresolved then are absent from the map.
				if (pendingList.size() == tmpExp.size()) {
					return;
				}
			}
			pendingList = tmpExp;
		}

	}

	/**
	 * Gives "" for null inputs, a null value or any exception, so the caller cannot tell an
	 * expression that really yields "" from a failed one. Any other value is converted with string
	 * concatenation.
	 */
	private static String evaluateExpression(Hashtable table, String expression) {
		String result = "";

		if (table == null || expression == null) {
			return result;
		}
		try {
			NmaCollectorExpressionInterpretor interp = new NmaCollectorExpressionInterpretor(
					table, expression);

			try {
				Object value = interp.operation();
				if (value != null) {
					result = value + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("expParser Exception:[" + e + "],debugInf is ["
						+ interp.getDebugBuf() + "]");
			}
		} catch (Exception e1) {
			logger.error("wrong expression: [" + expression + "], Exception: ["
					+ e1.toString() + "]");
		}
		return result;
	}

	/**
	 * Cells are joined with ", " and rows with newlines. A null row becomes an empty line and a
	 * null cell prints as "null", e.g. {{"a","b"},{"c"}} gives "a, b\nc". Used to build the error
	 * logs above.
	 */
	public static String toStringFromTable(String[][] tab) {
		if (tab == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < tab.length; i++) {
			for (int j = 0; tab[i] != null && j < tab[i].length; j++) {

				sb.append(tab[i][j]);
				if (j + 1 != tab[i].length) {
					sb.append(", ");
				}
			}
			if (i + 1 != tab.length) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a fresh NmaCollectorOutParser on each call and returns whatever its doParse returns.
	 */
	public static Hashtable doOutParser(NmaElementParser elementParser,
			Hashtable outSource) {
		NmaCollectorOutParser outParser = new NmaCollectorOutParser();

		Hashtable out = null;

		out = outParser.doParse(elementParser, outSource);
		return out;
	}

	/**
	 * Unlike evaluateExpression, this returns the interpreter's raw Object, or "" when operation()
	 * throws. An exception from the interpreter's constructor is not caught here.
	 */
	public static Object calculateExpression(String expressionCal,
			Hashtable table) {
		NmaCollectorExpressionInterpretor in = new NmaCollectorExpressionInterpretor(
				table, expressionCal);
		try {
			Object out = in.operation();
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("operation Exception!expression=" + expressionCal
					+ ",Exception:[" + e.toString()
					+ "],NmaCollectorExpressionInterpretor.debugBuf=["
					+ in.getDebugBuf().toString() + "]");
		}
		Object o = "";
		return o;
	}

	/**
	 * Overwrites row 0 of the given array in place and returns that same array.
	 */
	public static String[][] setTitleForTable(String[] title, String[][] tab) {
		tab[0] = title;
		return tab;
	}

	/**
	 * Builds a new outer array but reuses the existing row arrays. location must be from 0 to
	 * tab.length, where tab.length appends; any other value makes LinkedList.add throw.
	 */
	public static String[][] addRowForTable(int location, String[] row,
			String[][] tab) {
		List list = new LinkedList();

		for (int i = 0; i < tab.length; i++) {
			list.add(tab[i]);
		}
		list.add(location, row);

		String[][] result = new String[0][0];
		result = (String[][]) list.toArray(new String[0][0]);
		return result;
	}

	/**
	 * The new row has as many cells as the widest row, all of them null. It is inserted like
	 * addRowForTable, with the same bounds on location.
	 */
	public static String[][] addEmptyRowForTable(int location, String[][] tab) {
		int col = 0;
		for (int i = 0; i < tab.length; i++) {
			if (tab[i].length > col) {
				col = tab[i].length;
			}
		}
		List list = new LinkedList();

		for (int i = 0; i < tab.length; i++) {
			list.add(tab[i]);
		}
		list.add(location, new String[col]);

		String[][] result = new String[0][0];
		result = (String[][]) list.toArray(new String[0][0]);
		return result;
	}

	/**
	 * Returns a new outer array without that row. An out-of-range location throws from
	 * LinkedList.remove.
	 */
	public static String[][] delRowForTable(int location, String[][] tab) {
		List list = new LinkedList();

		for (int i = 0; i < tab.length; i++) {
			list.add(tab[i]);
		}
		list.remove(location);

		String[][] result = new String[0][0];
		result = (String[][]) list.toArray(new String[0][0]);
		return result;
	}

	/**
	 * Row i gets col[i], or "" when col has no such entry. The row arrays of tab are replaced in
	 * place, and the same tab is returned.
	 */
	public static String[][] addColForTable(int location, String[] col,
			String[][] tab) {
		if (col == null) {
			col = new String[] { "" };
		}

		List list = new LinkedList();

		for (int i = 0; i < tab.length; i++) {
			List tmpList = new LinkedList();
			for (int j = 0; j < tab[i].length; j++) {
				tmpList.add(tab[i][j]);
			}
			list.add(tmpList);
		}

		for (int i = 0; i < tab.length; i++) {
			LinkedList tmpList = (LinkedList) list.get(i);
			String tmpStr = "";
			try {
				tmpStr = col[i];
			} catch (Exception ex) {
				tmpStr = "";
			}
			int strSize = tmpList.size();
			// pad short rows so the column can be inserted at location
			if (strSize < location) {
				for (int k = 0; k < location - strSize; k++) {
					tmpList.addLast("");
				}
			}
			tmpList.add(location, tmpStr);
		}
		for (int i = 0; i < list.size(); i++) {
			tab[i] = (String[]) ((List) list.get(i))
					.toArray(new String[0]);
		}
		return tab;
	}

	public static String[][] delColForTable(int location, String[][] tab) {
		List list = new LinkedList();

		for (int i = 0; i < tab.length; i++) {
			List tmpList = new LinkedList();
			for (int j = 0; j < tab[i].length; j++) {
				tmpList.add(tab[i][j]);
			}
			list.add(tmpList);
		}

		for (int i = 0; i < list.size(); i++) {
			List tmpList = (List) list.get(i);
			try {
				// A row too short to have that column keeps all its cells, because the removal
				// error is ignored.
				tmpList.remove(location);
			} catch (Exception e) {
			}
		}
		// Writes the shortened rows back into tab itself, so the caller's array is changed as well
		// as returned.
		for (int i = 0; i < list.size(); i++) {
			tab[i] = (String[]) ((List) list.get(i))
					.toArray(new String[0]);
		}
		return tab;
	}

	public static String replaceSpecialHexString(String str,
			String blockDelimiter, String lineDelimiter) {
		// The decoded block delimiter is passed to replaceAll as a regex. If the line delimiter
		// decodes to "", str is returned unchanged.
		String tmp = decodeHex(blockDelimiter);
		String s = decodeHex(lineDelimiter);
		if (s == null || s.equals("")) {
			return str;
		}
		// The replacement is also interpreted by replaceAll, so "$" and "\\" in the decoded line
		// delimiter have special meaning.
		str = str.replaceAll(tmp, s);
		return str;
	}

	/**
	 * Matches blockDelimiter literally and replaces each run of back-to-back delimiters with one
	 * lineDelimiter. For "a||b" with "|" and "\n", the first "|" emits "\n", the adjacent second
	 * one emits nothing, and the result is "a\nb".
	 */
	public static String replaceSpecialString(String str, String blockDelimiter,
			String lineDelimiter) {
		StringBuffer tmpStr = new StringBuffer();
		int i = 0;
		int k = 0;
		int last = 0;

		while ((i = str.indexOf(blockDelimiter, k)) != -1) {
			tmpStr.append(str.substring(k, i));

			// adjacent delimiters produce a single replacement
			if (i != last + blockDelimiter.length() || k == 0) {
				tmpStr.append(lineDelimiter);
			}
			last = i;
			k = i + blockDelimiter.length();
		}

		// k is still 0 only when no delimiter was found, so the whole string is copied. Otherwise
		// the tail after the last delimiter is appended.
		if (k == 0) {
			tmpStr.append(str.substring(last));
		} else {
			tmpStr.append(str.substring(last + blockDelimiter.length()));
		}

		return tmpStr.toString();
	}

	/**
	 * Reads the text two hex digits at a time, case-insensitively, with one byte per pair; for
	 * example, "0d0a" gives a carriage return followed by a line feed. An odd trailing digit fails
	 * on charAt(i + 1) and is dropped by the empty catch.
	 */
	public static String decodeHex(String hexStr) {
		if (hexStr == null || hexStr.equals("")) {
			return "";
		}
		String HexString = hexStr.toUpperCase();

		String hex = "0123456789ABCDEF";
		ByteArrayOutputStream bout = new ByteArrayOutputStream(HexString
				.length() / 2);
		for (int i = 0; i < HexString.length(); i += 2) {
			try {
				bout.write(hex.indexOf(HexString.charAt(i)) << 4
						| hex.indexOf(HexString.charAt(i + 1)));
			} catch (Exception e) {
			}
		}
		// The bytes are turned into a String with the platform default charset.
		String str = new String(bout.toByteArray());
		return str;
	}

	public static void main(String[] args) {
	}

	/**
	 * Returns the length of the widest non-null row, e.g. 5 for rows of lengths 2, null and 5. It
	 * gives -1 for a null table or one with no non-null rows.
	 */
	public static int getMaxColCount(String[][] table) {
		if (table == null) {
			return -1;
		}
		int maxCount = -1;

		for (int i = 0; i < table.length; i++) {
			if ((table[i] != null) && (table[i].length > maxCount))
				maxCount = table[i].length;
		}
		return maxCount;
	}
}
