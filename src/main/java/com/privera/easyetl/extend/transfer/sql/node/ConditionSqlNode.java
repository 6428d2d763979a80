/*
 * A SqlNode that also stores its test expression unparsed, beside the sql that the superclass
 * prepares.
 */
package com.privera.easyetl.extend.transfer.sql.node;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 条件 sql 片段, test 为真时加入
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ConditionSqlNode extends SqlNode {

    private String expression;

    public ConditionSqlNode(String sql, String test) {
        super(sql);
        this.expression = test;
    }
}
