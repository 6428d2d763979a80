/*
 * Binds the variable rules of VariableRulesModule to the var path beneath the transfer pattern,
 * and passes addVariable as the method name.
 */
package com.privera.easyetl.digester.module.transfer.variable;

import com.privera.easyetl.digester.module.common.VariableRulesModule;

public class TransferVariableRulesModule extends VariableRulesModule {

    public static final String TRANSFER_VARIABLE_PATTERN = TRANSFER_PATTERN + "/var";

    public TransferVariableRulesModule() {
        super(TRANSFER_VARIABLE_PATTERN, "addVariable");
    }
}
