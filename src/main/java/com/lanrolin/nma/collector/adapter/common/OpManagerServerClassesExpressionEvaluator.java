/*
 * Evaluates arithmetic expressions over numbers and named variables in three steps.
 * validateInfixSyntax checks token order and parenthesis balance. convert_toPostFix, which does no
 * checking of its own, turns the infix text into a postfix Vector using an operator stack.
 * evaluateExpr then runs that Vector on a value stack, looking names up in a map. The two infix
 * methods tokenize with the same delimiter set and append "#" as an end marker. Besides + - * / %
 * and ^ (power), the evaluator supports > and < as shifts, | and : as bitwise OR and AND, max and
 * min with comma-separated arguments, and sum over a Vector value. getOIDsFromExpression lists the
 * variable names an expression needs.
 */
package com.lanrolin.nma.collector.adapter.common;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * The purpose is to convert the given expression in infix form to postfix form
 * and then evaluate the expression. The expression can have numbers (numerical
 * data), non numeric characters (symbols) as variables, within parenthesis. The
 * operands are in numeric form and operators are symbols +,-,/,*
 * </p>
 * 
 */
public class OpManagerServerClassesExpressionEvaluator
{
    /**
     * validate the syntax of the infix expression.<br>
     * Throws IllegalArgumentException
     * 
     * @param expression
     *            A String with the expression in infix form.
     */
    public void validateInfixSyntax(String expression)
    {
        // These flags describe the previous non-space token; the branches below test them against
        // the current token and then reset them for the next one.
        boolean previousTokenWasOperator = false;
        boolean previousTokenWasMinusSign = false;
        boolean previousTokenWasOpenParanthesis = false;
        boolean previousTokenWasCloseParanthesis = false;
        boolean previousTokenWasNumber = false;
        boolean previousTokenWasSpecialOperator = false;
        // Cleared after the first non-space token, so only an expression's very first "-" can be
        // taken as a leading sign on this ground.
        boolean firstTokenProcessed = true;
        // Current open-parenthesis depth; going below zero, or ending above zero, is an error.
        int leftParanthesis = 0;

        // Delimiters are returned as tokens, and "#" is appended as the end marker the loop stops
        // on. Spaces are not delimiters, so a name keeps any spaces around it; only a token that
        // is exactly one space is skipped.
        StringTokenizer tokens = new StringTokenizer(expression + "#", "+-*/^%()<>|:#,", true);
        String token;
        do
        {
            token = tokens.nextToken();
            if (!token.equals(" "))
            {
                if (isOperator(token))
                {

                    // A "-" at the start, after "(" or after a binary operator is a sign. It sets
                    // only the minus flag, so the next token must be an operand or "(". For
                    // example "a--b" passes while "--a" is rejected.
                    if (token.equals("-") && (previousTokenWasOpenParanthesis || previousTokenWasOperator || firstTokenProcessed))
                    {
                        previousTokenWasMinusSign = true;
                    }
                    else
                    {
                        if (previousTokenWasMinusSign || previousTokenWasSpecialOperator)
                            throw new IllegalArgumentException("Invalid Expression: two operators defined consecutively");
                        if (previousTokenWasOpenParanthesis)
                            throw new IllegalArgumentException("Invalid Expression: operator cannot follow LEFT_PARENTHESIS");
                        if (previousTokenWasOperator)
                            throw new IllegalArgumentException("Invalid Expression: two operators defined consequtively");
                        // A binary operator, the comma included since isOperator lists it, must
                        // follow an operand or ")".
                        if (!(previousTokenWasCloseParanthesis || previousTokenWasNumber))
                            throw new IllegalArgumentException("Invalid Expression");
                        previousTokenWasOperator = true;
                        previousTokenWasNumber = false;
                        previousTokenWasOpenParanthesis = false;
                        previousTokenWasCloseParanthesis = false;
                        previousTokenWasSpecialOperator = false;
                    }
                }
                else if (isMinMax(token) || token.equalsIgnoreCase("sum"))
                {
                    // max, min and sum may not follow an operand, a ")" or a sign, so "-max(a,b)"
                    // is rejected.
                    if (previousTokenWasMinusSign || previousTokenWasSpecialOperator)
                        throw new IllegalArgumentException("Invalid Expression: two operators defined consequtively");
                    if (previousTokenWasCloseParanthesis)
                        throw new IllegalArgumentException("Invalid Expression: operator cannot follow RIGHT_PARENTHESIS");
                    if (previousTokenWasNumber)
                        throw new IllegalArgumentException("Invalid Expression: special operators cannot follow a variable");
                    previousTokenWasSpecialOperator = true;
                    previousTokenWasOperator = false;
                    previousTokenWasNumber = false;
                    previousTokenWasOpenParanthesis = false;
                    previousTokenWasCloseParanthesis = false;
                }
                else if (token.equals("("))
                {
                    // A "(" may not follow an operand or ")". After a sign it clears the sign
                    // flag, which lets "-(a+b)" through.
                    leftParanthesis++;
                    if (previousTokenWasCloseParanthesis)
                        throw new IllegalArgumentException("Invalid Expression: LEFT_PARENTHESIS cannot follow RIGHT_PARENTHESIS");
                    if (previousTokenWasNumber)
                        throw new IllegalArgumentException("Invalid Expression: LEFT_PARENTHESIS cannot follow a variable");
                    if (previousTokenWasMinusSign)
                    {
                        previousTokenWasMinusSign = false;
                    }
                    previousTokenWasOperator = false;
                    previousTokenWasNumber = false;
                    previousTokenWasSpecialOperator = false;
                    previousTokenWasOpenParanthesis = true;
                    previousTokenWasCloseParanthesis = false;
                }
                else if (token.equals(")"))
                {

                    // The depth is decremented before the check, so a ")" with no open "(" fails
                    // at once, as in "a)+(b".
                    leftParanthesis--;
                    if (leftParanthesis < 0)
                        throw new IllegalArgumentException("Invalid Expression: Mismatched Parenthesis");

                    if (previousTokenWasOperator || previousTokenWasMinusSign || previousTokenWasSpecialOperator)
                        throw new IllegalArgumentException("Invalid Expression: RIGHT_PARENTHESIS cannot follow operator");

                    previousTokenWasOperator = false;
                    previousTokenWasNumber = false;
                    previousTokenWasOpenParanthesis = false;
                    previousTokenWasCloseParanthesis = true;
                    previousTokenWasSpecialOperator = false;

                }
                else if (token.equals("#"))
                {
                    // At the end marker the depth must be zero and the last real token must be an
                    // operand or ")"; "a+" and "(a" both fail here.
                    if (leftParanthesis != 0)
                        throw new IllegalArgumentException("Invalid Expression: Mismatched Parenthesis");
                    if (previousTokenWasOperator || previousTokenWasOpenParanthesis || previousTokenWasSpecialOperator || previousTokenWasMinusSign)
                        throw new IllegalArgumentException("Incomplete Expression");
                    previousTokenWasOperator = false;
                    previousTokenWasNumber = false;
                    previousTokenWasOpenParanthesis = false;
                    previousTokenWasCloseParanthesis = false;
                    previousTokenWasSpecialOperator = false;
                }
                else
                {
                    // Any other token is taken as an operand, whether a number or a name. It may
                    // not follow ")" or max, min or sum, and it consumes a pending sign.
                    if (previousTokenWasCloseParanthesis)
                        throw new IllegalArgumentException("Invalid Expression: operand cannot follow RIGHT_PARENTHESIS");
                    if (previousTokenWasNumber)
                        throw new IllegalArgumentException("Invalid Expression: operand cannot follow another operand");
                    if (previousTokenWasSpecialOperator)
                        throw new IllegalArgumentException("Invalid Expression: operand cannot follow special operator");
                    if (previousTokenWasMinusSign)
                    {
                        previousTokenWasMinusSign = false;
                    }
                    previousTokenWasOperator = false;
                    previousTokenWasNumber = true;
                    previousTokenWasOpenParanthesis = false;
                    previousTokenWasCloseParanthesis = false;
                    previousTokenWasSpecialOperator = false;
                }
                firstTokenProcessed = false;
            }
        }
        while (!token.equals("#"));
    }

