/*
 * Registers rules for a sorter transfer. The sorter element yields a SorterMeta attached through
 * addTransfer. Each nested sort element yields a SortMeta, which is filled from its attributes and
 * added to that SorterMeta when it closes.
 */
package com.privera.easyetl.digester.module.transfer.sort;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.sort.SortMeta;
import com.privera.easyetl.extend.transfer.sort.SorterMeta;

public class SorterRulesModule extends DefaultAbstractRulesModule {

    public static final String SORTER_PATTERN = TRANSFER_PATTERN + "/sorter";

    @Override
    protected void configure() {
        forPattern(SORTER_PATTERN).createObject().ofType(SorterMeta.class).then().setProperties().then().setNext("addTransfer").withParameterType(SorterMeta.class);
        forPattern(SORTER_PATTERN+"/sort").createObject().ofType(SortMeta.class).then().setProperties().then().setNext("add").withParameterType(SortMeta.class);
    }
}
