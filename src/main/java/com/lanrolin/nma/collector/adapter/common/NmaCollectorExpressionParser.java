package com.lanrolin.nma.collector.adapter.common;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

@Deprecated
public class NmaCollectorExpressionParser implements Serializable
{	
	/**
	 * Every character here is returned as its own token. '#' is the end-of-input sentinel appended
	 * by the parsers, and ',' separates function arguments.
	 */
	private String operators = "+-*/^%()<>|:!@$&|#,";
	/**
	 * Maps variable names to their values as strings. convert_toPostFix replaces this table, so
	 * values must be set after conversion and before evaluation.
	 */
	private Hashtable variables;
	static final long	serialVersionUID = -7327225768095850724L;
	
/**
 * This method is used to validate the expression syntax.
 * 
 * @param		expr	The infix expression
 * @exception	IllegalArgumentException
 * @return				void
 */
	
	public void validateInfixSyntax(String expr)
	{
		boolean hasUnaryMinusInLHSofOperator, hasOperatorAsLastToken, hasLeftParanthasisAsLastToken, hasRightParanthasisAsLastToken;
		boolean hasVariableAsLastToken, hasSpclOperatorAsLastToken, startFlag;
		hasUnaryMinusInLHSofOperator = hasOperatorAsLastToken = hasLeftParanthasisAsLastToken = 
								hasRightParanthasisAsLastToken = hasVariableAsLastToken = hasSpclOperatorAsLastToken = false;
				
		//Checking for Start of Expression
		startFlag = true;
		int pairofparanthesiscount= 0;
		
		//This block tokenize's the expression
		
		StringTokenizer strTkn = new StringTokenizer(expr+"#", operators, true);
		String ch;
		
		while(true)
		{		
			ch = strTkn.nextToken();
			
			if(!ch.equals(" ")) 
			{				
				//Checking for operators...
				
				if(isOperator(ch))
				{
					//A '-' at the start, after '(' or after an operator is a unary minus
					if(ch.equals("-") && (hasLeftParanthasisAsLastToken || hasOperatorAsLastToken || startFlag))
					{
						// A unary minus sets no "last token" flag of its own. It is cleared by the
						// next operand or '(', so "--a" and "-)" are rejected.
						hasUnaryMinusInLHSofOperator = true;
					}
					else
					{
						// An operator after a unary minus, or directly after max/min/abs, is
						// rejected. A function name must be followed by '('.
						if(hasUnaryMinusInLHSofOperator || hasSpclOperatorAsLastToken)
							throw new IllegalArgumentException(new String("Invalid Expression: two operators defined consecutively"));
						//Checking for Start of operator
						if(hasLeftParanthasisAsLastToken)
						{	throw new IllegalArgumentException(new String("Invalid Expression: operator cannot follow LEFT_PARENTHESIS"));
						}
						//Checking for two operators defined consequitively				
						if(hasOperatorAsLastToken)
							throw new IllegalArgumentException(new String("Invalid Expression: two operators defined consequtively"));
							
						//An operator must follow an operand or a right parenthesis
						if(!(hasRightParanthasisAsLastToken || hasVariableAsLastToken))
						{	throw new IllegalArgumentException(new String("Invalid Expression"));
						}
						hasLeftParanthasisAsLastToken = hasVariableAsLastToken = hasUnaryMinusInLHSofOperator = hasSpclOperatorAsLastToken = false;
						hasRightParanthasisAsLastToken = startFlag = false;
						hasOperatorAsLastToken = true;
					}
				}
				else if (isFunction(ch))	
				{
					// A '-' directly before max, min or abs is rejected here, because it leaves
					// the unary-minus flag set.
					if(hasUnaryMinusInLHSofOperator || hasSpclOperatorAsLastToken)
					{	throw new IllegalArgumentException(new String("Invalid Expression: two operators defined consequtively"));
					}
					//'(xyz) ) '
					else if(hasRightParanthasisAsLastToken)// 'RParen'
					{	throw new IllegalArgumentException(new String("Invalid Expression: operator cannot follow RIGHT_PARENTHESIS"));
					}
					//'xyz O'
					else if(hasVariableAsLastToken)
					{	throw new IllegalArgumentException(new String("Invalid Expression: special operators cannot follow a variable"));
					}
					
					hasLeftParanthasisAsLastToken = startFlag = hasOperatorAsLastToken = hasRightParanthasisAsLastToken = false;
					hasVariableAsLastToken = false;
					hasSpclOperatorAsLastToken = true;
				}
				//Checking for left parenthesis.
				else if(ch.equals("("))
				{	
					pairofparanthesiscount+=1;
				
					if(hasRightParanthasisAsLastToken)
					{	throw new IllegalArgumentException(new String("Invalid Expression: LEFT_PARENTHESIS cannot follow RIGHT_PARENTHESIS"));
					}
					else if(hasVariableAsLastToken)
					{	throw new IllegalArgumentException(new String("Invalid Expression: LEFT_PARENTHESIS cannot follow a variable"));
					}
					if(hasUnaryMinusInLHSofOperator)
					{								
						hasUnaryMinusInLHSofOperator = false;
					}
					hasLeftParanthasisAsLastToken = true;
					hasOperatorAsLastToken = hasVariableAsLastToken = hasSpclOperatorAsLastToken = hasRightParanthasisAsLastToken = false;
				}
				//Checking for Right parenthesis.
				else if(ch.equals(")"))
				{	
					pairofparanthesiscount-=1;
					
					// A ')' with no open '(' is rejected as soon as it is seen, so ")(" fails even
					// though the totals balance.
					if(pairofparanthesiscount<0)
					{
						throw new IllegalArgumentException(new String("Invalid Expression: Mismatched Parenthesis"));
					}
					
					//ERROR after operator
					if(hasOperatorAsLastToken || hasUnaryMinusInLHSofOperator || hasSpclOperatorAsLastToken)
					{	throw new IllegalArgumentException(new String("Invalid Expression: RIGHT_PARENTHESIS cannot follow operator"));
					}
				            					
					hasLeftParanthasisAsLastToken = hasOperatorAsLastToken = hasVariableAsLastToken = hasSpclOperatorAsLastToken = false;					
					hasRightParanthasisAsLastToken = true;
				}
				//Checking for End of Expression.	
				else if (ch.equals("#"))
				{
					if(pairofparanthesiscount!=0)
					{
						throw new IllegalArgumentException(new String("Invalid Expression: Mismatched Parenthesis"));
					}
					
					// The expression may not end on an operator, an open '(', a function name or a
					// pending unary minus.
					if (hasOperatorAsLastToken || hasLeftParanthasisAsLastToken || hasSpclOperatorAsLastToken || hasUnaryMinusInLHSofOperator)
					{	throw new IllegalArgumentException(new String("Incomplete Expression"));
					} else
					startFlag = hasLeftParanthasisAsLastToken =hasOperatorAsLastToken =hasVariableAsLastToken =false;
					hasRightParanthasisAsLastToken = false;
					hasSpclOperatorAsLastToken = false;
				}
				//Checking for Oprand
				else
				{
					if (hasRightParanthasisAsLastToken)
					{	throw new IllegalArgumentException(new String("Invalid Expression: operand cannot follow RIGHT_PARENTHESIS"));
					}
					else if (hasVariableAsLastToken)//'xyz xyz'
					{	throw new IllegalArgumentException(new String("Invalid Expression: operand cannot follow another operand"));
					}
					else if(hasSpclOperatorAsLastToken)
					{	throw new IllegalArgumentException(new String("Invalid Expression: operand cannot follow special operator"));
					}
					else if(hasUnaryMinusInLHSofOperator)
					{				
						hasUnaryMinusInLHSofOperator = false;				
					}
					hasLeftParanthasisAsLastToken = hasOperatorAsLastToken = hasRightParanthasisAsLastToken = hasSpclOperatorAsLastToken =  false;
					hasVariableAsLastToken = true;
				}
				startFlag = false;
			}	
			if (ch.equals("#"))
			{
				break;
			}
		}
	}
/**
 * 
 * This method converts the Infix expression into PostFix.
 *
 * @param		expr	Infix expression
 * @return		String	Postfix expression ....			
 * 		
 */
	public String convert_toPostFix(String expr)
	{
		// Converts infix to a comma-separated postfix string, for example "a+b*2" becomes
		// "a,b,2,*,+,". As a side effect, every non-numeric operand is recorded in a fresh
		// variables table with an empty value.
		String strExpr = null;
		strExpr = expr.replaceAll(" ","");
		
		//Checking for the functions....
				
		Stack funcHolderStack = new Stack();
		String expr2 = "";
		
		//Replacing MAX with operator !, MIN with operator @ and ABS with operator $ to facilitate conversion to postfix.
		
		strExpr = strExpr.replaceAll("max\\(", "!(");
		strExpr = strExpr.replaceAll("min\\(", "@(");
		strExpr = strExpr.replaceAll("abs\\(", "\\$(");
		
		
		//For logical operators && and ||
		strExpr = strExpr.replaceAll("&&", "&");
		strExpr = strExpr.replaceAll("\\|\\|", "|");
		
		//Loop to keep the function operators ! and @ in front of their parenthesised arguments.
		 
		for(int cnt = 0; cnt < strExpr.length(); ++cnt)
		{						
			switch(strExpr.charAt(cnt))
			{
				case '!':
				case '@':
					funcHolderStack.push(strExpr.charAt(cnt));
					expr2 = expr2 + strExpr.charAt(cnt);
					break;
					
				case '(':						
					expr2 += "(";
					break;
				
				case ',':
					if(!funcHolderStack.isEmpty())
					{
						funcHolderStack.pop();
						expr2 += ",";
					}
					break;
						
				case ')':
					expr2 += ")";
					break;
								
				default:
					expr2 = expr2 + strExpr.charAt(cnt);
			}
		}
		strExpr = expr2;
		
		variables = new Hashtable();			
		String ch;
		
		Stack oprtrStck = new Stack();		
		// The '#' at the bottom has precedence 0, so the popping loops below stop on it and never
		// empty the stack.
		oprtrStck.push("#");
		String tmpTop = "";
		StringBuffer tmpExpStr= new StringBuffer();
		
		//This block tokenize's the expression			
		
		boolean isUnaryPlus, isLeftParanthis, isOprtr, flagStart;
		isUnaryPlus = false;	
		isLeftParanthis = isOprtr = false;
		flagStart=true;
						
		StringTokenizer strExpTkn = new StringTokenizer(strExpr+"#", operators, true);
			
		while(true)
		{
			ch = strExpTkn.nextToken();					
			
			if(!ch.equals(" ")) 
			{				
				//Checking for operators...
				
				if(isOperator(ch))
				{								
					tmpTop = (String)oprtrStck.pop();
					
					//A '-' at the start, after '(' or after an operator is a unary minus
					if(ch.equals("-") && (isLeftParanthis||isOprtr||flagStart))
					{	
						 isOprtr = false;
						 isLeftParanthis = false;
						 isUnaryPlus = true;
						 flagStart=false;
						 
						 oprtrStck.push(tmpTop);
						 
						 continue;
					}
					
					// Equal precedence also pops, so operators of the same level associate left to
					// right: "a-b-c" gives "a,b,-,c,-,".
					while(getPrecedence(tmpTop) >= getPrecedence(ch))
					{	
						tmpExpStr.append(tmpTop + ",");
						tmpTop = (String)oprtrStck.pop();
					}
					oprtrStck.push(tmpTop);
					
					// A comma is never pushed. Its only effect is the popping above, down to the
					// enclosing '('.
					if (!ch.equals(","))
						oprtrStck.push(ch);
					
					isOprtr = true;	
					isLeftParanthis = false;
					flagStart=false;
				}
				
				else if (isFunction(ch))	
				{
					flagStart=false;					
					tmpTop = (String)oprtrStck.pop();
					
					while(getPrecedence(tmpTop) >= getPrecedence(ch))
					{	
						tmpExpStr.append(tmpTop + ",");
						tmpTop = (String)oprtrStck.pop();
					}
					oprtrStck.push(tmpTop);
					
					oprtrStck.push(ch);
					
					isOprtr = false;	
					isLeftParanthis = false;
					flagStart=false;
				}

				//Checking for left parenthesis.
				else if(ch.equals("("))
				{
					if(isUnaryPlus)
					{	
						// For a unary minus before '(', the 0 is emitted now and '-' is pushed
						// under the '(' so it applies to the whole group.
						tmpExpStr.append("0,");
						oprtrStck.push("-");
						isUnaryPlus = false;
					}
					oprtrStck.push(ch);
					isLeftParanthis = true;
					isUnaryPlus = isOprtr = false;
				}
				//Checking for Right parenthesis.
				else if(ch.equals(")"))
				{	
					tmpTop = (String)oprtrStck.pop();
					
					//Popping operators until the matching left parenthesis
					
					while(!tmpTop.equals("("))
					{	
						tmpExpStr.append(tmpTop + ",");
						tmpTop = (String)oprtrStck.pop();
					}					
					isLeftParanthis = isOprtr = false;
					
				}				
				//Checking for End of Expression.	
				else if (ch.equals("#"))
				{
					tmpTop = (String)oprtrStck.pop();
					while(!tmpTop.equals("#"))
					{   
						tmpExpStr.append(tmpTop + ",");
						tmpTop = (String)oprtrStck.pop();
					}
					isLeftParanthis = isOprtr = false;
				}
				//Checking for Oprand
				else
				{
					if(isUnaryPlus)
					{
						tmpExpStr.append("0,");
						tmpExpStr.append(ch + ",");
						tmpExpStr.append("-,");
						isUnaryPlus = false;					
					}
					else
					{
						tmpExpStr.append(ch + ",");
					}
					
					// Numbers are emitted as they are. Names are recorded with an empty value
					// until the caller supplies real values.
					if(!isNumber(ch))
						variables.put(ch,"");
						
					isUnaryPlus = isOprtr = isLeftParanthis= false; 
				}
				flagStart=false;				
			}				
			if (ch.equals("#"))
			{					
				break;
			}
		}	
		return tmpExpStr.toString();
	}

/**
 * 
 * This method evaluates the postfix expression
 *
 * @param		strPostFixExpr  The postfix expression
 * @return		BigInteger	The result of the postfix evaluation
 * 		
 */

