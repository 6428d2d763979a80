package com.privera.easyetl.core;

import lombok.Data;

/**
 * <p>
 * 带名称的表达式
 *
 */
@Data
public class ExpressionMeta {
    /**
     * 名称
     */
    private String name;

    /**
     * 表达式
     */
    private String expression;
}