    /**
     * Function that converts from infix to postfix
     * 
     * @param expression
     *            An expression in infix form.
     * @return Vector of tokens, the infix expression converted into postfix order
     */
    public Vector convert_toPostFix(String expression)
    {

        // The stack holds pending operators, "(" and "sum", with "#" at the bottom; the precedence
        // 0 given to "#" stops every popping loop there.
        Vector post_fix = new Vector();
        Stack stack = new Stack();
        stack.push("#");

        // Set by a unary "-". The next operand is then emitted as "0 x -", and the next "(" as "0"
        // plus a pending "-", so "-x" evaluates as 0-x.
        boolean leading_minus_sign = false;
        boolean first_token_processed = true;
        boolean previousTokenWasOperator = false;
        boolean previousTokenWasOpenParanthesis = false;

        String token;
        StringTokenizer tokens = new StringTokenizer(expression + "#", "+-*/^%()<>|:#,", true);
        do
        {
            token = tokens.nextToken();
            if (!token.equals(" "))
            {

                if (isOperator(token))
                {
                    // The top is popped before the unary-minus test and pushed back unchanged when
                    // the "-" turns out to be a sign.
                    String entry = (String) stack.pop();
                    if (token.equals("-") && (previousTokenWasOpenParanthesis || previousTokenWasOperator || first_token_processed))
                    {
                        leading_minus_sign = true;
                        previousTokenWasOpenParanthesis = false;
                        previousTokenWasOperator = false;
                        first_token_processed = false;
                        stack.push(entry);
                        continue;
                    }
                    // A comma only flushes operators that bind at least as tightly as itself, down
                    // to the enclosing "(", and is never pushed itself, so "max(a,b)" yields "a b
                    // max".
                    if (token.equals(","))
                    {
                        while (operatorPrecedence(entry) >= operatorPrecedence(token))
                        {
                            post_fix.addElement(entry);
                            entry = (String) stack.pop();
                        }
                        stack.push(entry);
                    }
                    else
                    {
                        // Popping while the top has equal or higher precedence makes operators of
                        // one level left-associative. "a-b-c" gives "a b - c -", and "2^3^2" gives
                        // "2 3 ^ 2 ^", which evaluates to 64.
                        while (operatorPrecedence(entry) >= operatorPrecedence(token))
                        {
                            post_fix.addElement(entry);
                            entry = (String) stack.pop();
                        }
                        stack.push(entry);
                        stack.push(token);
                    }
                    previousTokenWasOperator = true;
                    previousTokenWasOpenParanthesis = false;
                }
                else if (token.equalsIgnoreCase("sum"))
                {
                    // "sum" is pushed without popping anything. Its precedence 7 keeps it on the
                    // stack until a later operator, an enclosing ")" or the end marker pops it, so
                    // "sum(x)" becomes "x sum".
                    stack.push(token);
                    previousTokenWasOperator = false;
                    previousTokenWasOpenParanthesis = false;
                }
                else if (isMinMax(token))
                {
                    // max and min first flush pending operators of precedence 6 or more, then wait
                    // on the stack, so "max(a,b)+1" becomes "a b max 1 +".
                    String entry = (String) stack.pop();
                    while (operatorPrecedence(entry) >= operatorPrecedence(token))
                    {
                        post_fix.addElement(entry);
                        entry = (String) stack.pop();
                    }
                    stack.push(entry);
                    stack.push(token);
                    previousTokenWasOperator = false;
                    previousTokenWasOpenParanthesis = false;
                }
                else if (token.equals("("))
                {
                    // A sign before "(" emits "0" and pushes "-" beneath the "(", so "-(a+b)"
                    // becomes "0 a b + -".
                    if (leading_minus_sign)
                    {
                        post_fix.addElement("0");
                        stack.push("-");
                        leading_minus_sign = false;
                    }
                    stack.push(token);
                    previousTokenWasOperator = false;
                    previousTokenWasOpenParanthesis = true;
                }
                else if (token.equals(")"))
                {
                    // Pops down to the matching "(" and drops it; a max, min or sum just below it
                    // stays for a later pop.
                    String entry = (String) stack.pop();
                    while (!entry.equals("("))
                    {
                        post_fix.addElement(entry);
                        entry = (String) stack.pop();
                    }
                    previousTokenWasOperator = false;
                    previousTokenWasOpenParanthesis = false;
                }
                else if (token.equals("#"))
                {
                    // The end marker flushes everything above the bottom "#".
                    String entry = (String) stack.pop();

                    while (!entry.equals("#"))
                    {
                        post_fix.addElement(entry);
                        entry = (String) stack.pop();
                    }
                    previousTokenWasOperator = false;
                    previousTokenWasOpenParanthesis = false;
                }
                else
                {
                    if (leading_minus_sign)
                    {
                        post_fix.addElement("0");
                        post_fix.addElement(token);
                        post_fix.addElement("-");
                        leading_minus_sign = false;
                    }
                    else
                    {
                        post_fix.addElement(token);
                    }
                    previousTokenWasOperator = false;
                    previousTokenWasOpenParanthesis = false;
                }
                first_token_processed = false;
            }
        }
        while (!token.equals("#"));
        return post_fix;
    }

