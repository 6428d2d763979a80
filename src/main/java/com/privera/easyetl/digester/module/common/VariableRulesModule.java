/*
 * Builds a VariableMeta for each element at the given pattern from its attributes and passes it to
 * the parent object's method named by next.
 */
package com.privera.easyetl.digester.module.common;

import com.privera.easyetl.extend.variable.VariableMeta;

/**
 * 变量 规则
 *
 */
public class VariableRulesModule extends DefaultAbstractRulesModule {

    private final  String pattern;
    private final  String next;

    public VariableRulesModule(String pattern,String next) {
        this.pattern = pattern;
        this.next = next;
    }

    @Override
    protected void configure() {
        forPattern(pattern).createObject().ofType(VariableMeta.class).then().setProperties()
                .then().setNext(next).withParameterType(VariableMeta.class);
    }
}
