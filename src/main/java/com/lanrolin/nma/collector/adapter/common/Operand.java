/*
 * Holds what every formula node shares: child operands in arguments, which subclasses evaluate in
 * turn, and a context map for lookups.
 */
package com.lanrolin.nma.collector.adapter.common;

import java.util.List;
import java.util.Map;

/**
 * 公式操作数的基类：evaluate()基于参数列表和上下文Map求值，结果以字符串返回。
 */
abstract class Operand {
    List<Operand> arguments = null;
    private Map context = null;
    
    public final Map getContext() {
        return context;
    }

    public final void setContext(Map context) {
        this.context = context;
    }

    public abstract String evaluate();
    
}