    /**
     * Function that evaluates the expression in postfix.
     * 
     * @return Double, the value of the expression result.
     * @param post_fix
     *            The expression tokens in postfix form to evaluate.
     * @param attributeList
     *            Values of the variables used in the expression.
     */
    public Double evaluateExpr(Vector post_fix, HashMap attributeList)
    {
        // Stack entries are numeric strings, results of earlier steps, or values taken from
        // attributeList. Those values are used as a Vector or through their toString.
        Stack stack = new Stack();
        Object op1 = null;
        Object op2 = null;
        String token = null;
        String result = null;
        Double output = null;
        if (post_fix != null)
        {
            for (Enumeration vector_enum = post_fix.elements(); vector_enum.hasMoreElements();)
            {
                token = (String) vector_enum.nextElement();// token is used for
                                                           // eachh value in post
                                                           // fix's vector

                if (isNumeric(token))// Token may be a number,oid,$oid so we
                                     // need to parse foe each
                {
                    // Numeric literals are pushed as text and parsed only when an operator or sum
                    // consumes them.
                    stack.push(token);
                }
                else if (oper(token))
                {
                    // The top of the stack is the right operand: for postfix "a b -", op1 is b and
                    // op2 is a, and applyOperator computes a-b. Stack.pop throws
                    // EmptyStackException when fewer than two values are present.
                    op1 = stack.pop();
                    op2 = stack.pop();

                    // A null here comes from an earlier applyOperator that returned null after a
                    // bad number or a division by zero, so such a failure ends the evaluation with
                    // null.
                    if ((op1 == null) || (op2 == null))
                    {
                        err_msg("Null obtained while calculating expression OID", null);
                        return null;
                    }
                    else
                    {
                        result = applyOperator(op1, op2, token);
                        stack.push(result);// vector's data is pushed to stack
                                           // after applying op1 and op2
                    }
                }
                else if (token.equalsIgnoreCase("sum"))
                {
                    op1 = stack.pop();
                    if (op1 == null)
                    {
                        err_msg("Null obtained while calculating expression OID", null);
                        return null;
                    }
                    else
                    {
                        result = aggregateSum(op1, token);
                        stack.push(result);// vector's data is pushed to stack
                    }
                }
                else
                {
                    // Variable names, trimmed, must match attributeList keys exactly; a missing key
                    // or a null value stops evaluation.
                    if ((op1 = attributeList.get(token.trim())) == null)
                    {
                        err_msg("Null obtained for {0} during polling,s=" + token, new Object[] { token });

                        return null;
                    }
                    else
                    {
                        stack.push(op1);
                    }
                }
            }
            // An empty postfix Vector evaluates to 0.
            if (stack.size() <= 0)
            {
                output = new Double("0");
            }
            else
            {
                // Only the top value becomes the result; anything left beneath it is ignored.
                op1 = stack.pop();
                if (op1 == null)
                {
                    err_msg("Null obtained while calculating expression OID", null);
                    return null;
                }
                else
                {
                    // A Vector result yields its first element, so a lone variable mapped to a
                    // Vector holding 5 and 7 evaluates to 5.0.
                    if (op1 instanceof Vector)
                    {
                        output = new Double(((Vector) op1).elementAt(0) + "");
                    }
                    else
                    {
                        output = new Double(op1 + "");
                    }
                }
            }
        }
        else
        {
            err_msg("String not proper", null);
            return null;
        }
        return output;
    }// end of evaluate expression

