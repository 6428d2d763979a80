/*
 * Registers Digester rules for a method-exec transfer. The element creates a MethodExecuteMeta
 * that is handed to addTransfer. Each nested method element creates a MethodMeta, which is filled
 * from its attributes and passed to the enclosing MethodExecuteMeta's add method.
 */
package com.privera.easyetl.digester.module.transfer.java;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.java.MethodExecuteMeta;
import com.privera.easyetl.extend.transfer.java.MethodMeta;

public class MethodRulesModule extends DefaultAbstractRulesModule {

    public static final String METHOD_EXEC_PATTERN = TRANSFER_PATTERN + "/method-exec";

    @Override
    protected void configure() {
        forPattern(METHOD_EXEC_PATTERN).createObject().ofType(MethodExecuteMeta.class).then().setProperties().then().setNext("addTransfer").withParameterType( MethodExecuteMeta.class);
        forPattern(METHOD_EXEC_PATTERN+"/method").createObject().ofType(MethodMeta.class).then().setProperties().then().setNext("add").withParameterType( MethodMeta.class);
    }
}
