/*
 * Prepares one sql fragment at construction: the #{..} and ${..} names are extracted first, and
 * then the #{..} ones are replaced with JDBC placeholders.
 */
package com.privera.easyetl.extend.transfer.sql.node;

import com.privera.easyetl.extend.transfer.sql.parsing.StringParse;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * sql 片段: 每个 #{expr} 换成 ? 占位符, ${name} 作为文本变量
 */
@Data
@NoArgsConstructor
public class SqlNode {

    /**
     * 预编译的 sql
     */
    private String sql;

    /**
     * #{..} 参数表达式, 按出现顺序
     */
    private List<String> params = new ArrayList<>();

    /**
     * ${..} 变量名
     */
    private List<String> variables = new ArrayList<>();

    public SqlNode(String sql) {
        this.params = StringParse.parseParams(sql);
        this.variables = StringParse.parseVariables(sql);
        for (String param : params) {
            // replace swaps every occurrence, so "a = #{x} and b = #{y}" becomes "a = ? and b =
            // ?"; ${..} text is left in place.
            sql = sql.replace("#{" + param + "}", "?");
        }
        this.sql = sql;
    }
}
