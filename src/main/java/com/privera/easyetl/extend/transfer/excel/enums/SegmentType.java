package com.privera.easyetl.extend.transfer.excel.enums;

/**
 * 段类型
 */
public enum SegmentType {
    /**
     * 仅一行
     */
    once,
    /**
     * 按行遍历
     */
    row,
    /**
     * 按列遍历
     */
    col,
    /**
     * 连续内容拼接
     */
    join
}
