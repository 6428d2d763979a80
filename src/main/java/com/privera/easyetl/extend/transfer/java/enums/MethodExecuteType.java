/*
 * Selects whether MethodExecutor runs each expression once or once per input row.
 */
package com.privera.easyetl.extend.transfer.java.enums;

public enum MethodExecuteType {
    /**
     * 只执行一次
     *
     */
    once,

    /**
     * 逐行执行
     */
    byRow
}
