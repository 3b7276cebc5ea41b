package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.common.NmaCollectorCmdResponseParser;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorBaseDO;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorJdbcDO;
import com.lanrolin.nma.collector.adapter.parsercustom.cmd.NmaCollectorBeanShellDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaElementParser;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.Hashtable;

public class NmaCollectorJdbcSO extends NmaCollectorSOBase {
    private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());

    /**
     * Stays null until initParameters succeeds in JDBC mode. While it is null, openSession returns
     * -1 and closeSession does nothing. getDO exposes it, and buildSql also hands it to the
     * BeanShell script.
     */
    private NmaCollectorJdbcDO jdbcDO = null;

    /**
     * 登出
     * @return int
     */
    @Override
    public int closeSession() {
        // Returns 0 whether or not a session was ever created, so it can be called before
        // initialization.
        if (jdbcDO != null) {
            jdbcDO.closeSession();
        }
        return 0;
    }

    @Override
    protected NmaCollectorBaseDO getDO() {
        return jdbcDO;
    }

    /**
     * 执行指令
     * @param todo NmaElementParser
     * @param context Hashtable
     * @param varContext Hashtable
     * @return int
     */
    @Override
    protected int executeCmd(NmaElementParser todo, Hashtable context, Hashtable varContext) {
        // Any missing argument returns -3 before anything is written to context.
        if (todo == null || context == null || varContext == null) {
        	logger.error("params of method executeCmd is null! ");
            return -3;
        }

        String result = null;
        String cmd = todo.getSubElementValueByPath("cmd");
        // A missing cmd element is treated the same as "query".
        if (cmd == null || cmd.equalsIgnoreCase("query")
                || cmd.equalsIgnoreCase("executeQuery")) {
            // query
            String sql = buildSql(todo, varContext);
            // buildSql returns null when no source yields a non-empty statement, and that is
            // reported as -10.
            if (sql == null || sql.equals("")) {
                context.put("errorCode", -10);
                errorDescription.append("sql is null! ");
                logger.error("sql is null! ");
                return -10;
            }
            result = jdbcDO.getResult(sql);
            // A response counts as failed when it is empty or contains the XML error envelope
            // prefix (note the two spaces before encoding). For such responses the MESSAGE text is
            // pulled out for the description. The method then returns -7 and sets the state code
            // to Warning.
            if ( (result == null) || result.equals("")
                    ||
                    (result
                     .indexOf("<?xml version=\"1.0\"  encoding=\"GBK\"?>\n<SERVICE><ERROR MESSAGE=\"")
                     >= 0)) {
            	String errorMessage = extractErrorMessage(result);
            	errorDescription.append("executeQuery[" + sql + "] fail, error message is ["+errorMessage+"]! ");
                context.put("errorCode", -7);
                context.put("IMON_COLLECTOR_STATE_CODE", "Warning");
                return -7;
            }

        }
        else if (cmd.equalsIgnoreCase("update")) {
            String sql = buildSql(todo, varContext);
            if (sql == null || sql.equals("")) {
                context.put("errorCode", -10);
                errorDescription.append("sql is null! ");
                logger.error("sql is null! ");
                return -10;
            }

            // The response from executeUpdate is checked against the same error-envelope rule as a
            // query.
            result = jdbcDO.executeUpdate(sql);

            if ( (result == null) || result.equals("")
                    ||
                    (result
                     .indexOf("<?xml version=\"1.0\"  encoding=\"GBK\"?>\n<SERVICE><ERROR MESSAGE=\"")
                     >= 0)) {
            	String errorMessage = extractErrorMessage(result);
            	errorDescription.append("executeUpdate[" + sql + "] fail, error message is ["+errorMessage+"]! ");
                context.put("errorCode", -7);
                context.put("IMON_COLLECTOR_STATE_CODE", "Warning");
                return -7;
            }

        }
        else if (cmd.equalsIgnoreCase("executeProcedure")) {
        	Hashtable dovar = varContext;
        	String procName = null;
        	// The procedure name may contain $$var$$ markers. If it is empty, or substitution
        	// empties it (missing variable or "*"), the method ends with -10.
        	procName = todo.getSubElementValueByPath("cmdParams\\procName");
			if (procName== null || procName.equals("")) {
				procName = null;
			}
			else {
				procName = replaceVariables(procName, dovar);
				if (procName== null || procName.equals("")) {
					procName = null;
				} 
			}        	
			if (  procName == null || procName.equals("")) {
				context.put("errorCode", -10);
				errorDescription.append("procName is null! ");
				return -10;
			}
			else {
				String[][] input = null; 
				// Yields null when no usable paramSet exists; in that case getResult is called
				// with a null parameter array.
				input = checkCondition(todo, varContext);				
				result = jdbcDO.getResult(procName, input); 
				if ( (result == null) || result.equals("")
						||
						(result
						 .indexOf("<?xml version=\"1.0\"  encoding=\"GBK\"?>\n<SERVICE><ERROR MESSAGE=\"")
						 >= 0)) {
					// Unlike query and update, the envelope's MESSAGE is not extracted here; only
					// the procedure name is recorded.
					errorDescription.append("executeProcedure[" + procName + "] fail! ");
					context.put("errorCode", -7);
					context.put("IMON_COLLECTOR_STATE_CODE", "Warning");
					return -7;
				}
			}        	
        } 
        else {
        	// Any cmd other than query, executeQuery, update or executeProcedure ends with -13.
        	logger.error("cmd["+cmd+"] is not supported! " );
        	context.put("errorCode", -13);
            errorDescription.append("cmd["+cmd+"] is not supported! ");
            return -13;
        }

        //				放回结果
        if (result != null) {
        	// The raw response is kept for cmdResulttoTable, and 1 signals success.
        	context.put("old_cmd_response", result);
        }

        return 1;

    }

    /**
     * 取得指令回应消息中的表内容
     * @param todo NmaElementParser
     * @param varContext Hashtable
     */
    @Override
    protected void cmdResulttoTable(NmaElementParser todo, Hashtable varContext) {
        String[][] table = null;
        // The caller must have copied the response into varContext under "old_cmd_response" before
        // this runs.
        String dbResultXmlStr = (String) varContext.get("old_cmd_response");

        String resultSetName = "";

        if (todo != null) {
            // An empty or missing resultSetName makes findResultSet take the first RESULTSET
            // element.
            resultSetName = todo.getSubElementValueByPath(
               "cmdResulttoTable\\resultSetName");
        }

		NmaElementParser resultSetObj = new NmaElementParser();
		// If the XML cannot be parsed, table stays null and errorCode -11 is stored below.
		if ( resultSetObj.openFromString(dbResultXmlStr) < 0 ){
			errorDescription.append("open dbResultXmlStr["
					 + dbResultXmlStr + "] fail! ");
			table = null;
		} else {
			//get the resultSet object

			NmaElementParser resultSet = findResultSet(resultSetObj, resultSetName);
			if ( resultSet == null ){
				table = null;
			} else {
				String rowCountStr = resultSet.getAttribute("ROWCOUNT");

				int rowCount = NmaCollectorCommonFun.toIntFromObject(rowCountStr);

				NmaElementParser fields = resultSet.getSubElementByPath("FIELDS");
				if ( fields == null ){
					logger.error("getResultSetTable fields is null! ");
					table = null;
				} else {
					// The column count comes from the number of FIELDS children, not from any
					// attribute.
					int colCount = fields.getTotalChildElement();
					// A ROWCOUNT of zero or less yields a header-only table with one row.
					if (rowCount <= 0) {
						table = new String[1][colCount];
						fillColumnNames(table, fields);
					} else {
						NmaElementParser rows = resultSet.getSubElementByPath("ROWDATA");
						// The table is sized from the real number of ROWDATA children; ROWCOUNT
						// only decides whether rows are read at all. For example, 3 ROWDATA
						// children and 2 FIELDS give a 4x2 table.
						int curRow = rows.getTotalChildElement();
						//fill the table
						table =	new String[curRow+1][colCount];
						fillColumnNames(table, fields);
						fillRows(table, rows);
					}
				}
			}

			//add the output field to the table
			table = addOutputRows(resultSetObj, table);
		}

		if (table != null) {
			varContext.put("cmdResultTable", table);
			// On success errorCode is stored as the String "0", but on failure it is the Integer
			// -11. rowCount includes the header row.
			varContext.put("errorCode", new Integer(0).toString());
			varContext.put("rowCount", new Integer(table.length).toString());
			varContext.put("maxColCount",
						   new Integer(table[0].length).toString());
		}
		else {
			varContext.put("errorCode", new Integer(-11));
		}

    }



	/**
	 * Substitutes variables into the cmdParams\paramSet XML and turns each child element into a
	 * row of name, type, tag and value. Two child elements, for example, give a 2x4 array. Returns
	 * null when the paramSet is absent, becomes empty after substitution, or fails to parse.
	 */
	private String[][] checkCondition(NmaElementParser todo, Hashtable context) {
		String[][] name = null;
		Hashtable dovar = context;

		String paramSet = null;
		paramSet = todo.getSubElementValueByPath("cmdParams\\paramSet");
		if (paramSet== null || paramSet.equals("")) {
			paramSet = null;
		}
		else {
			paramSet = replaceVariables(paramSet, dovar);
			if (paramSet== null || paramSet.equals("")) {
				paramSet = null;
			}
		}

		if (paramSet == null ) {
			return null;
		} else {
			NmaElementParser paramSetObj = new NmaElementParser();
			if ( paramSetObj.openFromString(paramSet) < 0 ){
				return null;
			}else {
				int totalParam = paramSetObj.getTotalChildElement();
				name = new String[totalParam][4];
				for (int i = 0; i<totalParam; i++) {
					NmaElementParser eachParamObj = paramSetObj.getChildElement(i);
					name[i][0] = eachParamObj.getAttribute("name");
					name[i][1] = eachParamObj.getAttribute("type");
					name[i][2] = eachParamObj.getAttribute("tag");
					name[i][3] = eachParamObj.getAttribute("value");

				}
			}
		}
		return name;
	}

    /**
     * buildSql
     * @param todo NmaElementParser
     * @param context Hashtable
     * @return String
     */
    private String buildSql(NmaElementParser todo, Hashtable context) {
        String sql = null;

        // Sources are tried in a fixed order: onlyEntity, multiEntity, sql\onlyEntity,
        // sql\multiEntity, then the BeanShell script. The first one that is still non-empty after
        // substitution wins. A source emptied by a missing variable or a "*" value falls through
        // to the next one.
        sql = getValueByPath(todo, "cmdParams\\onlyEntity");
        if (sql != null && !sql.equals("")) {
        	sql = replaceVariables(sql, context);
        	if (sql != null && !sql.equals("")){
        		return sql;
        	}
        }
        sql = getValueByPath(todo, "cmdParams\\multiEntity");
        if (sql != null && !sql.equals("")) {
        	sql = replaceVariables(sql, context);
        	if (sql != null && !sql.equals("")){
        		return sql;
        	}
        }

        sql = getValueByPath(todo, "cmdParams\\sql\\onlyEntity");
        if (sql != null && !sql.equals("")) {
        	sql = replaceVariables(sql, context);
        	if (sql != null && !sql.equals("")){
        		return sql;
        	}
        }

        sql = getValueByPath(todo, "cmdParams\\sql\\multiEntity");
        if (sql != null && !sql.equals("")) {
        	sql = replaceVariables(sql, context);
        	if (sql != null && !sql.equals("")){
        		return sql;
        	}
        }

        String bshFile = getValueByPath(todo, "cmdParams\\buildSqlBsh");
        if (bshFile != null && !bshFile.equals("")) {
            NmaCollectorBeanShellDO bshDO = new NmaCollectorBeanShellDO();
            // The script path is relative to configFilePath and may itself contain variables.
            bshFile = configFilePath + bshFile;
            bshFile = replaceVarInCmd(bshFile, context);
            Hashtable newContext = bshDO.execJavaScript(bshFile, context, this.getDO());
            // When the script threw and produced no BSH2SQL, the exception text goes into
            // errorDescription. BSH2SQL is set to "" so the method returns null.
            if (newContext.get("BSH2SQL") == null && newContext.get("BeanShellException") != null) {
            	errorDescription.append(newContext.get("BeanShellException"));
            	newContext.put("BSH2SQL", "");
            }
            String sourceSql = "";
            if (newContext.get("BSH2SQL") != null) {
            	sourceSql = newContext.get("BSH2SQL").toString();
            }

            if (sourceSql != null && !sourceSql.equals("")) {
                return sourceSql;
            }
        }
        return null;
    }

    private static String getValueByPath(NmaElementParser todo, String path)
    {
    	// Returns null when the element is absent, so callers cannot tell a missing element from a
    	// null value.
    	NmaElementParser sqlElement = todo.getSubElementByPath(path);
        if (sqlElement == null) {
            return null;
        }
        else {
            return sqlElement.getValue();
        }
    }

    /**
     * 初始化连接参数
     * @param parameter NmaCollectorAdapterInputParameter
     * @return int
     */
    @Override
    public int initParameters(NmaCollectorAdapterInputParameter parameter) {
        // The base class is initialized first, whatever the login mode.
        super.initParameters(parameter);

        // Only the JDBC login mode is accepted; any other mode returns -3 and leaves jdbcDO
        // unchanged.
        if (parameter.getLoginMode().equalsIgnoreCase("JDBC")) {
            String port = parameter.getDbPort();
            String UserName = parameter.getDbUsername();
            String PW = parameter.getDbPassword();
            String instance = parameter.getDbInstance();
            String dbType = parameter.getDbType();

            // An empty port is rejected with -2 unless dbType is exactly "poolName".
            if (port.equals("") && !dbType.equals("poolName")) {
                logger.debug("dbPort(" + port + ") is invalid. ");
                errorDescription.append("dbPort(" + port + ") is invalid.");
                return -2;
            }

            jdbcDO = new NmaCollectorJdbcDO(parameter.getIpAddress(), port,
                                      instance,
                                      UserName, PW, dbType);
            return 1;

        }
        else {

            logger.debug("login mode (" + parameter.getLoginMode() +
                         ") is not supported. ");
            errorDescription.append("login mode (" + parameter.getLoginMode() +
                                    ") is not supported. ");
            return -3;
        }

    }

    @Override
    public int openSession() {
        // Returns 1 only when the object exists and its openSession succeeds, and -1 otherwise.
        if (jdbcDO != null) {
            if (jdbcDO.openSession()) {
                return 1;
            }
            else {
                return -1;
            }
        }
        else {
            return -1;
        }

    }

    /**
     * 取结果消息中的指定resultSet
     * @param resultObj NmaElementParser
     * @param resultSetName String
     * @return NmaElementParser
     */
    private static NmaElementParser findResultSet(NmaElementParser resultObj,
            String resultSetName) {
    	// With a name, it scans the direct children named RESULTSET and returns the first whose
    	// NAME attribute matches. Both comparisons ignore case. With no match the result is null.
    	if (resultSetName!=null && !resultSetName.equals("")) {
    		int childNum = resultObj.getTotalChildElement();
    		NmaElementParser child = null;
    		for (int i = 0; i < childNum; i ++) {
    			child = resultObj.getChildElement(i);
    			String childName=child.getName();
    			if ( childName.equalsIgnoreCase("RESULTSET")){
    				String resultSetNameInXml = child.getAttribute("NAME");
    				if (resultSetNameInXml.equalsIgnoreCase(resultSetName)) {
    					return child;
    				}
    			}
    		}
    		return null;
    	} else {
    		return resultObj.getSubElementByPath("RESULTSET");
    	}
    }

    /**
     * 将OUTPUT数据加入到队表中
     * @param resultObj NmaElementParser
     * @param table String[][]
     */
    private static String[][] addOutputRows(NmaElementParser resultObj, String[][] table) {
    	// For each OUTPUT child, the code calls addColForTable and then writes the NAME into row
    	// 0, column 0. It writes the VALUE into column 0 of every later row, so the value is
    	// repeated on each data row.
    	int childNum = resultObj.getTotalChildElement();
    	NmaElementParser child = null;
    	String outputColName;
    	String outputColValue;
    	for (int i = 0; i < childNum; i++) {
    		child = resultObj.getChildElement(i);
    		String childName = child.getName();
    		if (childName.equalsIgnoreCase("OUTPUT")) {
    			// With no table, a 2-row, 0-column table is created: one header row and one value
    			// row.
    			if (table == null) {
    				table = new String[2][0];
    			}
    			else if (table.length == 1) {
    				table = NmaCollectorCmdResponseParser.addEmptyRowForTable(1, table);
    			}
    			outputColName = child.getAttribute("NAME");
    			outputColValue = child.getAttribute("VALUE");
    			NmaCollectorCmdResponseParser.addColForTable(0, null, table);
    			table[0][0] = outputColName;
    			for (int k = 1; k < table.length; k++) {
    				table[k][0] = outputColValue;
    			}
    		}
    	}
    	return table;
    }

    /**
     * ROWDATA child i fills table row i+1, because row 0 holds the headers. Each cell is read from
     * the attribute named by that column's header, so column order follows FIELDS. A null child
     * leaves its row as nulls.
     */
    private static void fillRows(String[][] table, NmaElementParser rows) {
        NmaElementParser rowDataChild;

		int rowNum = rows.getTotalChildElement();
		for (int i=0; i < rowNum; i++) {
			rowDataChild = rows.getChildElement(i);
			if (rowDataChild != null) {
				for (int j = 0; j < table[0].length; j++) {
					table[i+1][j] = rowDataChild.getAttribute(table[0][j]);
				}
			}

		}

    }

    private static void fillColumnNames(String[][] table,
                                              NmaElementParser fields) {
    	// Writes each FIELDS child's NAME attribute into row 0, at the child's position.
    	int colNum = fields.getTotalChildElement();
    	NmaElementParser fieldChild = null;
    	for (int i = 0; i < colNum; i++ ) {
    		fieldChild = fields.getChildElement(i);
    		if (fieldChild != null) {
    			table[0][i] = fieldChild.getAttribute("NAME");
    		}
    	}
    }

    private static String extractErrorMessage(String errorZML) {
    	// Returns the MESSAGE attribute of the ERROR element in the envelope. It returns "" when
    	// the text cannot be parsed or the attribute is absent.
    	NmaElementParser errorXmlObj = new NmaElementParser();
    	String errorMessage = "";
		if ( errorXmlObj.openFromString(errorZML) < 0 ){
			//[COLLECTOR][ERROR] parse errorZML to xml obj fail
			return errorMessage;
		} else {
			NmaElementParser errorMessageElem = null;
			errorMessageElem = errorXmlObj.getSubElementByPath("ERROR");
			errorMessage = errorMessageElem.getAttribute("MESSAGE");
			if (errorMessage == null) {
				errorMessage = "";
			}
		}
		return errorMessage;
	}

    private static String replaceVariables(String strSource, Hashtable context) {
		// Replaces each $$name$$ marker with the toString of the matching context value. For
		// example, "id=$$id$$" with id=5 becomes "id=5". The whole result is "" when context is
		// null or a name is missing. Because the search restarts from the beginning after each
		// replacement, an inserted value containing $$ would be scanned again.
		StringBuffer text = new StringBuffer(strSource);
		int pre, sur;
		pre = text.indexOf("$$");
		String varName, varValue;
		while (pre >= 0) {
			if (context != null) {
				text.delete(pre, pre + 2);
				sur = text.indexOf("$$");
				varName = text.substring(pre, sur);
				text.delete(sur, sur + 2);
				if (context.get(varName) != null) {
					varValue = context.get(varName).toString();
					// A value of "*" turns the whole string into "", which callers treat as having
					// no value.
					if (context.get(varName).equals("*")) {
						return "";
					} else {
						text.replace(pre, sur, varValue);
					}
				} else {
					return "";
				}
			} else {
				return "";
			}
			pre = text.indexOf("$$");
		}
		return text.toString();
	}
}
