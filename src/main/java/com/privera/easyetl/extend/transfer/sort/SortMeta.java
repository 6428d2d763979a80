/*
 * One sort key. getOrderType treats only the exact text desc as descending and anything else as
 * ascending.
 */
package com.privera.easyetl.extend.transfer.sort;

import com.privera.easyetl.extend.transfer.sort.enums.SortType;

import lombok.Data;

/**
 * 排序规则: 字段和排序方式(asc, desc)
 */
@Data
public class SortMeta {

    private String field;

    private String order = SortType.asc.name();

    public SortType getOrderType() {
        return SortType.desc.name().equals(order) ? SortType.desc : SortType.asc;
    }
}
