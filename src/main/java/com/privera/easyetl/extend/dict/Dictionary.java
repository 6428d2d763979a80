/*
 * Two-way lookup table whose pairs are loaded from a Context when afterProperties is called; get
 * maps a key to its value and getReversed maps a value back to its key. Until afterProperties
 * runs, both maps are empty.
 */
package com.privera.easyetl.extend.dict;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * dictionary class
 */
@Data
public class Dictionary {

    /**
     * meta
     */
    private final DictionaryMeta meta;

    /**
     * entries
     */
    private Map<Object, Object> entries;

    /**
     * reversed
     */
    private Map<Object, Object> reversed;

    public Dictionary(DictionaryMeta meta) {
        this.meta = meta;
        this.entries = new LinkedHashMap<>();
        this.reversed = new LinkedHashMap<>();
    }

    /**
     * initialize dictionary
     *
     * @param context context
     */
    @SuppressWarnings("unchecked")
    public void afterProperties(Context context) {
        // A non-empty expression wins, and the meta's listed entries are read only when there is
        // no expression.
        if (!StringUtils.isEmpty(meta.getExpression())) {
            Object values = context.getValue(getMeta().getExpression());
            // The expression may yield a Map, copied pair by pair, or a RowSet; any other result
            // leaves the dictionary empty.
            if (values instanceof Map) {
                Map<Object, Object> map = (Map<Object, Object>) values;
                map.forEach((key, value) -> {
                    entries.put(key, value);
                    // put overwrites, so when two keys share a value, reversed keeps only the last
                    // key seen.
                    reversed.put(value, key);
                });
            } else if (values instanceof RowSet) {
                RowSet rowSet = (RowSet) values;
                // Only a two-column row set is loaded, with column 0 as key and column 1 as value;
                // any other width loads nothing.
                if (2 == rowSet.getColumns().size()) {
                    for (int i = 0; i < rowSet.size(); i++) {
                        Object key = rowSet.getValue(i, 0);
                        Object value = rowSet.getValue(i, 1);
                        entries.put(key, value);
                        reversed.put(value, key);
                    }
                }
            }
        } else {
            // This local shadows the entries field, which is why the field is written as
            // this.entries below.
            List<EntryMeta> entries = meta.getEntries();
            if (!CollectionUtils.isEmpty(entries)) {
                for (EntryMeta entryMeta : entries) {
                    // Each listed key and value is itself an expression resolved through the
                    // context.
                    Object key = context.getValue(entryMeta.getKey());
                    Object value = context.getValue(entryMeta.getValue());
                    this.entries.put(key, value);
                    reversed.put(value, key);
                }
            }
        }
    }

    /**
     * obtain value
     *
     * @param key key
     * @return return
     */
    public Object get(Object key) {
        // Returns null both for an absent key and for a key mapped to null.
        return this.entries.get(key);
    }


    /**
     * obtain reversed value
     *
     * @param value value
     * @return return
     */
    public Object getReversed(Object value) {
        return this.reversed.get(value);
    }
}
