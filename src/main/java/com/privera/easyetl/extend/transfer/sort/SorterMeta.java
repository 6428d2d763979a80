/*
 * Keeps a sorter transfer's sort keys in the order they were added and builds a Sorter from them.
 */
package com.privera.easyetl.extend.transfer.sort;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 排序控件元数据, 排序规则按添加顺序生效
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class SorterMeta extends TransferBaseMeta implements TransferMeta {

    private List<SortMeta> sorts = new ArrayList<>();

    public void add(SortMeta sort) {
        sorts.add(sort);
    }

    public SortMeta firstSortMeta() {
        // Throws IndexOutOfBoundsException when no sort has been added.
        return sorts.get(0);
    }

    @Override
    public Sorter create() {
        return new Sorter(this);
    }
}
