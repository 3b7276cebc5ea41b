/*
 * Raises the first child's numeric value to the power of the second's; if either fails to parse,
 * it returns the two texts joined by '^'.
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 * 幂：求arg1的arg2次方
 */
class Pow extends Operand {
    public final String evaluate() {
        Operand valueExp = (Operand)arguments.get(0);
        String value = valueExp.evaluate();
        Operand powExp = (Operand)arguments.get(1);
        String pow = powExp.evaluate();
        
        try {
            double dValue = Double.parseDouble(value.trim());
            double dPow = Double.parseDouble(pow.trim());
            // The result is formatted as a double, so Pow("2", "3") yields "8.0".
            return String.valueOf(Math.pow(dValue, dPow));
        } catch (Exception e) {
        }
        
        return value + "^" + pow;
    }
}
