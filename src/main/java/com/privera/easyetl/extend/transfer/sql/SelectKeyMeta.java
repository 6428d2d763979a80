/*
 * Pairs a target column with the sql whose result fills it.
 */
package com.privera.easyetl.extend.transfer.sql;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 按行插入后执行的查询, 结果写入 field 列
 */
@Data
@AllArgsConstructor
public class SelectKeyMeta {
    private String field;
    private String sql;
}
