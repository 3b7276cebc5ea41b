/*
 * Computes the first child minus the second as doubles and returns the difference in Java's double
 * text form.
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 * 减法计算公式：arg1 - arg2(double)
 */
class Subtract extends Operand {
    public final String evaluate() {
        // A missing or unparsable argument counts as 0, so ("5", "x") gives "5.0" and ("", "2")
        // gives "-2.0".
        double arg1 = 0, arg2 = 0;
        
        try {
            Operand argExp = (Operand)arguments.get(0);
            String strArg1 = argExp.evaluate();
            arg1 = Double.parseDouble(strArg1.trim());
        } catch (Exception e) {
        }
        
        try {
            Operand argExp = (Operand)arguments.get(1);
            String strArg2 = argExp.evaluate();
            arg2 = Double.parseDouble(strArg2.trim());
        } catch (Exception e) {
        }
        
        return String.valueOf(arg1 - arg2);
    }
}
