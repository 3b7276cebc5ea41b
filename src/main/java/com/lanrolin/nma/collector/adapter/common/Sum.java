/*
 * Accumulates parsed numeric values of child operands into a double and returns it as text; a null
 * or empty argument list returns "0".
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 * 相加：求和。arg1 + arg2 + ...
 */
class Sum extends Operand {
    public final String evaluate() {
        if ((arguments == null) || (arguments.size() <= 0)) {
            return "0";
        }
        
        double[] values = new double[arguments.size()];
        double sum = 0.0;
        for (int i = 1; i < values.length; i++) {
            try {
                Operand argExp = (Operand)arguments.get(i);
                String value = argExp.evaluate();
                // A child whose text is null or fails to parse contributes 0 instead of aborting
                // the sum.
                values[i] = Double.parseDouble(value.trim());
            } catch (Exception e) {
                values[i] = 0.0;
            }
            sum += values[i];
        }
        
        return String.valueOf(sum);
    }
}
