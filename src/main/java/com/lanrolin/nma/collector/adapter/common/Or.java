/*
 * Logical OR over the first two child operands, returning "true" or "false" as text.
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 * 或操作：Or(arg1, arg2)
 */
class Or extends Operand {
    public final String evaluate() {
        if (arguments == null) {
            return "false";
        }
        
        int i = 0;
        boolean result = new Boolean(false).booleanValue();
        if (arguments != null) {
            for (i = 0; i < 2; i++) {
                boolean arg = false;
                try {
                    Operand argExp = (Operand)arguments.get(i);
                    String value = null;
                    value = argExp.evaluate();
                    // A child counts as true only if its trimmed text is "true" in any case, so
                    // Or("TRUE ", "x") gives "true"; a missing child, a null result or any other
                    // text counts as false.
                    arg = new Boolean(value.trim()).booleanValue();
                } catch (Exception e) {
                    arg = false;
                }
                result = result || arg;
            }
        }
        
        return (new Boolean(result)).toString();
    }
}
