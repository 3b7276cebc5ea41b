/*
 * Extracts part of the first child's text between begin and end indexes given by the second and
 * third children, parsed as numbers and truncated to int.
 */
package com.lanrolin.nma.collector.adapter.common;

/*
 * 字符串截取：SubString(argSource, argBegin, argEnd)
 */
class SubString extends Operand {
    public final String evaluate() {
        int begin = -1, end = -1;
        
        try {
            Operand beginExp = (Operand)arguments.get(1);
            String sBegin = beginExp.evaluate();
            begin = (int)Double.parseDouble(sBegin.trim());
        } catch (Exception e) {
        }
        
        try {
            Operand endExp = (Operand)arguments.get(2);
            String sEnd = endExp.evaluate();
            end = (int)Double.parseDouble(sEnd.trim());
        } catch (Exception e) {
        }
        
        String source = null;
        try {
            Operand sourceExp = (Operand)arguments.get(0);
            source = sourceExp.evaluate();
        } catch (Exception e) {
            source = "";
        }
        
        // A missing or unparsable index stays -1 and the source comes back whole; an index that
        // really evaluates to -1 behaves the same way.
        if ((begin == -1) || (end == -1)) {
            return source;
        }
        
        String result = "";
        try {
            // ("hello", 1, 3) gives "el"; out-of-range or reversed indexes, or a null source,
            // throw here and produce an empty string.
            result = source.substring(begin, end);
        } catch (Exception e) {
            result = "";
        }
        
        return String.valueOf(result);
    }
}
