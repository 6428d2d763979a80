package com.privera.easyetl.extend.dict;

import com.privera.easyetl.core.Meta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * dictionary meta: entries, or an expression giving a Map or a two-column RowSet
 */
@Data
public class DictionaryMeta implements Meta {

    private String name;

    private String expression;

    private List<EntryMeta> entries = new ArrayList<>();

    public void add(EntryMeta entry) {
        entries.add(entry);
    }

    @Override
    public Dictionary create() {
        return new Dictionary(this);
    }
}
