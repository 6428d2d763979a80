/*
 * Evaluates a variable definition's expression and stores the result in the context under the
 * variable's name. It also registers the definition object itself with the connection registry.
 */
package com.privera.easyetl.config.listener;

import com.privera.easyetl.config.ConnectionManager;
import com.privera.easyetl.core.Context;
import com.privera.easyetl.extend.variable.VariableMeta;

public class VariableConfigListener implements RootConfigListener {


    @Override
    public void onAdd(Context context, String name, Object config) {
        if (config instanceof VariableMeta) {
            VariableMeta variable = (VariableMeta) config;
            // Passing the context as its own root makes it both root and current scope for the
            // expression.
            Object value = context.getValue(variable.getExpression(), context);
            context.put(variable.getName(), value);
            ConnectionManager.getInstance().add(variable.getName(), config);
        }
    }

}
