package com.privera.easyetl.core;

import lombok.Data;

/**
 * <p>
 * 转换元数据基类: 名称、输入、输出、开始节点
 *
 */
@Data
public abstract class TransferBaseMeta {
    /**
     * 名称
     */
    private String name;

    /**
     * 关联的上一级流程
     */
    private String[] input;

    /**
     * 下一级输出名
     */
    private String[] output;

    /**
     * 开始的事务结点
     */
    private String[] startPoint;
}
