package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.adapter.parsercustom.out.INmaCollectorParserCustom;
import com.lanrolin.nma.collector.common.NmaElementParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Turns a command result table, held in the variables under "cmdResultTable", into a table of
 * parsed objects keyed by object name. Row 0 of the table is the header and data rows start at 1.
 * The instance fields hold state for one doParse call, so one instance must not be shared by
 * concurrent parses.
 */
public class NmaCollectorOutParser {
    private NmaElementParser elementParser;
    private Hashtable parsedResults;
    private Hashtable variables;
    private Hashtable propertyVariables;
    private Hashtable propertyScope;
    private Hashtable conditionScope;
    private Hashtable cellScope;
    private Hashtable columnIndexes;
    private String parseTag;
    private int currentRow;

    /**
     * get Cmd result table from variables
     *
     * @param variables parser variables
     * @return result table as String[][], or null if there is none
     */
    private static String[][] getCmdResultTable(Hashtable variables) {
        String table[][] = null;
        if (variables.get("cmdResultTable") != null && variables.get("cmdResultTable") instanceof String[][])
            table = (String[][]) variables.get("cmdResultTable");
        return table;
    }

    /**
     * Parses the command response based on the parser configuration element and variables table.
     * This method will return the parsed result; if the variables table is null
     * this method will return NULL.
     *
     * @param parser the parser configuration element.
     * @param variables variables to apply to the parser.
     * @return parsed results keyed by object name
     */
    public Hashtable doParse(NmaElementParser parser, Hashtable variables) {
        this.parsedResults = new Hashtable();
        this.variables = new Hashtable();
        this.propertyVariables = new Hashtable();
        this.propertyScope = new Hashtable();
        this.conditionScope = new Hashtable();
        this.cellScope = new Hashtable();
        this.columnIndexes = new Hashtable();

        // Default parse tag
        this.parseTag = "parse";
        this.currentRow = -1;

        elementParser = parser;
        int rc = -1;
        if (variables == null)
            rc = -1;
		else {
			// Put the old_cmd_response values in first so that
			// the current variables override them.
			Object old_variables = null;
			// old_cmd_response entries go in first so that putAll of the caller's variables
			// replaces any key they share.
			if ((old_variables = variables.get ("old_cmd_response")) instanceof Hashtable) {
				this.variables.putAll ((Hashtable) old_variables);
			}
			
            this.variables.putAll(variables);
            // Parse all variables
            Hashtable vParsed = parseVariables(elementParser, this.variables);
            // Root-level varParse results are merged over the caller's variables, so a varParse
            // named like an incoming variable replaces its value.
            this.variables.putAll(vParsed);
            rc = 0;
        }
        if (rc < 0) return null;

        // Get the result table of the executed command
        String[][] cmdResultTable = null;
        if (this.variables.get("cmdResultTable") != null && this.variables.get("cmdResultTable") instanceof String[][]) {
            cmdResultTable = (String[][]) this.variables.get("cmdResultTable");
        }
        // A missing, mistyped or empty table becomes a 1x1 table with a null header cell. No
        // column names get mapped, and the row loops run zero times because they start at 1.
        if ((cmdResultTable = getCmdResultTable(this.variables)) == null
                || cmdResultTable.length == 0)
            cmdResultTable = new String[1][1];
        int numColumns = 0;
        try {
            numColumns = cmdResultTable[0].length;
        } catch (Exception e) {
            numColumns = 0;
        }

        // map the column header names to 1-based column indexes
        for (int i = 0; i < numColumns; i++)
            if (cmdResultTable[0][i] != null)
                try {
                    // Column indexes are stored 1-based and as strings because parseCell reads
                    // them in the same form as a "col" attribute, then subtracts one. For example,
                    // header {"name","ip"} maps "ip" to "2", which becomes column index 1.
                    columnIndexes.put(cmdResultTable[0][i], new Integer(i + 1).toString());
                } catch (Exception e) {

                }

        // start parsing
        this.parsedResults = new Hashtable();
        // Only direct children named "object" (in any case) are parsed. Each one adds to the same
        // parsedResults.
        int numRoots = elementParser.getTotalChildElement();
        for (int i = 0; i < numRoots; i++) {
            NmaElementParser root = elementParser.getChildElement(i);
            if (root.getName().equalsIgnoreCase("object")) {
                parseRows(root, cmdResultTable);
            }
        }
        return parsedResults;
    }

