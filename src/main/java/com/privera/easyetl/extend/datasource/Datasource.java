/*
 * Builds a HikariCP pool from a DatasourceMeta. The meta's name becomes the pool name. Every other
 * setting is copied only when the meta holds a non-null value, so any setting left unset keeps
 * Hikari's own default. Nothing connects here: Hikari starts the pool lazily, when a connection is
 * first requested.
 */
package com.privera.easyetl.extend.datasource;

import java.util.Optional;

import com.zaxxer.hikari.HikariDataSource;

/**
 * <p>
 * 数据源: 按配置设置的HikariCP连接池, 第一次获取连接时启动
 *
 */
public class Datasource extends HikariDataSource {

    public Datasource(DatasourceMeta meta) {
        setPoolName(meta.getName());
        Optional.ofNullable(meta.getJdbcUrl()).ifPresent(this::setJdbcUrl);
        Optional.ofNullable(meta.getUsername()).ifPresent(this::setUsername);
        Optional.ofNullable(meta.getPassword()).ifPresent(this::setPassword);
        Optional.ofNullable(meta.getDriverClassName()).ifPresent(this::setDriverClassName);
        Optional.ofNullable(meta.getCatalog()).ifPresent(this::setCatalog);
        Optional.ofNullable(meta.getSchema()).ifPresent(this::setSchema);
        Optional.ofNullable(meta.getConnectionTestQuery()).ifPresent(this::setConnectionTestQuery);
        // The boxed Long is unboxed into Hikari's long setter, and Hikari reads these timeouts as
        // milliseconds.
        Optional.ofNullable(meta.getValidationTimeout()).ifPresent(this::setValidationTimeout);
        Optional.ofNullable(meta.getIdleTimeout()).ifPresent(this::setIdleTimeout);
        Optional.ofNullable(meta.getLeakDetectionThreshold()).ifPresent(this::setLeakDetectionThreshold);
        Optional.ofNullable(meta.getMaxLifetime()).ifPresent(this::setMaxLifetime);
        // maxPoolSize and minIdle map onto Hikari's differently named maximumPoolSize and
        // minimumIdle.
        Optional.ofNullable(meta.getMaxPoolSize()).ifPresent(this::setMaximumPoolSize);
        Optional.ofNullable(meta.getMinIdle()).ifPresent(this::setMinimumIdle);
        Optional.ofNullable(meta.getAutoCommit()).ifPresent(this::setAutoCommit);
        Optional.ofNullable(meta.getReadOnly()).ifPresent(this::setReadOnly);
        Optional.ofNullable(meta.getIsolateInternalQueries()).ifPresent(this::setIsolateInternalQueries);
        Optional.ofNullable(meta.getRegisterMbeans()).ifPresent(this::setRegisterMbeans);
        Optional.ofNullable(meta.getAllowPoolSuspension()).ifPresent(this::setAllowPoolSuspension);
    }
}
