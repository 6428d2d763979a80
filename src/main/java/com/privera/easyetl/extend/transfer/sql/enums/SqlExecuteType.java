/*
 * Whether a statement runs once or once per input row.
 */
package com.privera.easyetl.extend.transfer.sql.enums;

public enum SqlExecuteType {
    /**
     * 执行一次
     */
    once,

    /**
     * 遍历执行
     */
    byRow;
}
