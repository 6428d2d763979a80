/*
 * Enumerates the four join kinds: left, right, inner and outer.
 */
package com.privera.easyetl.extend.transfer.join.enums;

public enum JoinType {
    /**
     * 左连接
     */
    left,
    /**
     * 右连接
     */
    right,
    /**
     * 内链接
     */
    inner,
    /**
     * 外连接
     */
    outer,
}