	public BigInteger evaluateExpr(String strPostFixExpr)
	{
		String o1 = null;
		String o2 = null;	
		String oprt = null;
		String retVal = null;
		
		Stack operatorOperandStack = new Stack();
		
		if (strPostFixExpr != null)
		{
			if(strPostFixExpr.equals(""))
			{
				err_msg("String not proper",null);				
				return null;
			}
		}
		else 
		{
			err_msg("String not proper",null);				
			return null;
		}

		StringTokenizer strExpTkn = new StringTokenizer(strPostFixExpr, ",");
		
		while(strExpTkn.hasMoreTokens())
		{
			String token = strExpTkn.nextToken();
		
			//can be number or oid or opertor..
			
			if (isNumber(token))
			{
				operatorOperandStack.push(token);
			}
			else if(isOperatorOrFunction(token)) 
			{
				// The first pop is the right operand, so "7,2,-," gives 7 - 2 = 5. Every operator
				// except '$' removes two entries; '$' removes only its single argument.
				o1 = (String)operatorOperandStack.pop();			
				o2 = token.equals("$") ? o1 : (String)operatorOperandStack.pop();
								
				if(o1 == null || o2 == null)
				{				
					err_msg("Null obtained while calculating expression OID",null);					
					return null;
				}
				
				oprt = token;
				
				BigInteger z=null;
				String ok1;
				//a is the left operand, b the right one
				BigInteger a = new BigInteger(o2);
				BigInteger b = new BigInteger(o1);
					
				if(oprt.equals("^"))
				{
					z=a.xor(b);
					ok1=String.valueOf(z);					
				}
				else if(oprt.equals("*"))
				{
					z=a.multiply(b);
					ok1=String.valueOf(z);
				}
				else if(oprt.equals("/"))
				{
					// Division by zero pushes null instead of a value. The null surfaces at the
					// next operator or at the final pop, and null is returned.
					if(b.doubleValue() == 0)
					{				
						err_msg("Can't Proceed Since a Divide by Zero Operation attempted" , null);					
						ok1=null;
					}
					else
					{
						// BigInteger division truncates toward zero: -7 / 2 = -3, and the
						// remainder below keeps the dividend's sign (-7 % 2 = -1).
						z=a.divide(b);
						ok1=String.valueOf(z);
					}
				}
				else if(oprt.equals("+"))
				{
					z=a.add(b);
					ok1=String.valueOf(z);
				}
				else if(oprt.equals("-"))
				{
					z=a.subtract(b);
					ok1=String.valueOf(z);
				}
				else if(oprt.equals("%"))
				{
					if(b.doubleValue() == 0)
					{				
						err_msg("Can't Proceed Since a Divide by Zero Operation attempted" , null);					
						ok1=null;
					}
					else
					{
						BigInteger [] z1=a.divideAndRemainder(b);
						z=z1[1];
						ok1=String.valueOf(z);
					}
				}
				else if(oprt.equals(">"))
				{
					// The shift count is taken as an int, so 8 > 1 gives 4.
					z=a.shiftRight((b.intValue()));				
					ok1=String.valueOf(z);
				}
				else if(oprt.equals("<"))
				{
					z=a.shiftLeft((b.intValue()));
					ok1=String.valueOf(z);
				}
				else if(oprt.equals("|"))
				{
					z=a.or(b);					
					ok1=String.valueOf(z);
				}
				else if(oprt.equals(":"))
				{
					z=a.and(b);				
					ok1=String.valueOf(z);					
				}
				else if(oprt.equals("max"))
				{
					z=a.max(b);					
					ok1=String.valueOf(z);					
				}
				else if(oprt.equals("min"))
				{
					z=a.min(b);				
					ok1=String.valueOf(z);					
				}
				else if(oprt.equals("!"))
				{
					z=a.max(b);				
					ok1=String.valueOf(z);					
				}
				else if(oprt.equals("@"))
				{
					z=a.min(b);					
					ok1=String.valueOf(z);					
				}
				else if(oprt.equals("$"))
				{
					z=a.abs();					
					ok1=String.valueOf(z);					
				}
				else
				{
					ok1=String.valueOf(z);
				}
				operatorOperandStack.push(ok1);			
			}
			else
			{
				// Any token that is neither number nor operator is looked up by name. The table
				// must hold numeric strings here, because an empty value fails in new BigInteger.
				String value = (String) variables.get(token);	//looking up the variable value
				
				if( value == null )
				{				
					err_msg("Null obtained for {0} during polling",new Object[]{token});
					return null;
				}
				
				operatorOperandStack.push(value);
			}			
		}
		
		retVal = (String)operatorOperandStack.pop();
		
		if(retVal != null)
			return new BigInteger(retVal);
		else
		{			
			err_msg("Null obtained while calculating expression OID",null);							
			return null;
		}
	}

	
		
/**
 * This method is to get the OIDs from an expression.
 * 
 * @param		expr	The expression string
 * @return				The String array of OIDs	
 */
	 public String[] getOIDsFromExpression(String expr)
	 {
		 StringTokenizer strTkn = new StringTokenizer(expr, "+-*/^%()<>|:, ");
		 
		 Vector oids = new Vector();
		 
		 while(strTkn.hasMoreTokens())
		 {
			 String tmpStr = strTkn.nextToken();		 		 
			
			 if(!isFunction(tmpStr) && isNumber(tmpStr)!=true && tmpStr.startsWith(new String("$")) != true)
				oids.add(tmpStr);
		 }
		 
		 String[] result = (String[]) oids.toArray(new String[oids.size()]);
		 
		 return result;
	 }

/**
 * This method identifies whether a token is operator of not......			
 * 
 * @param		strOperator		Token to be tested
 * @return		boolean			Result of the test
 */