    public String[] getOIDsFromExpression(String oidString)
    {
        // Here spaces and the operator symbols act as plain separators, so names come out trimmed.
        // Numbers, max, min and names starting with "$" are dropped, so "(a+b)*2/$x" gives a and
        // b.
        StringTokenizer st = new StringTokenizer(oidString, "+-*/^%()<>|:, ");

        Vector oidVect = new Vector();
        String oid;

        while (st.hasMoreTokens())
        {
            oid = st.nextToken();

            if (isMinMax(oid) == false && !isNumeric(oid) && !oid.startsWith(new String("$")))
            {
                oidVect.add(oid);
            }
        }
        String oids[] = new String[oidVect.size()];
        oids = (String[]) oidVect.toArray(oids);

        return oids;
    }

    private static String aggregateSum(Object op, String operator)
    {
        // Adds every element of a Vector value and parses any other value as a single number. A
        // Vector holding "1" and "2.5" gives "3.5". A non-numeric element throws
        // NumberFormatException, which is not caught here.
        double result = 0.0;
        if (operator.equalsIgnoreCase("sum"))
        {
            if (op instanceof Vector)
            {
                Vector temp_vector = (Vector) op;
                for (Enumeration subEnum = temp_vector.elements(); subEnum.hasMoreElements();)
                {
                    String subToken = subEnum.nextElement().toString();
                    result = result + Double.parseDouble(subToken);
                }
            }
            else
            {
                result = Double.parseDouble(op.toString());
            }
        }
        return String.valueOf(result);
    }

