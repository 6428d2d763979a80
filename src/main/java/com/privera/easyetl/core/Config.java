package com.privera.easyetl.core;

/**
 * <p>
 * 配置
 *
 */
public interface Config {
    /**
     * <p>配置名</p>
     * @return 配置名称
     */
    String getName();
}
