/*
 * Binds the root easy-etl element to a new Config object whose properties are filled from the
 * root's attributes.
 */
package com.privera.easyetl.digester.module;

import com.privera.easyetl.config.Config;
import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;

/**
 *  根节点
 */
public class EasyRulesModule extends DefaultAbstractRulesModule {

    @Override
    protected void configure() {
        forPattern(EASY_ETL_PATTERN).createObject().ofType(Config.class).then().setProperties();
    }
}
