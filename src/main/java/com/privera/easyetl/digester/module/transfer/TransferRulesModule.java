/*
 * Makes each easy-etl/transfer element a TransferModuleMeta and passes it to Config's addConfig,
 * which is looked up with an Object parameter.
 */
package com.privera.easyetl.digester.module.transfer;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.module.TransferModuleMeta;

/**
 * 全局转换的规则
 */
public class TransferRulesModule extends DefaultAbstractRulesModule {

    @Override
    protected void configure() {
        forPattern(TRANSFER_PATTERN).createObject().ofType(TransferModuleMeta.class).then().setProperties()
                .then().setNext("addConfig").withParameterType(Object.class);
    }
}
