/*
 * Evaluates expressions through NmaCollectorCmdResponseParser.calculateExpression, with variables
 * taken from a small table. The cases cover arithmetic, function calls, string functions, logical
 * operators, bracketed arguments and an absent table path. Malformed expressions must give null.
 */
package com.lanrolin.nma.collector.adapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The expression interpreter as NmaCollectorOutParser reaches it, through
 * NmaCollectorCmdResponseParser.calculateExpression.
 */
public class NmaCollectorExpressionInterpretorTest {

	private Hashtable scope() {
		Hashtable t = new Hashtable();
		t.put("a", "2");
		t.put("c", "400");
		t.put("name", "cpu WARNING");
		return t;
	}

	@Test
	public void evaluatesOperandsFromSeveralClasses() {
		// (2 + 400) * 2 - abs(0 - 2) = 804 - 2 = 802, returned as a double.
		assertEquals("802.0", "" + NmaCollectorCmdResponseParser.calculateExpression("(a+c)*2-abs(0-a)", scope()));
		assertEquals("100.0", "" + NmaCollectorCmdResponseParser.calculateExpression("max(a,c)/4", scope()));
		assertEquals("cpu", "" + NmaCollectorCmdResponseParser.calculateExpression("left(name,3)", scope()));
		// The expected 3 is the position of the space in "cpu WARNING".
		assertEquals("3", "" + NmaCollectorCmdResponseParser.calculateExpression("indexOf(name,VARBlankSign)", scope()));
		assertEquals("true", "" + NmaCollectorCmdResponseParser.calculateExpression("equals(a,2)&&(len(name)>5)", scope()));
	}

	@Test
	public void bracketedArgumentsAndMissingPathsEvaluate() {
		assertEquals("402.0", "" + NmaCollectorCmdResponseParser.calculateExpression("max(a,(a+c))", scope()));
		// An absent path yields a value whose length is 0 rather than an error.
		assertEquals("0", "" + NmaCollectorCmdResponseParser.calculateExpression("len(getValueByHashtablePath(x.z))", scope()));
	}

	@Test
	public void rejectsMalformedExpressions() {
		// An operator missing its operand and an unclosed bracket both give null rather than an
		// exception.
		assertNull(NmaCollectorCmdResponseParser.calculateExpression("a+*c", scope()));
		assertNull(NmaCollectorCmdResponseParser.calculateExpression("(a+c", scope()));
	}
}
