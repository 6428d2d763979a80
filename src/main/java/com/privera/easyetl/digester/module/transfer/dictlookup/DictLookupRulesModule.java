/*
 * Each dict-lookup element in a transfer becomes a DictLookupsMeta passed to the transfer's
 * addTransfer.
 */
package com.privera.easyetl.digester.module.transfer.dictlookup;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.lookup.DictLookupMeta;
import com.privera.easyetl.extend.transfer.lookup.DictLookupsMeta;

/**
 *  字典关联
 */
public class DictLookupRulesModule extends DefaultAbstractRulesModule {

    public static final String DICT_LOOKUP_PATTERN = TRANSFER_PATTERN + "/dict-lookup";
    @Override
    protected void configure() {
        forPattern(DICT_LOOKUP_PATTERN).createObject().ofType(DictLookupsMeta.class).then().setProperties().then().setNext("addTransfer").withParameterType(DictLookupsMeta.class);
        // Each nested lookup element becomes a DictLookupMeta added to the enclosing
        // DictLookupsMeta through add.
        forPattern(DICT_LOOKUP_PATTERN + "/lookup").createObject().ofType(DictLookupMeta.class).then().setProperties().then().setNext("add").withParameterType(DictLookupMeta.class);
    }
}
