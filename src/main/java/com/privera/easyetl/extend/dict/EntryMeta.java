package com.privera.easyetl.extend.dict;

import lombok.Data;

/**
 * dictionary entry, key and value are both expressions
 */
@Data
public class EntryMeta {

    private String key;

    private String value;
}