    /**
     * Parses the rows based on the root OBJECT configuration element.
     *
     * @param object object configuration information
     * @param table result table of the command response
     */
    private void parseRows(NmaElementParser object, String[][] table) {
        // With parseAll="false" the object is parsed once with currentRow still -1. Its cells then
        // need an explicit "row" attribute or a conditionSet to pick a row. Any other value,
        // including an empty one, parses once per data row.
        if (object.getAttribute("parseAll").equalsIgnoreCase("false"))
            try {
                parseObject(object);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        // Parse the object once for every matching data row
        for (this.currentRow = 1; this.currentRow < table.length; this.currentRow++)
            try {
                // row_number is put into the shared variables before matching, so conditions and
                // expressions can refer to the 1-based data row.
                variables.put("row_number", String.valueOf(this.currentRow));
                // Each matching row calls parseObject. Objects whose name resolves to the same
                // string overwrite each other's entry in parsedResults, so only the last matching
                // row survives unless the name varies per row.
                if (matchesRow(object, this.currentRow))
                    parseObject(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Does this row match the object condition set?
     *
     * @param object object element whose condition set must be evaluated.
     * @param row index of the row which must be matched.
     * @return true if the row matches the condition set or there is none, otherwise false
     */
    private boolean  matchesRow(NmaElementParser object, int row) {
        return matchesCondition(object, row, this.variables);
    }

    /**
     * Does this row match the object condition set?
     *
     * @param object object element whose condition set must be evaluated.
     * @param row index of the row which must be matched.
     * @param scope scope variables
     * @return true if the row matches the condition set or there is none, otherwise false
     */
    private boolean matchesCondition(NmaElementParser object, int row, Hashtable scope) {
        if (object == null) return false;

        // The copy keeps condition results and condition variables out of the caller's scope. Only
        // varParse evaluation, which writes into conditionScope, is isolated this way.
        Hashtable conditionScope = new Hashtable();
        conditionScope.putAll(scope);

        NmaElementParser conditionSet = object.getSubElementByPath("conditionSet");
        if (conditionSet == null) return true;
        // Parse variables
        Hashtable vParsed = parseVariables(object, conditionScope);
        conditionScope.putAll(vParsed);

        // Get condition set combination logic
        String logic = conditionSet.getAttribute("value");

        // Evaluate all conditions
        int numConditions = conditionSet.getTotalChildElement();
        List results = new ArrayList();
        for (int i = 0; i < numConditions; i++) {
            NmaElementParser condition = conditionSet.getChildElement(i);
            if (condition.getName().equals("condition")) {
                // Get condition parameters
                String name = condition.getAttribute("name");
                String value = condition.getAttribute("equal");
                String starIsAll = condition.getAttribute("starIsAll");
                // A condition with equal="*" and starIsAll="true" makes the whole set match
                // immediately, whatever the other conditions are and whatever the combination
                // logic says.
                if (value.equals("*") && starIsAll.equalsIgnoreCase("true")) return true;
                boolean result = evaluateCondition(condition, row, conditionScope);
                results.add(new Boolean(result));	// Add the result
                // Each condition's result is stored under its name as "true"/"false", so the set's
                // "value" expression can combine them by name.
                conditionScope.put(name, new Boolean(result).toString());	// Add to scope
            }
        }
        boolean finalResult;
        // Default combination value
        if (logic == null || logic.equals(""))
            if (results.size() == 0)
                return true;
            else {
                // With no logic expression, every condition must hold (a logical AND). An empty
                // condition set matches.
                finalResult = true;
                for (int i = 0; i < results.size(); i++)
                    finalResult = ((Boolean) results.get(i)).booleanValue() && finalResult == true;
            }
            // Logic specified? Evaluate the expression now
        else {
            Object result = NmaCollectorCmdResponseParser.calculateExpression(logic, conditionScope);
            try {
                String r = null;
                if (result instanceof String)
                    r = (String) result;
                // The logic expression must evaluate to a String. Any other result type leaves r
                // null, and new Boolean(null) is false. Only a case-insensitive "true" yields
                // true.
                finalResult = new Boolean(r).booleanValue();
            } catch (Exception e) {
                finalResult = false;
            }
        }
        return finalResult;
    }

    /**
     * Evaluate the condition pointed by the given condition parser. This method
     * returns true or false after evaluating the condition in the row specified.
     *
     * @param condition condition parser representing the condition to be evaluated
     * @param row row containing the data
     * @param scope variables to be used during evaluation
     * @return true if the condition evaluates to its expected value or to true, otherwise false
     */
    private boolean evaluateCondition(NmaElementParser condition, int row, Hashtable scope) {
        // This replaces the instance field on every call, so conditionScope is rebuilt for each
        // condition.
        this.conditionScope = new Hashtable();
        this.conditionScope.putAll(scope);

        // Parse all the variables the condition has
        Hashtable vParsed = parseVariables(condition, conditionScope);
        conditionScope.putAll(vParsed);
        // Get value and equal
        String value = condition.getAttribute("value");
        String equal = condition.getAttribute("equal");
        // If "equal" names a variable in scope, the variable's value is used for the comparison
        // instead of the literal.
        if (conditionScope.get(equal) != null)
            try {
                equal = (String) conditionScope.get(equal);
            } catch (Exception e) {
            }
        Hashtable parsed = new Hashtable();

        // start searching for a parse definitions - variables
        int numElements = condition.getTotalChildElement();
        for (int i = 0; i < numElements; i++) {
            NmaElementParser element = condition.getChildElement(i);
            if (element.getName().equals(this.parseTag)) {
                // Get the cell name
                String name = element.getAttribute("name");
                // Parse the cell
                Object result = parseCell(element, conditionScope, row);
                if (!name.equals("") && result != null)
                    parsed.put(name, result);
            }
        }

        // Set the cell values as variables of this condition evaluation
        conditionScope.putAll(parsed);
        // The condition holds when the value expression equals the expected value, or when it
        // evaluates to Boolean true or to the text "true" in any case. That is why a condition
        // with an empty "equal" still passes on a true expression.
        Object au = NmaCollectorCmdResponseParser.calculateExpression(value, conditionScope);
        if (au.equals(equal)) return true;
        if (au.equals(new Boolean(true))) return true;
        if (au.toString().equalsIgnoreCase("true")) return true;
        return false;
    }

    /**
     * Parse the object - evaluate its properties from the data collected and
     * store them in the parsed results under the object name.
     *
     * @param object object element whose properties should be parsed
     */
    private void parseObject(NmaElementParser object) {
        // Each object parse starts from the current shared variables. This means values written
        // back by an earlier row or object are visible here.
        this.propertyVariables = new Hashtable();
        this.propertyVariables.putAll(this.variables);

        if (object == null) return;
        // Parse variables
        Hashtable vParsed = parseVariables(object, this.propertyVariables);
        this.propertyVariables.putAll(vParsed);
        Hashtable parsed = new Hashtable();
        // A place to store property names and their values

        // Parse the properties
        int numElements = object.getTotalChildElement();
        for (int i = 0; i < numElements; i++) {
            NmaElementParser element = object.getChildElement(i);
            if (element.getName().equals("property")) {
                // Get the property name
                String name = element.getAttribute("name");
                // Parse the property
                Object result = parseProperty(element);
                if (name != null)
                    parsed.put(name, result);
            }
        }

        // Parsing finished... Add the parsed properties to the variables
        this.propertyVariables.putAll(parsed);
        // Parsed properties are written back into the shared variables. Later rows and objects can
        // read them, but they also replace earlier values with the same name.
        this.variables.putAll(this.propertyVariables);

        // Create a hashtable representing properties
        Hashtable properties = parsed;
        // The object name may be the name of a variable holding the actual name
        String className = object.getAttribute("name");
        String classNameTemp;
        // If the object's name is a variable, its value becomes the result key. This lets per-row
        // objects get distinct keys. A non-String variable value would throw a ClassCastException,
        // which parseRows catches, and the object is dropped.
        if ((classNameTemp = (String) this.propertyVariables.get(className)) != null)
            className = classNameTemp;
        // Add to parsed results
        this.parsedResults.put(className, properties);
    }

    /**
     * Parse the property - its cells are parsed from the data and then the
     * property value expression is evaluated with them.
     *
     * @param property configuration element of the property to parse
     * @return parsed result
     */
    private Object parseProperty(NmaElementParser property) {
        if (property == null) return "";
        if (!property.getName().equals("property")) return "";
        this.propertyScope = new Hashtable();
        this.propertyScope.putAll(this.propertyVariables);

        // Parse all the variables
        Hashtable vParsed = parseVariables(property, propertyScope);
        propertyScope.putAll(vParsed);
        // Parse the cells of the property
        int numElements = property.getTotalChildElement();
        Hashtable parsed = new Hashtable();
        for (int i = 0; i < numElements; i++) {
            NmaElementParser element = property.getChildElement(i);
            if (element.getName().equals(this.parseTag)) {
                // Get the cell name
                String name = element.getAttribute("name");
                // Parse the cell
                Object result = parseCell(element, propertyScope, currentRow);
                if (!name.equals(""))
                    parsed.put(name, "" + result);
            }
        }
        // evaluate the property value expression with the parsed cells
        propertyScope.putAll(parsed);
        String formatedHeader = property.getAttribute("value");
        Object result = NmaCollectorCmdResponseParser.calculateExpression(formatedHeader, propertyScope);
        return result;
    }

    /**
     * Parse a cell - perform any operations required on the cell data.
     *
     * @param cell configuration element of the cell to be parsed
     * @param scope scope variables
     * @param row row containing the data
     * @return the parsed cell value
     */
    private Object parseCell(NmaElementParser cell, Hashtable scope, int row) {
        if (cell == null) return "";

        // cellScope is the snapshot taken before this cell's own varParse elements run. Those
        // varParse results go into the caller's scope instead, so the cell's "value" expression
        // does not see them.
        this.cellScope = new Hashtable();

        this.cellScope.putAll(scope);

        // Parse all variables defined inside this cell - place them in the scope
        Hashtable vParsed = parseVariables(cell, scope);
        scope.putAll(vParsed);

        // Get cell name
        String name = cell.getAttribute("name");
        if (name == null || name.equals("")) return "";
        // Get attributes of this cell
        String rowValue = cell.getAttribute("row");
        String colValue = cell.getAttribute("col");
        String colName = null;
        // A "col" attribute takes precedence over "colname". An unknown column name leaves col at
        // -1, and the lookup falls into the catch that yields "".
        if ((colValue == null || colValue.equals(""))
                && (colName = cell.getAttribute("colname")) != null
                && this.columnIndexes.get(colName) != null)
            colValue = (String) this.columnIndexes.get(colName);

        int col = -1;
        try {
            col = Integer.parseInt(colValue) - 1;
        } catch (Exception e) {
            col = -1;
        }
        int rowint = -1;
        Object result = "";

        // Get the result table
        String[][] table = getCmdResultTable(scope);

        // Get the cell data. Behave different in singular and plural cells
        if (rowValue == null || rowValue.equals("")) {
            rowint = row;
            // without a current row it might be a plural cell
            if (row == -1 && cell.getSubElementByPath("conditionSet") != null)
                // lets see if any row matches all conditions
                for (int i = 1; i < table.length; i++)
                    if (matchesRow(cell, i))
                        try {
                            result = table[i][col];
                        } catch (Exception e) {
                            result = "";
                        }
        }
        // An explicit "row" attribute always overrides the current row, and it is read as a direct
        // table index. Row 1 is the first data row.
        if (rowValue != null && !rowValue.equals(""))
            try {
                rowint = Integer.parseInt(rowValue);
            } catch (Exception e) {
                rowint = -1;
            }
        if (rowint != -1)
            try {
                result = table[rowint][col];
            } catch (Exception e) {
                result = "";
            }

        // lets see if there is a function
        String function = cell.getAttribute("function");
        // sum and avg replace any value read from a single row, and compute over every data row
        // that matches the cell's conditionSet. With no conditionSet, they use every data row.
        if (function.equalsIgnoreCase("sum"))
            // the column has to be summed up
            result = sumColumn(cell, col, table);
        if (function.equalsIgnoreCase("avg"))
            // the column has to be averaged
            result = averageColumn(cell, col, table);

        String formatedHeader = cell.getAttribute("value");
        if (formatedHeader != null && !formatedHeader.equals("")) {
            // The cell has a value - evaluate the expression
            Object evalResult = NmaCollectorCmdResponseParser.calculateExpression(formatedHeader, cellScope);
            // A non-String expression result is returned as-is, which skips the "equals" fallback
            // and the row condition check below.
            if (!(evalResult instanceof String)) return evalResult;
            else result = evalResult;
        }

        String equals = cell.getAttribute("equals");
        // A cell with a non-null but empty "value", no function and no column yields its "equals"
        // attribute as a constant.
        if (formatedHeader != null && (formatedHeader == null || formatedHeader.equals("")) && (function == null || function.equals("")) && (colValue == null || colValue.equals(""))
                && (colValue == null || colValue.equals("")))
            result = equals;

        // if the cell has a conditions set, the row has to match it
        if (rowint != -1 && cell.getSubElementByPath("conditionSet") != null)
            if (!matchesRow(cell, rowint)) result = null;

        return result;
    }

    /**
     * Parse the varParse elements defined in the object element.
     *
     * @param object object element defining the variables
     * @param variables variable scope
     * @return table containing the parsed variables
     */
    private Hashtable parseVariables(NmaElementParser object, Hashtable variables) {
        // Start parsing the variables defined in this object
        Hashtable vParsed = new Hashtable();
        int numElements = object.getTotalChildElement();
        for (int i = 0; i < numElements; i++) {
            NmaElementParser parse = object.getChildElement(i);
            if (parse.getName().equals("varParse")) {
                Hashtable result = parseVarParse(parse, variables);
                if (result != null) {
                    vParsed.putAll(result);
                    // Each varParse result is put into the scope immediately, so later varParse
                    // siblings can use the variables defined earlier.
                    variables.putAll(result);
                }
            }
        }
        return vParsed;
    }

    /**
     * Parse the varParse element based on its configuration.
     *
     * @param varParse varParse element
     * @param scope scope variables
     * @return table containing the variables parsed by this varParse, or null if its conditions do not match
     */
    private Hashtable parseVarParse(NmaElementParser varParse, Hashtable scope) {
        varParse.getAttribute("name");
        // The condition check runs before the null check, so a null varParse would fail inside
        // matchesCondition. That method returns false for a null element, which makes this method
        // return null.
        if (!matchesCondition(varParse, currentRow, scope))
            return null;
        if (varParse == null) return null;

        // get the varParse attributes
        String oldVarName = varParse.getAttribute("oldVarName");
        String parseClass = varParse.getAttribute("parseClass");
        varParse.getAttribute("paraseRule");

        // parse all the parse definitions
        Hashtable parsed = new Hashtable();
        int numElements = varParse.getTotalChildElement();
        for (int i = 0; i < numElements; i++) {
            NmaElementParser parse = varParse.getChildElement(i);
            if (parse.getName().equals("parse")) {
                String pName = parse.getAttribute("name");
                Object pValue = parseCell(parse, scope, currentRow);
                if (pName != null && pValue != null && !pName.equals("")) {
                    // Each parse value goes into scope at once, so later parse elements and the
                    // custom parser can read it.
                    scope.put(pName, pValue);
                    parsed.put(pName, pValue);
                }
            }
        }

        NmaElementParser parseRule = varParse.getSubElementByPath("parseRule");

        INmaCollectorParserCustom parserCustom = null;
        if (parseClass != null && !parseClass.equals("")) {
            try {
                Object tmpObject = Class.forName(parseClass, true, Thread.currentThread().getContextClassLoader()).newInstance();
                parserCustom = (INmaCollectorParserCustom) tmpObject;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            Object oldVar;
            // With oldVarName "*", the custom parser receives the whole scope table rather than a
            // single variable.
            if (oldVarName.equals("*"))
                oldVar = scope;
            else
                oldVar = scope.get(oldVarName);
            // If the parseClass could not be loaded or instantiated, parserCustom is still null
            // and this call throws. When a custom parser is configured, its result replaces the
            // values parsed above.
            Hashtable custom_result = parserCustom.doParse(oldVar, parseRule);
            return custom_result;
        }
        return parsed;
    }

    /**
     * Averages selected values in the command response
     *
     * @param cell currently parsed cell; its condition set selects the rows.
     * @param column zero-based column index of the data to average.
     * @param table result table with the row and column data
     * @return string representing the average of the selected values
     */
    private String averageColumn(NmaElementParser cell, int column, String table[][]) {
        double count = 0;
        double average = 0;
        // parse the table column looking for matching rows
        for (int i = 1; i < table.length; i++)
            if (matchesRow(cell, i)) {
                double value = 0.0d;
                try {
                    value = Double.parseDouble(table[i][column].trim());
                    // count only grows for values that parse, so unparsable cells add 0 but do not
                    // count. For example, "4", "x", "6" averages to 5.0.
                    count++;
                } catch (Exception e) {
                    value = 0;
                }
                average = average + value;
            }
        // If no row matches or no value parses, this is 0/0 and the result is "NaN".
        average = average / count;

        return average + "";
    }

    /**
     * Sums selected values in the command response
     *
     * @param cell currently parsed cell; its condition set selects the rows.
     * @param column zero-based column index of the data to sum.
     * @param table result table with the row and column data
     * @return string representing the sum of the selected values
     */
    private String sumColumn(NmaElementParser cell, int column, String table[][]) {
        double sum = 0;
        // parse the table column looking for matching rows
        for (int i = 1; i < table.length; i++)
            if (matchesRow(cell, i)) {
                double value = 0.0d;
                try {
                    // Unparsable or missing cells count as 0, so they do not change the sum.
                    value = Double.parseDouble(table[i][column].trim());
                } catch (Exception e) {
                    value = 0;
                }
                sum = sum + value;
            }
        return sum + "";
    }
}
