package com.privera.easyetl.core;

/**
 * <p>
 * 元数据接口
 *
 */
public interface Meta {

    /**
     * <p>元数配置文件名</p>
     * @return 元数据名称
     */
    String getName();

    /**
     * <p>创建对象</p>
     * @param <T> 类名称
     * @return 创建出来的对象
     */
    <T> T create();
}