		private static boolean isOperator(String strOperator)
		{			
			// The lookup is a substring test. It relies on the tokenizer returning operators one
			// character at a time.
			String strOprtrs = "+-*/^%<>|!@$:,&";
			
			if(strOprtrs.indexOf(strOperator) >= 0)
				return true;
			else
				return false;
		}

		private static boolean isFunction(String strFunc)
		{		
			//This if's added to check for the function name.			
			if (strFunc.equals("max"))return true;
			if (strFunc.equals("abs"))return true;
			if (strFunc.equals("min"))return true;			
						
			return false;
		}		
		
		private boolean isOperatorOrFunction(String strOpFn)
		{					
			if(isOperator(strOpFn))	
				return true;			
			else					
				return isFunction(strOpFn);			
		}
		
		/**
		 * Function markers bind tightest (7) and ',' loosest above the parentheses and the
		 * sentinel (0). An unknown symbol is reported and also treated as 0.
		 */
		private int getPrecedence(String strOprtr)
		{
			if(strOprtr.equals("$")||strOprtr.equals("@") || strOprtr.equals("!"))
				return 7;
			else
				if(strOprtr.equals("max") || strOprtr.equals("min") )
					return 6;
				else if(strOprtr.equals("<") || strOprtr.equals(">"))
					return 5;
					else if(strOprtr.equals("^") || strOprtr.equals("|") || strOprtr.equals(":")|| strOprtr.equals("&"))
						return 4;
						else if(strOprtr.equals("*") || strOprtr.equals("/") || strOprtr.equals("%"))
							return 3;
							else if(strOprtr.equals("+") || strOprtr.equals("-"))
								return 2;
								else if(strOprtr.equals(","))
									return 1;
								else
									if(strOprtr.equals(")") || strOprtr.equals("#") || strOprtr.equals("("))
										return 0;
									else
									{
										err_msg("{0} is invalid operator symbol",new Object[]{strOprtr});																			
										return 0;
									}
		}

