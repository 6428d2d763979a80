/*
 * Global variables: each easy-etl/var element becomes a VariableMeta passed to the root Config's
 * addConfig.
 */
package com.privera.easyetl.digester.module.global;

import com.privera.easyetl.digester.module.common.VariableRulesModule;

/**
 * 全局变量规则
 */
public class GlobalVariableRulesModule extends VariableRulesModule {

    private static final String GLOBAL_VARIABLE_PATTERN = EASY_ETL_PATTERN + "/var";


    public GlobalVariableRulesModule() {
        super(GLOBAL_VARIABLE_PATTERN,"addConfig");
    }
}
