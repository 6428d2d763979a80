/*
 * Holds one SQL statement as an ordered list of segments and renders it against a Context. getSql
 * joins the text of the segments that apply, substituting ${...} variables, and getParams collects
 * #{...} parameter values from those same segments in the same order. Plain segments always apply,
 * while a condition segment applies only when its test expression is true in the context. The add
 * methods append segments built from parsed markup, so markup order becomes SQL order.
 */
package com.privera.easyetl.extend.transfer.sql;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.digester.markup.Markup;
import com.privera.easyetl.extend.transfer.sql.enums.SqlExecuteType;
import com.privera.easyetl.extend.transfer.sql.enums.SqlType;
import com.privera.easyetl.extend.transfer.sql.node.ConditionSqlNode;
import com.privera.easyetl.extend.transfer.sql.node.SimpleSqlNode;
import com.privera.easyetl.extend.transfer.sql.node.SqlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import lombok.Data;
import org.apache.commons.text.StringSubstitutor;
import org.springframework.util.CollectionUtils;

@Data
public class SqlMeta {
    private String name;
    private String field;
    private SqlType sqlType;
    private SelectKeyMeta selectKey;
    /**
     * Stored as the enum name; type() converts it, and Enum.valueOf throws
     * IllegalArgumentException for a name that is not a constant.
     */
    private String type = SqlExecuteType.once.name();
    private String expression;
    private List<SqlNode> sqlSegments = new ArrayList<>();

    public SqlExecuteType type() {
        return SqlExecuteType.valueOf(type);
    }


    public void add(SqlNode node) {
        sqlSegments.add(node);
    }


    public void addSimple(Markup markup) {
        sqlSegments.add(new SimpleSqlNode(markup.getValue().toString()));
    }


    public void addCondition(Markup markup) {
        // The test attribute becomes the expression that getSql and getParams evaluate later.
        sqlSegments.add(new ConditionSqlNode(markup.getValue().toString(), markup.getAttribute().get("test")));
    }

    public void addSelectKey(Markup markup) {
        selectKey = new SelectKeyMeta(markup.getAttribute().get("field"), markup.getValue().toString());
    }


    public String getSql(Context context) {
        StringJoiner result = new StringJoiner(" ");
        for (SqlNode node : sqlSegments) {
            if (node instanceof SimpleSqlNode) {
                appendSql(context, node, result);
            } else if (node instanceof ConditionSqlNode) {
                ConditionSqlNode conditionSqlNode = (ConditionSqlNode) node;
                // The expression's value is cast to Boolean, so it must evaluate to a Boolean.
                if ((Boolean) context.getValue(conditionSqlNode.getExpression())) {
                    appendSql(context, node, result);
                }
            }
        }
        return result.toString();
    }


    /**
     * Segments are chosen by the same rule as getSql, so the values line up with the placeholders
     * of the rendered statement.
     */
    public List<Object> getParams(Context context) {
        List<Object> result = new ArrayList<>();
        for (SqlNode node : sqlSegments) {
            if (node instanceof SimpleSqlNode) {
                appendParams(context, node, result);
            } else if (node instanceof ConditionSqlNode) {
                ConditionSqlNode conditionSqlNode = (ConditionSqlNode) node;
                if ((Boolean) context.getValue(conditionSqlNode.getExpression())) {
                    appendParams(context, node, result);
                }
            }
        }
        return result;
    }

    private void appendParams(Context context, SqlNode node, List<Object> result) {
        List<String> params = node.getParams();
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        for (String param : params) {
            Object value = context.getValue(param.trim());
            result.add(value);
        }
    }


    private void appendSql(Context context, SqlNode node, StringJoiner result) {
        List<String> variables = node.getVariables();
        Map<String, String> values = new HashMap<>();
        if (!CollectionUtils.isEmpty(variables)) {
            variables.forEach((variable) -> {
                // Looks up the trimmed name in the context and falls back to the root map. A null
                // value becomes an empty string, so with table set to orders, select * from
                // ${table} becomes select * from orders.
                Object value = context.getOrDefault(variable.trim(), context.root().get(variable.trim()));
                values.put(variable, value == null ? "" : value.toString());
            });
        }
        // StringSubstitutor looks up the text between ${ and } as written, which is why the map is
        // keyed by the untrimmed name.
        StringSubstitutor substitutor = new StringSubstitutor(values);
        result.add(substitutor.replace(node.getSql()));
    }


}
