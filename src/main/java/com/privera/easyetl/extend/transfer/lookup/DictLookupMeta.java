package com.privera.easyetl.extend.transfer.lookup;

import lombok.Data;

/**
 * Configures one dictionary lookup: the source field, the named dictionary, an optional output
 * rename, and the direction, which defaults to forward.
 */
@Data
public class DictLookupMeta {

    /**
     * 重命名字段
     */
    private String rename;

    /**
     * 被查找的字段
     */
    private String field;
    /**
     * 字典名称
     */
    private String dict;
    /**
     * 是否逆向查询
     */
    private Boolean reversed = false;

}