    private String applyOperator(Object ob1, Object ob2, String operator)
    {
        double operand1 = 0;
        double operand2 = 0;
        try
        {
            // ob1 came off the top of the stack, so it becomes the right operand, operand2, and
            // ob2 becomes operand1. A parse failure returns null.
            if (ob1 instanceof Vector)
            {
                // we take the first element in the vector
                String test = ((Vector) ob1).elementAt(0).toString();
                operand2 = Double.parseDouble(test);
            }
            else
            {
                operand2 = Double.parseDouble(ob1.toString());
            }
            if (ob2 instanceof Vector)
            {
                // we take the first element in the vector
                operand1 = Double.parseDouble((((Vector) ob2).elementAt(0)).toString());
            }
            else
            {
                operand1 = Double.parseDouble(ob2.toString());
            }
        }
        catch (NumberFormatException nfe)
        {
            System.out.println("NumberFormatException" + nfe.getMessage());
            return null;
        }
        double result = 0;
        if (operator.equals("*"))
        {
            result = operand1 * operand2;
        }
        else if (operator.equals("/"))
        {
            // Need to check for Divide by zero here
            if (operand2 == 0)
            {
                err_msg("Can't Proceed Since a Divide by Zero Operation attempted", null);
                return null;
            }
            result = operand1 / operand2;
        }
        else if (operator.equals("+"))
        {
            result = operand1 + operand2;
        }
        else if (operator.equals("-"))
        {
            result = operand1 - operand2;
        }
        else if (operator.equals("%"))
        {
            // Need to check for Divide by zero here
            if (operand2 == 0)
            {
                err_msg("Can't Proceed Since a Divide by Zero Operation attempted", null);
                return null;
            }
            result = operand1 % operand2;
        }
        else if (operator.equals(">"))
        {
            // ">" and "<" are shifts, not comparisons, and both operands are truncated to long, so
            // 8 > 1 gives 4.0 and 1 < 3 gives 8.0.
            result = ((long) operand1) >> ((long) operand2);
        }
        else if (operator.equals("<"))
        {
            result = ((long) operand1) << ((long) operand2);
        }
        else if (operator.equals("|"))
        {
            // "|" and ":" are bitwise OR and AND on long-truncated values, so 6 | 3 gives 7.0 and
            // 6 : 3 gives 2.0.
            result = (long) operand1 | (long) operand2;
        }
        else if (operator.equals(":"))
        {
            result = (long) operand1 & (long) operand2;
        }
        else if (operator.equals("^"))
        {
            // "^" is exponentiation, so 2 ^ 3 gives 8.0.
            result = Math.pow(operand1, operand2);
        }
        else if (operator.equalsIgnoreCase("max"))
        {
            // With operand1 4 and operand2 9, max gives 9.0 and min gives 4.0.
            result = (operand2 < operand1) ? operand1 : operand2;
        }
        else if (operator.equalsIgnoreCase("min"))
        {
            result = (operand2 > operand1) ? operand1 : operand2;
        }
        // An operator that no branch handles yields "0.0".
        return String.valueOf(result);
    }

