/*
 * Registers rules for a validators transfer. The validators element creates a ValidatorsMeta that
 * is passed to addTransfer. Each nested validator element creates a ValidatorMeta, which is filled
 * from its attributes and given to the enclosing ValidatorsMeta's add method when it closes.
 */
package com.privera.easyetl.digester.module.transfer.validator;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.validator.ValidatorMeta;
import com.privera.easyetl.extend.transfer.validator.ValidatorsMeta;

public class ValidatorRulesModule extends DefaultAbstractRulesModule {

    public static final String VALIDATOR_PATTERN = TRANSFER_PATTERN + "/validators";

    @Override
    protected void configure() {
        forPattern(VALIDATOR_PATTERN).createObject().ofType(ValidatorsMeta.class)
                .then().setProperties().then().setNext("addTransfer")
                .withParameterType(ValidatorsMeta.class);
        forPattern(VALIDATOR_PATTERN+"/validator").createObject().ofType(ValidatorMeta.class).then().setProperties().then().setNext("add").withParameterType(ValidatorMeta.class);
    }
}
