/*
 * Wraps a VariableMeta and evaluates its expression in the Context passed to each call; nothing is
 * cached here.
 */
package com.privera.easyetl.extend.variable;

import com.privera.easyetl.core.Context;

/**
 * 变量: 在指定上下文中计算变量的表达式
 */
public class Variable {

    private final VariableMeta meta;

    public Variable(VariableMeta meta) {
        this.meta = meta;
    }

    /**
     * 获取变量值
     *
     * @param context 上下文
     * @return 表达式的结果
     */
    public Object getValue(Context context) {
        return context.getValue(meta.getExpression());
    }
}
