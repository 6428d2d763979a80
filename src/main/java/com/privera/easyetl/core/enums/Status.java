package com.privera.easyetl.core.enums;

/**
 * 状态
 */
public enum Status {
    /**
     * 初始化 什么动作都没有任
     */
    INIT,
    /**
     * 结束
     */
    FINISHED,
    /**
     * 执行中
     */
    EXECUTING
}
