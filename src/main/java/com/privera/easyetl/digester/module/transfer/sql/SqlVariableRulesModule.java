/*
 * Binds var elements under sql-exec to the inherited variable rules, passing this pattern and
 * addVariable as the method name.
 */
package com.privera.easyetl.digester.module.transfer.sql;

import com.privera.easyetl.digester.module.common.VariableRulesModule;

public class SqlVariableRulesModule extends VariableRulesModule {
    public static final String TRANSFER_VARIABLE_PATTERN = TRANSFER_PATTERN + "/sql-exec/var";

    public SqlVariableRulesModule() {
        super(TRANSFER_VARIABLE_PATTERN, "addVariable");
    }
}
