package com.privera.easyetl.extend.transfer.sort.enums;

/**
 * 排序方式
 */
public enum SortType {
    /**
     * Sorter checks only for desc; any other value sorts ascending.
     */
    asc,//升序
    desc//降序
}