    public void err_msg(String str, Object obs[])
    {
        System.out.println(str);
    }

    private static boolean isOperator(String c)
    {
        String OPERATORS = "+-*/^%<>|:,";
        // Each token is either a single delimiter character or a run containing none, so this
        // substring test matches exactly these eleven symbols. "(", ")" and "#" are handled
        // separately.
        if (OPERATORS.indexOf(c) >= 0)
        {
            return true;
        }

        return false;

    }

    private static boolean isMinMax(String token)
    {
        if (token.equalsIgnoreCase("max"))
        {
            return true;
        }
        if (token.equalsIgnoreCase("min"))
        {
            return true;
        }
        return false;
    }

    // true for the symbol operators and for max/min
    public boolean oper(String c)
    {
        if (isOperator(c))
        {
            return true;
        }
        else
        {
            if (isMinMax(c))
            {
                return true;
            }
        }
        return false;
    }

    private int operatorPrecedence(String operator)
    {
        // Higher values bind tighter. The 0 given to "(", ")" and "#" is what stops every popping
        // loop at a group start or at the stack bottom. An unknown symbol is reported and also
        // gets 0.
        if (operator.equalsIgnoreCase("sum"))
        {
            return 7;
        }
        if (operator.equalsIgnoreCase("max") || operator.equalsIgnoreCase("min"))
        {
            return 6;
        }
        if (operator.equals("<") || operator.equals(">"))
        {
            return 5;
        }
        if (operator.equals("^") || operator.equals("|") || operator.equals(":"))
        {
            return 4;
        }
        if (operator.equals("*") || operator.equals("/") || operator.equals("%"))
        {
            return 3;
        }
        if (operator.equals("+") || operator.equals("-"))
        {
            return 2;
        }
        if (operator.equals(","))
        {
            return 1;
        }
        else if (operator.equals(")") || operator.equals("#") || operator.equals("("))
        {
            return 0;
        }
        else
        {
            err_msg("{0} is invalid operator symbol", new Object[] { operator });
        }
        return 0;
    }

    private static boolean isNumeric(String data)
    {
        try
        {
            // Anything Double.parseDouble accepts after trimming counts as a number, so "1e3" is
            // read as a number, and so are names such as "NaN" or "Infinity".
            Double.parseDouble(data.trim());
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
}
