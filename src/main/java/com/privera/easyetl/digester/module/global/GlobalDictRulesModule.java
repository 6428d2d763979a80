/*
 * Global dictionaries: the easy-etl/dict element and its entries are added to the root Config
 * through addConfig.
 */
package com.privera.easyetl.digester.module.global;

import com.privera.easyetl.digester.module.common.DictRulesModule;

/**
 * 全局字典的规则
 */
public class GlobalDictRulesModule extends DictRulesModule {

    private static final String GLOBAL_DICT_PATTERN = EASY_ETL_PATTERN + "/dict";


    public GlobalDictRulesModule() {
        super(GLOBAL_DICT_PATTERN,"addConfig");
    }

}
