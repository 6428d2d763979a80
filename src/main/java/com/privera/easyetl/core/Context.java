/*
 * An insertion-ordered map of named values linked to a root context. Expression lookups go to an
 * external executor together with that root and this map.
 */
package com.privera.easyetl.core;

import com.privera.easyetl.expression.ExpressionExecutor;

import java.util.LinkedHashMap;

/**
 * <p>
 * 上下文
 *
 */
public class Context extends LinkedHashMap<Object, Object> {

    private Context root;

    public static Context createRoot() {
        // A root has no parent, so root() returns null and getValue(String) passes a null root.
        return new Context(null);
    }

    public Context(Context root) {
        this.root = root;
    }

    public Context root() {
        return root;
    }

    public <T> T getValue(String expression) {
        return ExpressionExecutor.getValue(expression, root, this);
    }

    public <T> T getValue(String expression, Context root) {
        return ExpressionExecutor.getValue(expression, root, this);
    }
}
