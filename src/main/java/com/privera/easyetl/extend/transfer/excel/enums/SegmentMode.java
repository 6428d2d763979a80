package com.privera.easyetl.extend.transfer.excel.enums;

/**
 * 数据模式
 */
public enum SegmentMode {
    /**
     * 无
     */
    none,
    /**
     * 表头,非连续
     */
    title,
    /**
     * 数据,连续内容
     */
    data


}
