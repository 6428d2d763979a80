/*
 * Turns each datasource element under the root into a DatasourceMeta and hands it to the root
 * Config's addConfig. Settings can come from attributes, through setProperties, or from child
 * elements.
 */
package com.privera.easyetl.digester.module.global;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.datasource.DatasourceMeta;

/**
 * 数据源规则
 */
public class DataSourceRulesModule extends DefaultAbstractRulesModule {

    /**
     * 全局数据源规则路径
     */
    public static final String DATA_SOURCE_PATTERN = EASY_ETL_PATTERN + "/datasource";

    @Override
    protected void configure() {
        // setNext fires when the datasource element closes, after all its child elements, so
        // addConfig receives a fully filled DatasourceMeta.
        forPattern(DATA_SOURCE_PATTERN)
                .createObject().ofType(DatasourceMeta.class).then().setProperties().then().setNext("addConfig").withParameterType(DatasourceMeta.class);
        // Each child element sets the DatasourceMeta property named after the element from its
        // body text. For example, a jdbcUrl child calls setJdbcUrl with the text it holds. A child
        // not listed here is not bound to any property.
        forPattern(DATA_SOURCE_PATTERN + "/jdbcUrl").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/username").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/password").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/driverClassName").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/catalog").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/schema").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/connectionTestQuery").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/validationTimeout").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/idleTimeout").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/leakDetectionThreshold").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/maxLifetime").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/maxPoolSize").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/minIdle").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/autoCommit").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/readOnly").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/isolateInternalQueries").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/registerMbeans").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/allowPoolSuspension").setBeanProperty();
    }
}
