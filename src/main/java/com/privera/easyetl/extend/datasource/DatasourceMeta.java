/*
 * Configuration for one pool, filled through setters. create hands it to Datasource, which copies
 * only the fields that are non-null.
 */
package com.privera.easyetl.extend.datasource;

import com.privera.easyetl.core.Meta;

import lombok.Data;

/**
 * <p>
 * 数据源配置, 未设置的属性使用连接池的默认值
 *
 */
@Data
public class DatasourceMeta implements Meta {

    private String name;
    private String jdbcUrl;
    private String username;
    private String password;
    private String driverClassName;
    private String catalog;
    private String schema;
    private String connectionTestQuery;
    /**
     * These are wrapper types rather than primitives, so null can mean "not configured" and stays
     * distinct from zero or false.
     */
    private Long validationTimeout;
    private Long idleTimeout;
    private Long leakDetectionThreshold;
    private Long maxLifetime;
    private Integer maxPoolSize;
    private Integer minIdle;
    private Boolean autoCommit;
    private Boolean readOnly;
    private Boolean isolateInternalQueries;
    private Boolean registerMbeans;
    private Boolean allowPoolSuspension;

    @Override
    public Datasource create() {
        return new Datasource(this);
    }
}
