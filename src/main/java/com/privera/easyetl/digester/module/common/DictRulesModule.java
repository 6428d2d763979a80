/*
 * Rules for a dictionary element at a pattern the subclass supplies, with nested entry elements.
 */
package com.privera.easyetl.digester.module.common;

import com.privera.easyetl.extend.dict.DictionaryMeta;
import com.privera.easyetl.extend.dict.EntryMeta;

/**
 * 字典 规则
 */
public class DictRulesModule extends DefaultAbstractRulesModule {

    private final  String pattern;
    private final  String next;

    public DictRulesModule(String pattern,String next) {
        this.pattern = pattern;
        this.next = next;
    }

    @Override
    protected void configure() {
        forPattern(pattern).createObject().ofType(DictionaryMeta.class).then().setProperties()
                .then().setNext(next).withParameterType(DictionaryMeta.class);
        // Each entry becomes an EntryMeta filled from its attributes and is passed to the
        // enclosing dictionary's add method when the entry closes.
        forPattern(pattern+"/entry").createObject().ofType(EntryMeta.class).then().setProperties().then().setNext("add").withParameterType(EntryMeta.class);
    }
}
