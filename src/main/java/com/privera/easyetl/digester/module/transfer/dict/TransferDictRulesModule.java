/*
 * Dictionaries inside a transfer: their DictionaryMeta is passed to the enclosing
 * TransferModuleMeta's addDictionary.
 */
package com.privera.easyetl.digester.module.transfer.dict;

import com.privera.easyetl.digester.module.common.DictRulesModule;

/**
 * 转换中 字典的规则
 */
public class TransferDictRulesModule extends DictRulesModule {

    /**
     * 转换字典规则路径
     */
    public static final String TRANSFER_DICT_PATTERN = TRANSFER_PATTERN + "/dict";

    public TransferDictRulesModule() {
        super(TRANSFER_DICT_PATTERN,"addDictionary");
    }
}
