/*
 * Holds the lookups one DictLookup applies and builds that transfer from itself, handing over this
 * same configuration object.
 */
package com.privera.easyetl.extend.transfer.lookup;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * @description:字典查询配置
 */
@Data
public class DictLookupsMeta extends TransferBaseMeta implements TransferMeta {

    /**
     * The list can be changed but not replaced. DictLookup walks it in add order, so a later
     * lookup can read a column an earlier one wrote.
     */
    private final List<DictLookupMeta> dictLookups = new ArrayList<>();

    public void add(DictLookupMeta meta) {
        this.dictLookups.add(meta);
    }

    @Override
    public DictLookup create() {
        return new DictLookup(this);
    }
}
