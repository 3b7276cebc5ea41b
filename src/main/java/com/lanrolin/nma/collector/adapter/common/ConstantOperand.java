/*
 * Leaf operand that returns its stored string as is, except that null and the literal text "null"
 * both evaluate to an empty string.
 */
package com.lanrolin.nma.collector.adapter.common;

final class ConstantOperand extends Operand {
    private String value;

    ConstantOperand() {
        super();
    }
    
    public ConstantOperand(String value) {
        super();
        this.value = value;
    }
    
    public final String evaluate() {
        if ((value == null) || (value.equals("null"))) {
            return "";
        }
        return value;
    }

}
