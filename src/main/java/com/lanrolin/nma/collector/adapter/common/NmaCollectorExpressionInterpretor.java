/*
 * Evaluates an infix expression string against a map of named values and returns the result. The
 * constructor copies the map into a variable table, adds fixed symbol names, and builds the
 * operator lookup from the inline operator table. operation() checks the syntax with
 * validateInfixSyntax, rewrites the infix text as a comma-joined postfix string in toPostfix,
 * splits that string again with the same regex and folds it on a stack. Operands become
 * ConstantOperand objects, and each operator pops its arguments and is instantiated by class name.
 * The last Operand built is evaluated, and every step appends a trace to debugBuf.
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表达式解释器:将中缀表达式转换为后缀表达式并计算
 */
public class NmaCollectorExpressionInterpretor {

    /**
     * 日志对象
     */
    private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());

    /**
     * 支持的运算符正则表达式
     */
    private String operatorPattern = "(\\+)|(-)|(,)|(\\()|(\\))|(\\babs\\b)|(\\bsubString\\b)|"
            + "(\\bMAX\\b)|(#)|(\\*)|(/)|(\\bsum\\b)|(\\bmax\\b)|" + "(\\bmin\\b)|(\\blogicNot\\b)|(\\bequals\\b)|"
            + "(\\bgetValueByHashtablePath\\b)|(\\&\\&)|(\\blen\\b)|" + "(\\|\\|)|(\\bMIN\\b)|(\\bleft\\b)|(\\bright\\b)|"
            + "(\\bindexOf\\b)|(%)|(>)|(<)|(\\btoXmlFromMap\\b)|(\\^)";

    /**
     * 语法检查时使用的分隔符
     */
    private String tokenDelimiters = "+-*/^%()<>#,";

    /**
     * 支持的双操作数运算符字符
     */
    private String binaryOperatorChars = "+-*/^%<>,";

    /**
     * 表达式字符串
     */
    private String expression = null;

    /**
     * 最核心且对使用者最重要的配置信息:内部可使用的运算算法表 操作符[=算法类完整名称,操作数个数]
     */
    private String operatorTable = "+=com.lanrolin.nma.collector.adapter.common.Add,2" + ";"
            + "-=com.lanrolin.nma.collector.adapter.common.Subtract,2" + ";"
            + "abs=com.lanrolin.nma.collector.adapter.common.Abs,1" + ";"
            + "subString=com.lanrolin.nma.collector.adapter.common.SubString,3" + ";"
            + "MAX=com.lanrolin.nma.collector.adapter.common.Max,2" + ";"
            + "*=com.lanrolin.nma.collector.adapter.common.Multiply,2" + ";"
            + "/=com.lanrolin.nma.collector.adapter.common.Division,2" + ";"
            + "max=com.lanrolin.nma.collector.adapter.common.Max,2" + ";"
            + "min=com.lanrolin.nma.collector.adapter.common.Min,2" + ";"
            + "sum=com.lanrolin.nma.collector.adapter.common.Sum,-1" + ";"
            + "&&=com.lanrolin.nma.collector.adapter.common.And,2" + ";"
            + "||=com.lanrolin.nma.collector.adapter.common.Or,2" + ";"
            + "len=com.lanrolin.nma.collector.adapter.common.Length,1" + ";"
            + "MIN=com.lanrolin.nma.collector.adapter.common.Min,2" + ";"
            + "left=com.lanrolin.nma.collector.adapter.common.Left,2" + ";"
            + "right=com.lanrolin.nma.collector.adapter.common.Right,2" + ";"
            + "indexOf=com.lanrolin.nma.collector.adapter.common.IndexOf,2" + ";"
            + "%=com.lanrolin.nma.collector.adapter.common.Mod,2" + ";"
            + ">=com.lanrolin.nma.collector.adapter.common.Greater,2" + ";"
            + "<=com.lanrolin.nma.collector.adapter.common.Less,2" + ";"
            + "logicNot=com.lanrolin.nma.collector.adapter.common.Not,1" + ";"
            + "equals=com.lanrolin.nma.collector.adapter.common.Equals,2" + ";"
            + "getValueByHashtablePath=com.lanrolin.nma.collector.adapter.common.GetValueByHashtablePath,1" + ";"
            + "toXmlFromMap=com.lanrolin.nma.collector.adapter.common.ToXmlFromMap,1" + ";"
            + "^=com.lanrolin.nma.collector.adapter.common.Pow,2";

    /**
     * 将算法配置字符串转为自定义二维数组后的结果
     */
    private String[][] operatorTableRows = null;

    /**
     * 表达式内可解析的变量表(含内置符号变量)
     */
    private Map variables = null;

    /**
     * 将算符名作为key,算法配置映射数组String[]作为value,再 Map<算符名称,算法配置映射数组String[]>
     */
    private Map operatorsByName = null;

    /**
     * 计算算法公式时使用到的变量Map
     */
    private Map inputMap = null;

    /**
     * 调试信息
     */
    private StringBuffer debugBuf = new StringBuffer();

    /**
     * 构造函数
     * 
     * @param inputMap
     *            Map
     * @param expression
     *            String
     */
    public NmaCollectorExpressionInterpretor(Map inputMap, String expression) {
        // Both fields must be set before init(), which reads the expression for its trace and
        // copies inputMap into the variable table.
        this.expression = expression;
        this.inputMap = inputMap;

        // 初始化
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // init runs only from the constructor, so the buffer starts with this trace and every
        // later operation() call keeps appending to it.
        debugBuf.delete(0, debugBuf.length());
        debugBuf.append("\r\nNmaCollectorExpressionInterpretor[" + expression + "] init begin...\r\n");

        // 初始化变量表
        variables = new HashMap();
        // A null input map is allowed; the table then holds only the symbol names below.
        if (inputMap != null) {
            variables.putAll(inputMap);
        }
        // These entries are put after the input map, so a caller key with the same name is
        // overwritten. They let an operand token such as VARPlusSign stand for a literal sign that
        // would otherwise be split off as an operator; resolveValue replaces the name with the
        // sign.
        variables.put("VARPlusSign", "+");
        variables.put("VARMinusSign", "-");
        variables.put("VARMultiplicationSign", "*");
        variables.put("VARDivisionSign", "/");
        variables.put("VARPowSign", "^");
        variables.put("VARModSign", "%");
        variables.put("VARLeftParenthesisSign", "(");
        variables.put("VARRightParenthesisSign", ")");
        variables.put("VARLessThanSign", "<");
        variables.put("VARGreateThanSign", ">");
        variables.put("VARWellSign", "#");
        variables.put("VARCommaNoSign", ",");
        variables.put("VAREqualSign", "=");
        variables.put("VARBackslashSign", "/");
        variables.put("VARQuotationMarksSign", "\"");
        variables.put("VARBlankSign", " ");

        // 操作符表
        operatorsByName = new HashMap();
        // Each ';'-separated entry of operatorTable has the form name=className,arity and is split
        // on '=' or ',' into {name, className, arity}; for example '>=...Greater,2' gives {'>',
        // '...Greater', '2'}. An arity of -1 marks a function taking any number of arguments.
        // Because of this split, an operator name may not itself contain '=' or ','.
        operatorTableRows = parseOperatorTable(operatorTable);
        for (int i = 0; i < operatorTableRows.length; i++) {
            // Rows are keyed by name; rows with an empty name are skipped, and a repeated name
            // would keep the later row.
            if (operatorTableRows[i][0] != null && !operatorTableRows[i][0].equals("")) {
                try {
                    operatorsByName.put(operatorTableRows[i][0], operatorTableRows[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 算术运算入口方法
     * 
     * @return Object
     */
    public Object operation() {
        // Returns null when validation fails, an empty string when building the operator objects
        // throws, a non-String variable value as soon as one is met, and otherwise the String
        // produced by evaluating the last Operand built.
        debugBuf.append("\r\nNmaCollectorExpressionInterpretor operation begin...\r\n");

        // 表达式错误性检查
        try {
            // Any exception from the check, including runtime ones such as a failed table lookup,
            // becomes a null result with its reason appended to the trace.
            validateInfixSyntax(expression);
        } catch (Exception e) {
            e.printStackTrace();
            debugBuf.append("NmaCollectorExpressionInterpretor return null,because validateInfixSyntax Exception:"
                    + e.toString() + "\r\n");
            return null;
        }

        // 后缀表达式
        Stack<Object> evaluationStack = new Stack<Object>();
        // The postfix string joins tokens with commas, e.g. 'a+b*2' becomes 'a,b,2,*,+,'.
        // Splitting it with operatorPattern keeps each comma as its own token and drops the empty
        // tail after the last one, giving a , b , 2 , * , + , as ten tokens.
        String postFix = toPostfix();
        String[] subExps = tokenize(postFix, 0, operatorPattern);
        debugBuf.append("postFix = [");
        debugBuf.append(postFix);
        debugBuf.append("],subExps = {");
        for (int i = 0; i < subExps.length; i++) {
            debugBuf.append("[");
            debugBuf.append(subExps[i]);
            debugBuf.append("]");
        }
        debugBuf.append("}");

        // 表达式运算
        String strOp = null;
        Operand op = null;
        int opCount = 0;
        int currentOpCount = 0;
        int opCountIndex = 0;
        for (int i = 0; i < subExps.length; i++) {
            strOp = subExps[i];
            if (strOp == null) {
                strOp = "";
            }

            // 跳过逗号分隔符
            if (strOp.equals(",")) {
                continue;
            }

            // 运算符
            if (isOperator(strOp)) {
                try {
                    List operandList = new LinkedList();

                    // 操作符:取算符表中算法第3列中的数字型,为操作数个数
                    opCount = Integer.parseInt(((String[]) operatorsByName.get(strOp))[2]);

                    // currentOpCount sums the fixed arities seen so far and opCountIndex counts
                    // every value popped; both only feed the log messages.
                    if (opCount > 0) {
                        currentOpCount += opCount;
                    }

                    // 调试信息
                    debugBuf.append("\r\nOperator = " + strOp + ",opCount = " + opCount);

                    // 提取操作数
                    int j = 0;
                    // Pops until the stack is empty or, for a fixed arity, opCount values were
                    // taken; with arity -1 it stops at the DontFixedOperandFlag marker. If the
                    // stack runs out first, the operator simply gets fewer arguments. Inserting at
                    // index 0 restores source order: for 'a,b,-' the list is [a, b], not [b, a].
                    for (j = 0; !evaluationStack.isEmpty() && (opCount == -1 || j < opCount); j++) {
                        try {
                            // 取堆栈顶端
                            Object eo = evaluationStack.pop();
                            debugBuf.append(",eo = " + eo);
                            // 队列加入0号位置
                            operandList.add(0, eo);
                            opCountIndex++;
                            // The marker is added to the list before the break, so a
                            // variable-arity operator receives it as its first argument followed
                            // by its real ones; 'sum(a,b)' arrives as [DontFixedOperandFlag, a,
                            // b].
                            if (eo.equals("DontFixedOperandFlag")) {
                                break;
                            }
                        }
                        catch (Exception e) {
                            // 日志
                            e.printStackTrace();
                            StringBuffer sb = new StringBuffer();
                            sb.delete(0, sb.length());
                            sb.append("Expression calculations Exception:[ ");
                            sb.append(e.toString());
                            sb.append("],catch Exception at operator = [");
                            sb.append(strOp);
                            sb.append("],expression is [");
                            sb.append(expression);
                            sb.append("],opCountTotal >= " + currentOpCount);
                            sb.append(",now subExps.length = " + subExps.length);
                            logger.error(sb.toString());
                            return "";
                        }
                    }

                    // The new operator object replaces its arguments on the stack, so it becomes
                    // an argument of the next operator that pops it.
                    op = this.createOperator(strOp, operandList);
                    evaluationStack.push(op);
                    continue;

                } catch (Exception e) {
                    // 日志
                    e.printStackTrace();
                    StringBuffer sb = new StringBuffer();
                    sb.delete(0, sb.length());
                    sb.append("Expression calculations Exception:[ ");
                    sb.append(e.toString());
                    sb.append("],expression is [" + strOp + "]");
                    if (i > 0) {
                        sb.append(",subExps[" + i + "-1]=");
                        sb.append(subExps[i - 1]);
                    }
                    if (i < subExps.length - 1) {
                        sb.append(",subExps[" + i + "+1]=");
                        sb.append(subExps[i + 1]);
                    }
                    logger.error(sb.toString());
                    return "";
                }

            }

            // 不定操作数个数标志
            if (strOp.equals("DontFixedOperandFlag")) {
                evaluationStack.push(strOp);
            } else {
                // 操作数:解析变量值
                Object vObj = resolveValue(strOp);
                if (vObj instanceof String) {
                    // 封装操作数
                    op = new ConstantOperand((String) vObj);
                    // 压栈
                    evaluationStack.push(op);
                } else {
                    // 非字符串类型的变量值,得到直接返回
                    return vObj;
                }
            }
        }

        // 无运算实体时返回空串
        if (op == null) {
            return "";
        }

        debugBuf.append("\r\noperation ready interpret,stack.size() = " + evaluationStack.size());
        // 方法解释
        String value = op.evaluate();
        debugBuf.append("\r\noperation interpret return [" + value + "],stack.size() = " + evaluationStack.size());

        // op is never popped, so a size of 1 is normal; more means values were left unconsumed,
        // which is only logged as a warning while the value is still returned.
        if (evaluationStack.size() > 1) {
            StringBuffer sb = new StringBuffer();
            sb.delete(0, sb.length());
            sb.append("Expression Incomplete:now stack.size() = " + evaluationStack.size() + " > 1,subExps = {");
            for (int i = 0; i < subExps.length; i++) {
                sb.append("[");
                sb.append(subExps[i]);
                sb.append("]");
            }
            sb.append("}");
            sb.append(",subExps.length = " + subExps.length);
            sb.append(",opCountTotal=" + currentOpCount);
            sb.append(",opCountIndex=" + opCountIndex);
            logger.warn(sb.toString());
        }

        return value;
    }

    /**
     * 利用运算符和操作数列表创建一个不确定个数操作数的运算实体
     *
     * @param op
     *            String
     * @param operandList
     *            List
     * @return Operand
     */
    private Operand createOperator(String op, List operandList) {
        // 算法类型
        String ac = ((String[]) operatorsByName.get(op))[1];

        // 算法类
        Operand operand = null;
        // The class name is column 1 of the operator row; the class is loaded through the thread
        // context class loader and built with its no-argument constructor. On any failure the
        // error is logged and null is returned, which operation() pushes like any other result.
        try {
            operand = (Operand) Class.forName(ac, true, Thread.currentThread().getContextClassLoader()).newInstance();
            // The argument list is handed over ordered first to last. The context set next is the
            // original inputMap, not the variables table with the added sign names.
            operand.arguments = operandList;
            // 将计算表达式中可能用到的变量表传递到Operator实际操作类中去
            operand.setContext(inputMap);
        } catch (Exception e) {
            // 日志
            StringBuffer sb = new StringBuffer();
            e.printStackTrace();
            sb.delete(0, sb.length());
            sb.append("getOperatorInstance Exception:[ ");
            sb.append(e.toString());
            sb.append("],className is [" + ac + "]");
            sb.append("operandList.size()=" + operandList.size());
            logger.error(sb.toString());
        }
        return operand;
    }

    /**
     * 指定字符串是否为运算符
     * 
     * @param op
     *            String
     * @return boolean
     */
    private boolean isOperator(String op) {
        // The token is matched as a whole against operatorPattern without its '(' and ')'
        // alternatives, so parentheses are not operators and a token must equal one alternative
        // exactly: 'max' matches, but 'max ' or 'maxValue' do not. '#' is still in the pattern and
        // is excluded below; ',' remains an operator.
        String configString1 = op;
        // The first replaceAll removes the '(' alternative together with one of its '|'
        // separators; the second does the same for ')'.
        String configString2 = operatorPattern.replaceAll("\\|\\(\\\\\\(\\)\\|", "|");
        configString2 = configString2.replaceAll("\\|\\(\\\\\\)\\)\\|", "|");
        // 实现进一步判断是否是操作符
        if (configString1.matches(configString2)) {
            if (configString1.equals("#")) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 指定字符串是否为双操作数运算符
     * 
     * @param op
     *            String
     * @return boolean
     */
    private boolean isBinaryOperator(String op) {
        if (op.equals("&&") || op.equals("||")) {
            return true;
        } else {
            return this.binaryOperatorChars.indexOf(op) >= 0 ? true : false;
        }
    }

    /**
     * 指定字符串是否为函数
     * 
     * @param op
     *            String
     * @return boolean
     */
    private boolean isFunction(String op) {
        // A function is any operator that is not binary, that is the named ones such as abs, max
        // or sum.
        if (!isOperator(op)) {
            return false;
        } else {
            if (!isBinaryOperator(op)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 指定操作符是否为不定个数+不固定操作数个数的运算
     * 
     * @param op
     *            String
     * @return boolean
     */
    private boolean isVariableArity(String op) {
        // True only for rows whose arity column is '-1'; in the current operator table that is sum
        // alone.
        if (!isOperator(op)) {
            return false;
        } else {
            if (operatorsByName.get(op) != null && operatorsByName.get(op) instanceof String[]) {
                if (((String[]) operatorsByName.get(op))[2].equals("-1")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * 解析操作数:如为变量名则返回变量值,否则返回原字符串
     * 
     * @param token
     *            String
     * @return Object
     */
    private Object resolveValue(String token) {
        // A token that is a key of the variables table yields its value: String, String[],
        // String[][] and Map values are returned as they are, and any other type becomes its
        // toString(), so an Integer 5 becomes '5'. A token that is not a key, or maps to null, is
        // returned unchanged, and a toString() that throws gives the empty string.
        if (token == null) {
            return null;
        }

        Object result = token;
        if (variables.get(token) != null) {
            try {
                if (variables.get(token) instanceof String || variables.get(token) instanceof String[]
                        || variables.get(token) instanceof String[][] || variables.get(token) instanceof Map) {
                    return variables.get(token);
                } else {
                    // 现在中间计算过程中数字的表达只使用字符串格式,
                    // 故所有非String,String[],String[][],Map类型变量都直接转换为字符串
                    return variables.get(token).toString();
                }
            } catch (Exception e) {
                result = "";
            }
        }
        return result;
    }

    /**
     * 将中缀表达式表达的运算算法转换为后缀表达式
     * 
     * @return String
     */
    private String toPostfix() {

        // Shunting-yard conversion: operands go straight to the buffer, while operators wait on
        // pStack until one of equal or lower priority arrives. '#' at the bottom and '(' both have
        // priority 0, so popping by priority stops at them. Example: 'a+b*2' gives 'a,b,2,*,+,'.
        String[] subExps = tokenize(expression, 0, operatorPattern);
        Stack<String> pStack = new Stack<String>();
        pStack.push("#");

        StringBuffer buffer = new StringBuffer();
        // negated marks a pending unary minus; atBegin, afterBinOp and afterLp record whether the
        // previous token leaves room for one: the start, a binary operator or comma, or '('.
        boolean negated = false;
        boolean atBegin = true;
        boolean afterBinOp = false;
        boolean afterLp = false;
        String strOp = "";
        debugBuf.append("\r\nNmaCollectorExpressionInterpretor toPosfix begin...subExps.length = " + subExps.length);
        for (int i = 0; i < subExps.length; ++i) {
            // A '#' token ends the conversion: it is handled in the branch below and the loop
            // stops on the next pass, just as validateInfixSyntax stops at its first '#'.
            if (strOp.equals("#")) {
                break;
            }
            strOp = subExps[i];
            debugBuf.append("\r\nstrOp = [" + strOp + "]\tstack:[");
            for (int jl = 0; jl < pStack.size(); jl++) {
                debugBuf.append("{");
                debugBuf.append(pStack.get(jl));
                debugBuf.append("}");
            }
            debugBuf.append("]\tbuffer = [" + buffer.toString() + "]\t");

            // Operator
            if (isBinaryOperator(strOp)) {
                String s3 = pStack.pop();
                debugBuf.append("isOperation,s3=[" + s3 + "];");
                // Negation
                if (strOp.equals("-") && (afterLp || afterBinOp || atBegin)) {

                    negated = true;
                    afterBinOp = false;
                    afterLp = false;
                    atBegin = false;
                    pStack.push(s3);

                } else {

                    // Pops while the stacked operator binds at least as tightly, so equal
                    // priorities associate left to right: 'a-b-c' gives 'a,b,-,c,-,'.
                    while (priority2(s3) >= priority2(strOp)) {
                        debugBuf.append("priority(" + s3 + ") >= priority(" + strOp + ");");
                        buffer.append(s3 + ",");
                        s3 = pStack.pop();
                    }
                    pStack.push(s3);
                    // A comma only flushes the operators of the current argument down to the
                    // enclosing '('; it is neither stacked nor written, so arguments end up
                    // adjacent in the output.
                    if (!strOp.equals(",")) {
                        pStack.push(strOp);
                    }
                    afterBinOp = true;
                    afterLp = false;
                }

            } else if (isFunction(strOp)) {
                // A function name is stacked with priority 7 and stays below its '(' until the
                // closing ')', then leaves when a lower-priority operator or the end arrives:
                // 'max(a,b)+1' gives 'a,b,max,1,+,'.
                String s4 = pStack.pop();
                debugBuf.append("isFunction,s4=[" + s4 + "];");
                while (priority2(s4) >= priority2(strOp)) {
                    buffer.append(s4 + ",");
                    debugBuf.append("priority(" + s4 + ") >= priority(" + strOp + ");");
                    s4 = pStack.pop();
                }
                pStack.push(s4);
                pStack.push(strOp);
                afterBinOp = false;
                afterLp = false;
                // For a variable-arity function the marker is written now, before any of its
                // arguments, so operation() knows where the argument run begins.
                if (isVariableArity(strOp)) {
                    buffer.append("DontFixedOperandFlag,");
                    debugBuf.append("DontFixedOperandFlag");
                }
                // Left Parenthesis
            } else if (strOp.equals("(")) {
                // If the previous one was negation, rewrite as 0 - (...)
                if (negated) {

                    buffer.append("0,");
                    pStack.push("-");
                    negated = false;

                }
                pStack.push(strOp);
                afterBinOp = false;
                afterLp = true;
                // right parenthesis
            } else if (strOp.equals(")")) {
                // Writes everything stacked since the matching '(' and discards that '('; a
                // function name below it stays stacked.
                String s5 = pStack.pop();
                while (!s5.equals("(")) {
                    buffer.append(s5 + ",");
                    debugBuf.append("s5 = [" + s5 + "];");
                    s5 = pStack.pop();
                }
                afterBinOp = false;
                afterLp = false;
                // Expression terminal
            } else if (strOp.equals("#")) {
                // Flushes all stacked operators down to and including the bottom '#'.
                String s6 = pStack.pop();
                while (!s6.equals("#")) {
                    buffer.append(s6 + ",");
                    debugBuf.append("s6 = [" + s6 + "];");
                    s6 = pStack.pop();
                }
                afterBinOp = false;
                afterLp = false;
                // Operand
            } else {
                // A pending unary minus is applied to this operand alone: '-a*b' gives
                // '0,a,-,b,*,'.
                if (negated) {
                    buffer.append("0" + ",");
                    buffer.append(strOp + ",");
                    buffer.append("-" + ",");
                    negated = false;
                } else {
                    buffer.append(strOp + ",");
                }
                afterBinOp = false;
                afterLp = false;
            }
            // After the first token, no later '-' counts as being at the start.
            atBegin = false;
        }
        debugBuf.append("\r\nend for,now\tstack:[");
        for (int i = 0; i < pStack.size(); i++) {
            debugBuf.append("{");
            debugBuf.append(pStack.get(i));
            debugBuf.append("}");
        }
        debugBuf.append("]\tbuffer = [" + buffer.toString() + "]\t");

        // Whatever is left is written top first; '#', stray '(' and empty entries are skipped.
        while (!pStack.empty()) {
            String s7 = (String) pStack.pop();
            if (s7.equals("#")) {
                continue;
            }
            if (s7.equals("(")) {
                continue;
            }
            if (s7.equals("")) {
                continue;
            }
            buffer.append(s7);
            buffer.append(",");
        }
        debugBuf.append("\r\nend while,now\tstack:[");
        for (int i = 0; i < pStack.size(); i++) {
            debugBuf.append("{");
            debugBuf.append(pStack.get(i));
            debugBuf.append("}");
        }
        debugBuf.append("]\tbuffer = [" + buffer.toString() + "]\t");

        debugBuf.append("\r\nNmaCollectorExpressionInterpretor toPosfix end\r\n\r\n");
        return buffer.toString();
    }

    /**
     * 返回表达式符号的优先级</br> ),#,((0) ,(1) +,-(2) *,/,%(3) ^,|,:(4) <,>(5) ||,&&(6) 函数(7) 操作数(8)
     * 
     * @param op
     *            String
     * @return int
     */
    private int priority2(String op) {
        // Higher numbers bind tighter and are popped first; the comma's 1 lets it flush every
        // operator except '(' and '#'. Because '<' and '>' (5) rank below '&&' and '||' (6),
        // 'a<b&&c' becomes 'a,b,c,&&,<,', comparing a with the result of b&&c.
        if (op.equals(")") || op.equals("#") || op.equals("(")) {
            return 0;
        } else if (op.equals(",")) {
            return 1;
        } else if (op.equals("+") || op.equals("-")) {
            return 2;
        } else if (op.equals("*") || op.equals("/") || op.equals("%")) {
            return 3;
        } else if (op.equals("^") || op.equals("|") || op.equals(":")) {
            return 4;
        } else if (op.equals("<") || op.equals(">")) {
            return 5;
        } else if (op.equals("||") || op.equals("&&")) {
            return 6;
        } else if (isFunction(op)) {
            return 7;
        } else {
            return 8;
        }
    }

    /**
     * char序列tokenize,存在一个特殊逻辑点,会将正则分隔符原样输出
     * 
     * @param text
     *            CharSequence
     * @param limit
     *            int
     * @param delim
     *            String
     * @return String[]
     */
    private static String[] tokenize(CharSequence text, int limit, String delim) {
        // Splits text around every regex match and keeps both the gaps and the matches in order:
        // 'a+max(b,c)' gives a, +, max, (, b, ',', c, ). Gaps that are empty or only spaces are
        // dropped, but other gaps keep their spaces, so 'a + b' yields 'a ' and ' b', which are
        // not the variable names 'a' and 'b'.
        ArrayList list = new ArrayList();
        Pattern pat = Pattern.compile(delim);
        Matcher m = pat.matcher(text);
        int index = 0;
        while (m.find()) {
            String group = null;
            group = text.subSequence(index, m.start()).toString();
            if (!group.equals("") && !group.matches(" *")) {
                list.add(group);
            }
            group = m.group();
            if (!group.equals("")) {
                list.add(group);
            }
            // start the index after the current match
            index = m.end();
        }
        // if there was no match return the text
        if (index == 0) {
            return new String[] {text.toString() };
        }
        // Add remaining segment
        list.add(text.subSequence(index, text.length()).toString());

        // Construct result
        int resultSize = list.size();
        while (resultSize > 0 && list.get(resultSize - 1).equals("")) {
            resultSize--;
        }
        String[] result = new String[resultSize];
        result = (String[]) list.subList(0, resultSize).toArray(result);
        return result;
    }

    /**
     * 将算法配置多条string字串转为二维数组
     * 
     * @param fulfillOperators
     *            String
     * @return String[][]
     */
    private static String[][] parseOperatorTable(String fulfillOperators) {
        String[][] res;
        // Null or empty input yields null rather than an empty array.
        if (fulfillOperators == null || fulfillOperators.equals("")) {
            res = null;
            return res;
        }
        String[] oprs = fulfillOperators.split(";");
        for (int i = 0; i < oprs.length; i++) {
            oprs[i] = "" + oprs[i];
        }
        res = new String[oprs.length][];
        for (int i = 0; i < oprs.length; i++) {
            res[i] = oprs[i].split("(=)|(,)");
        }
        return res;
    }

    /**
     * 中缀表达式语法检查
     */
    public void validateInfixSyntax(String argStr) {
        // Throws IllegalArgumentException at the first error and returns normally if the
        // expression is well formed. It tokenizes on the single characters of tokenDelimiters
        // rather than on operatorPattern, so '&&' and '||' are not split off here: 'a&&b' is
        // checked as one operand.
        boolean atBegin = true;

        boolean afterOperator = false;
        boolean afterNegation = false;
        boolean afterLeftParenthesis = false;
        boolean afterRightParenthesis = false;
        boolean afterOperand = false;
        boolean afterSpecialOperator = false;
        boolean inVariableArityFunction = false;
        // parenthesisLevel counts open '('; variableArityFunctionLevel counts the parentheses
        // opened since a variable-arity function name, so that function's closing ')' can clear
        // inVariableArityFunction.
        int variableArityFunctionLevel = 0;
        int parenthesisLevel = 0;
        String str = "";

        // '#' is appended as an end marker so the loop always meets it and breaks; a '#' already
        // inside the expression stops the check there. parameters maps each open parenthesis level
        // to {token before '(', expected argument count, arguments counted}.
        StringTokenizer stok = new StringTokenizer((String) (argStr + "#"), tokenDelimiters, true);
        Hashtable parameters = new Hashtable();

        while (true) {
            String preStr = str;
            str = stok.nextToken();
            // Only a token that is exactly one space, which occurs between two delimiters, is
            // skipped; spaces next to a name stay part of that token.
            if (str.equals(" ")) {
                continue;
            }
            if (isBinaryOperator(str)) {
                // A unary minus is accepted where no left operand can exist; its flag makes a
                // following operator or function name an error.
                if (str.equals("-") && (afterLeftParenthesis || afterOperator || atBegin)) {
                    afterNegation = true;
                    atBegin = false;
                    continue;
                }
                if (afterNegation || afterSpecialOperator) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + (String) ("): two operators defined consecutively"));
                }
                if (afterLeftParenthesis) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): operator cannot follow LEFT_PARENTHESIS");
                }
                if (afterOperator) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): two operators defined consequtively");
                }
                // A binary operator, the comma included, needs an operand or ')' on its left.
                if (!afterRightParenthesis && !afterOperand) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + ")");
                }

                afterOperator = true;
                afterOperand = false;
                afterLeftParenthesis = false;
                afterRightParenthesis = false;
                afterSpecialOperator = false;
                atBegin = false;

                // A comma is legal only directly inside a parenthesis opened right after a
                // function name: 'max(a,b)' passes, while '(a,b)' and a top-level 'a,b' throw.
                if (str.equals(",")) {
                    if (parenthesisLevel <= 0) {
                        throw new IllegalArgumentException("Invalid Expression(" + argStr + "#): " + "Illegal [,]");
                    }
                    Object[] valueArray = (Object[]) parameters.get(parenthesisLevel);
                    if (valueArray == null || valueArray[0] == null || !(valueArray[0] instanceof String) || !isFunction((String) valueArray[0])) {
                        throw new IllegalArgumentException("Invalid Expression(" + argStr + "#): Illegal [,]" + ",LEFT_PARENTHESIS index = " + parenthesisLevel);
                    }
                }
                continue;
            }
            // A function name must follow an operator, '(' or the start. It sets
            // afterSpecialOperator, so only '(' may come next; an operator, operand, ')' or the
            // end then throws.
            if (isFunction(str)) {
                if (afterNegation || afterSpecialOperator) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + (String) ("): two operators defined consequtively"));
                }
                if (afterRightParenthesis) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): operator cannot follow RIGHT_PARENTHESIS");
                }
                if (afterOperand) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + (String) ("): special operator cannot follow a variable"));
                }

                afterOperator = false;
                afterOperand = false;
                afterLeftParenthesis = false;
                afterRightParenthesis = false;
                afterSpecialOperator = true;
                atBegin = false;
                // Only one variable-arity function may be open at a time: 'sum(a,sum(b,c))'
                // throws, while 'sum(a)+sum(b)' is allowed.
                if (isVariableArity(str)) {
                    if (inVariableArityFunction) {
                        throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): " + "Not support no fixed number of operation " + "including not support without fixed operand function");
                    }
                    inVariableArityFunction = true;
                }

                // 校验算符表中的操作数个数配置
                Integer.parseInt(((String[]) operatorsByName.get(str))[2]);
                // At top level there is no argument list to count.
                if (parenthesisLevel <= 0) {
                    continue;
                }
                // A function that starts an argument, such as 'min' in 'max(min(a,b),c)', counts
                // as one argument of the enclosing level.
                if (preStr.equals(",") || preStr.equals("(")) {
                    Object[] valueArray = (Object[]) parameters.get(parenthesisLevel);
                    valueArray[2] = ((Integer) valueArray[2]).intValue() + 1;
                    continue;
                }
                continue;
            }
            if (str.equals("(")) {
                // A '(' that starts an argument counts as one argument of the enclosing level,
                // like an operand.
                if (parenthesisLevel > 0 && (preStr.equals(",") || preStr.equals("("))) {
                    Object[] levelValue0 = (Object[]) parameters.get(parenthesisLevel);
                    levelValue0[2] = ((Integer) levelValue0[2]).intValue() + 1;
                }

                parenthesisLevel++;
                if (inVariableArityFunction) {
                    variableArityFunctionLevel++;
                }
                // The expected count is the table arity after a function name, 1 after a binary
                // operator, comma or unary minus, and 0 otherwise, i.e. at the start or after
                // another '('. So 'max(' expects 2 and 'a*(' expects 1; a failed lookup leaves 0.
                Integer opCount = new Integer(0);
                try {
                    if (isFunction(preStr)) {
                        opCount = Integer.parseInt(((String[]) operatorsByName.get(preStr))[2]);
                    } else if (isBinaryOperator(preStr)) {
                        opCount = new Integer(1);
                    }
                } catch (Exception e) {
                }

                Object[] levelValue = new Object[] {preStr, opCount, new Integer(0) };

                parameters.put(new Integer(parenthesisLevel), levelValue);

                if (afterRightParenthesis) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): LEFT_PARENTHESIS cannot follow RIGHT_PARENTHESIS");
                }
                if (afterOperand) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + (String) ("): LEFT_PARENTHESIS cannot follow a variable"));
                }
                // '-(' consumes the pending unary minus.
                if (afterNegation) {
                    afterNegation = false;
                }
                afterOperator = false;
                afterOperand = false;
                afterSpecialOperator = false;
                afterLeftParenthesis = true;
                afterRightParenthesis = false;
                atBegin = false;
                if (parenthesisLevel <= 0) {
                    continue;
                }
                if (preStr.equals(",") || preStr.equals("(")) {
                    continue;
                }
                continue;
            }
            if (str.equals(")")) {
                // Closing the parenthesis that balances the variable-arity function's '(' ends its
                // scope.
                if (inVariableArityFunction) {
                    variableArityFunctionLevel--;
                    if (variableArityFunctionLevel == 0) {
                        inVariableArityFunction = false;
                    }
                }
                // Checks the level being closed: fewer arguments than expected always throws, and
                // more throws only for a positive expected count, so sum (-1) and plain groups (0)
                // accept any number. Example: 'max(a)' counts 1 of 2 and throws for lack of
                // parameters.
                Object[] valueArray = (Object[]) parameters.get(parenthesisLevel);
                if (((Integer) valueArray[2]).intValue() < ((Integer) valueArray[1]).intValue()) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + valueArray[0] + (String) ("): The lack of enough parameters"));
                }
                if (((Integer) valueArray[1]).intValue() > 0 && ((Integer) valueArray[2]).intValue() > ((Integer) valueArray[1]).intValue()) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + valueArray[0] + (String) ("): Too many parameters"));
                }
                parenthesisLevel--;
                if (parenthesisLevel < 0) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): Mismatched Parenthesis");
                }

                if (afterOperator || afterNegation || afterSpecialOperator) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): RIGHT_PARENTHESIS cannot follow operator");
                }
                afterOperator = false;
                afterOperand = false;
                afterLeftParenthesis = false;
                afterRightParenthesis = true;
                afterSpecialOperator = false;
                atBegin = false;
                continue;
            }
            // At the end marker every '(' must be closed, and the last token must be an operand or
            // ')'.
            if (str.equals("#")) {
                if (parenthesisLevel != 0) {
                    throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): Mismatched Parenthesis");
                }
                if (afterOperator || afterLeftParenthesis || afterSpecialOperator || afterNegation) {
                    throw new IllegalArgumentException("Incomplete Expression(" + argStr + "#)" + "(at " + str + (String) (")"));
                }
                afterOperator = false;
                afterOperand = false;
                afterLeftParenthesis = false;
                afterRightParenthesis = false;
                afterSpecialOperator = false;
                atBegin = false;
                break;
            }
            // Anything else is an operand: it must follow the start, an operator, a comma, '(' or
            // a unary minus.
            if (afterRightParenthesis) {
                throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + "): operand cannot follow RIGHT_PARENTHESIS");
            }
            if (afterOperand) {
                throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + (String) ("): operand cannot follow another operand"));
            }
            if (afterSpecialOperator) {
                throw new IllegalArgumentException("Invalid Expression(" + argStr + "#)" + "(at " + str + (String) ("): operand cannot follow special operator"));
            }
            // An operand right after '(' or ',' counts as one argument. For '-a' at the start of
            // an argument the previous token is '-', so the second test still counts a, as in
            // 'max(-a,b)'.
            if (parenthesisLevel > 0) {
                if (preStr.equals(",") || preStr.equals("(")) {
                    Object[] levelValue1 = (Object[]) parameters.get(parenthesisLevel);
                    levelValue1[2] = ((Integer) levelValue1[2]).intValue() + 1;
                } else if (afterNegation && preStr.equals("-")) {
                    Object[] levelValue2 = (Object[]) parameters.get(parenthesisLevel);
                    levelValue2[2] = ((Integer) levelValue2[2]).intValue() + 1;
                }
            }

            if (afterNegation) {
                afterNegation = false;
            }
            afterOperator = false;
            afterOperand = true;
            afterLeftParenthesis = false;
            afterRightParenthesis = false;
            afterSpecialOperator = false;
            atBegin = false;
        }

    }

    /**
     * 返回调试信息
     * 
     * @return StringBuffer
     */
    public StringBuffer getDebugBuf() {
        // Returns the live buffer itself, so later operation() calls keep appending to what the
        // caller holds.
        return debugBuf;
    }

}
