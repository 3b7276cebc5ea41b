/*
 * Negates its first argument's trimmed result, which counts as true only when it reads "true" in
 * any case. A failed evaluation counts as false, so the result is "true".
 */
package com.lanrolin.nma.collector.adapter.common;

class Not extends Operand
{
    @Override
    public final String evaluate()
    {
        boolean condition;
        try
        {
            condition = (new Boolean((((Operand) arguments.get(0)).evaluate()).trim())).booleanValue();
        }
        catch (Exception e)
        {
            condition = false;
        }
        boolean notCondition = !condition;
        return notCondition + "";
    }
}
