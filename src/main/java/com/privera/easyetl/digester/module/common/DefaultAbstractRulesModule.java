package com.privera.easyetl.digester.module.common;

import org.apache.commons.digester3.binder.AbstractRulesModule;

/**
 * 提供了一些常用的表达式和方法等
 */
public abstract class DefaultAbstractRulesModule extends AbstractRulesModule {

    /**
     * 根节点
     */
    public static final String EASY_ETL_PATTERN = "easy-etl";
    /**
     * 转换节点
     */
    public static final String TRANSFER_PATTERN = EASY_ETL_PATTERN + "/transfer";

}