		/**
		 * Returns null on an empty vector instead of throwing.
		 */
		public String pop(Vector vector)
		{
			if(vector.size() == 0)
				return null;
						
			String obj = (String)vector.lastElement();
			vector.removeElementAt(vector.size() - 1);
			
			return obj;
		}
		
		public void push(Vector vector, String obj)
		{
			vector.addElement(obj);
		}		
		
/**
 * This method sends the error message...		
 * 
 * @param		szMessage	Error message string
 */
		public void err_msg(String szMessage,Object [] szparameter)
		{
		}
		
/**
 * This method is used to store the hashtable of variable tokens and their corresponding values.		
 * 
 * @param		ht		Hashtable to be set
 */
		public void setVariablesHash(Hashtable ht)
		{
			variables = ht;
		}
			
		/**
		 * This method is used to obtain the hashtable of variable tokens and their values.		
		 * 
		 *	@return ht(Hashtable)   the value of the hashtable
		 */
		
		public Hashtable getVariablesHash()
		{
			return variables;
		}

		/**
		 * This method checks if the expression is an expression or not.		
		 * 
		 * @param			expr	String to be checked
		 * @return   		boolean 	false: it is not an expression
		 * 			 		   			true:  it is an expression
		 * 	
		 */
		
		public boolean getIsExpression(String expr)
		{
			// More than one token means at least one operator or parenthesis is present. For
			// example "a+b" gives 3 tokens, while "a" alone gives 1.
			StringTokenizer strTkn = new StringTokenizer(expr, "+-*/^%()<>|:,", true);

			if(strTkn.countTokens() > 1)
				return true;

			return false;
		}
		
