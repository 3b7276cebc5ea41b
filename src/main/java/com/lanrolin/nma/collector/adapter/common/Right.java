/*
 * Returns the last N characters of the first child's text, where N is the second child's value
 * truncated to an int.
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 * 字符串截取：从右截取arg2位(数字)。
 */
class Right extends Operand {
    public final String evaluate() {
        int base = 0;
        try {
            Operand baseExp = (Operand)arguments.get(1);
            String sBase = baseExp.evaluate();
            // An unparsable or missing count leaves base at 0, which yields an empty string; "2.7"
            // becomes 2.
            base = (int)Double.parseDouble(sBase.trim());
        } catch (Exception e) {
        }
       
        String source = null;
        try {
            Operand sourceExp = (Operand)arguments.get(0);
            source = sourceExp.evaluate();
        } catch (Exception e) {
            source = "";
        }
        
        if ((source == null) || (source.equals(""))) {
            return "";
        }
        
        String result = "";
        try {
            // With "abcdef" and base 2 this takes indexes 4 to 6, giving "ef"; a base longer than
            // the text makes the start negative, and the caught exception returns "".
            result = source.substring(source.length() - base, source.length());
        } catch (Exception e) {
            result = "";
        }
        
        return result;
    }
}