		/**
		 * This method is used to evaluate the given a string.		
		 * 
		 * @param		exp	String to be evaluated
		 * @return   	String
		 */
		public String evaluateExpToString(String exp) 
		{
		    int opd=0;
		    String o1 = null;
			String o2 = null;	
			String retVal = null;
			
			StringBuffer result = new StringBuffer();
			
			Stack operatorOperandStack = new Stack();
			Stack outerStack = new Stack();
			
			if (exp != null)
			{
				if(exp.equals(""))
				{
					err_msg("String not proper",null);				
					return null;
				}
			}
			else 
			{
				err_msg("String not proper",null);				
				return null;
			}

			StringTokenizer strExpTkn = new StringTokenizer(exp, ",");
			
			while(strExpTkn.hasMoreTokens())
			{
				String token = strExpTkn.nextToken();
				if(isNumber(token))
				{
					operatorOperandStack.push(token);
					opd++;
				}
				else if(isOperatorOrFunction(token))	
				{
				    // The opd counter tracks the stack depth. An operator that finds fewer than
				    // two operands ('$': one) is skipped.
				    if(opd>1 || (opd>0 && token.equals("$")))
				    {
				        opd--;
						o1 = (String)operatorOperandStack.pop();			
						if(!token.equals("$")) opd--;
						o2 = token.equals("$") ? o1 : (String)operatorOperandStack.pop();
										
						if(o1 == null || o2 == null)
						{				
							err_msg("Null obtained while calculating expression OID",null);			
							return null;
						}
				
						operatorOperandStack.push(calculate(o1,o2,token));
						opd++;	
				    }
				}
				else
				{
					String value = (String) variables.get(token);	//looking up the variable value
					if(value != null && isNumber(value))
					{
					    operatorOperandStack.push(value);
					    opd++;
					}
					else
					{
					    while(!operatorOperandStack.empty())
					    {
					        outerStack.push(operatorOperandStack.pop());
							opd--;
					    }
					    while(!outerStack.empty())
					    {
					        result.append(outerStack.pop());
					    }
					    //unknown variables are kept as written
					    result.append(value != null ? value : token);
					}
				}			
			}
			if(!operatorOperandStack.empty())
				retVal = (String)operatorOperandStack.pop();
		
			if(retVal != null)
				result.append(retVal);
			
			return result.toString();
		}
	
			
		/**
		 * This method evaluates the postfix expression as a Double.		
		 * 
		 * @param		exp		The postfix expression
		 * @return   		Double	The result of the evaluation
		 * 			 			 
		 */
		public Double evaluateExpression(String exp)
		{
			String o1 = null;
			String o2 = null;	
			String retVal = null;
			
			Stack operatorOperandStack = new Stack();
			
			if (exp != null)
			{
				if(exp.equals(""))
				{
					err_msg("String not proper",null);				
					return null;
				}
			}
			else 
			{
				err_msg("String not proper",null);				
				return null;
			}

			StringTokenizer strExpTkn = new StringTokenizer(exp, ",");
			
			while(strExpTkn.hasMoreTokens())
			{
				String token = strExpTkn.nextToken();
				if(isNumber(token))
				{
					operatorOperandStack.push(token);
				}
				else if(isOperatorOrFunction(token))	
				{
					o1 = (String)operatorOperandStack.pop();			
					o2 = token.equals("$") ? o1 : (String)operatorOperandStack.pop();
									
					if(o1 == null || o2 == null)
					{				
						err_msg("Null obtained while calculating expression OID",null);			
						return null;
					}
			
					operatorOperandStack.push(calculate(o1,o2,token));	 
				}
				else
				{
					String value = (String) variables.get(token);	//looking up the variable value
					if( value == null )
					{				
						err_msg("Null obtained for {0} during polling",new Object[]{token});
						return null;
					}
					operatorOperandStack.push(value);
				}			
			}		
			retVal = (String)operatorOperandStack.pop();
		
			if(retVal != null)
				return new Double(retVal);
			else
			{			
				err_msg("Null obtained while calculating expression OID",null);							
				return null;
			}
		}
		/**
		 * This method calculates the operands with the operator.		
		 * 
		 * @param		o1			String 			The 2nd (right) operand
		 * 				o2			String 			The 1st (left) operand
		 * 				operator	String 			The String operator	
		 * 
		 * @return  The result of the operation in the form of String, or null if it cannot be calculated
		 * 			 			 
		 */
		private String calculate(String o1, String o2, String operator)
		{				
			// o1 is the right operand and o2 the left, so a holds the right value and b the left.
			// A non-numeric operand yields null.
			double product, a=0,b=0;
			try
			{
				a	= Double.parseDouble(o1);
				b	= Double.parseDouble(o2);
			}
			catch(NumberFormatException nfe)
			{
				return null;
			}
			
			if(operator.equals("*"))
				product = b*a;
			else if(operator.equals("/"))
				if(a==0)
				{
					err_msg("Can't Proceed Since a Divide by Zero Operation attempted" ,null);					
					return null;
				}else
				 product = b/a;
			else if(operator.equals("+"))
				product = b + a;
			else if(operator.equals("-"))
				product = b - a;
			else if(operator.equals("%"))
				if(a==0)
				{
					err_msg("Can't Proceed Since a Divide by Zero Operation attempted",null);					
					return null;
				}else
				 product = b%a;
			else if(operator.equals(">"))
			    product = ((long)b) >> ((long)a);
			 else if(operator.equals("<"))
			    product = ((long)b) << ((long)a);
			 else if(operator.equals("|"))
			    product = ((long)b) | ((long)a);
			 else if(operator.equals(":"))
			    product = ((long)b) & ((long)a);
			 else if(operator.equals("max"))
			 	product = a<b ? b : a;
			 else if(operator.equals("min"))
			 	product = a>b ? b : a;
			 else if(operator.equals("$"))
			 	product = Math.abs(a);
			 else if(operator.equals("!"))
			 	product = a<b ? b : a;
			 else if(operator.equals("@"))
			 	product = a>b ? b : a;
			 else if(operator.equals("^"))
			 	product = ((long)b) ^ ((long)a);
			else
				product = 0;
				
			return String.valueOf(product);
		}
		
		/**
		 * This method checks if the passed token is number or not.....			
		 * 
		 * @param		strNum		To be tested for number	
		 * @return  	boolean		Result of the test
		 */
		
		private static boolean isNumber(String strNum)
		{
			try
			{
				// Anything Double accepts counts, including "1e3", "NaN" and "Infinity", with
				// surrounding spaces ignored.
				Double.parseDouble(strNum.trim());
				return true;
			}
			catch(NumberFormatException nfe)
			{
				return false;
			}
		}		
		
		/**
		 * This method evaluates a filter expression containing  logical operations ( only '&&' and '||' currently)
		 * 
		 * @param 		values 	Hashtable (variable, value)	mapping
		 * @param 		expr,
		 * @return 		boolean, result of the matching
		 */
		public boolean logicOperations(Hashtable values, String expr)
		{
			NmaCollectorExpressionParser parser = new NmaCollectorExpressionParser();
			String strPostFixExpr = parser.convert_toPostFix(expr.replaceAll(" ",""));
			Hashtable variables = values;
			
			Stack operatorOperandStack = new Stack();
			
			if (strPostFixExpr == null || strPostFixExpr.equals("") || variables == null )
				return false;

			StringTokenizer strExpTkn = new StringTokenizer(strPostFixExpr, ",");
			
			while(strExpTkn.hasMoreTokens())
			{
				String token = strExpTkn.nextToken();
			
				//can be a boolean literal, a variable or an operator..
				if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false"))	
					operatorOperandStack.push(new Boolean(token));
				else if (token.equals("&"))
				{
					boolean right = ((Boolean)operatorOperandStack.pop()).booleanValue();
					boolean left = ((Boolean)operatorOperandStack.pop()).booleanValue();
					
					operatorOperandStack.push(right && left);
				}
				else if (token.equals("|"))
				{
					boolean right = ((Boolean)operatorOperandStack.pop()).booleanValue();
					boolean left = ((Boolean)operatorOperandStack.pop()).booleanValue();
					
					operatorOperandStack.push(right || left);
				}
				else
				{
					token = (String) variables.get(token);	//looking up the variable value
					
					if( token == null )
					{				
						return false;
					}
					
					// A value other than "true" (in any case) becomes false.
					operatorOperandStack.push(new Boolean(token));
				}			
			}
			
			boolean bVal = ((Boolean)operatorOperandStack.pop()).booleanValue();
			
			return bVal;
		}
	}
