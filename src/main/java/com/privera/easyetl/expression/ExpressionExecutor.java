/*
 * Evaluates a Spring SpEL expression against an optional root object and any number of variable
 * maps, with map entries readable as properties.
 */
package com.privera.easyetl.expression;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.StringUtils;

/**
 * expression executor class
 */
public class ExpressionExecutor {

    /**
     * obtain expression value
     *
     * @param expression expression
     * @param root       root
     * @param variables  variables
     * @param <T>        return type
     * @return return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String expression, Object root, Map<Object, Object>... variables) {
        // An empty or null expression yields null without being parsed.
        if (StringUtils.isEmpty(expression)) {
            return null;
        }
        // A new parser and context are built on each call, so no state is shared between
        // evaluations.
        SpelExpressionParser parser = new SpelExpressionParser();
        StandardEvaluationContext context = new StandardEvaluationContext();
        // MapAccessor lets an expression read map entries by property name; for example, a root
        // map with key id answers the expression id.
        context.addPropertyAccessor(new MapAccessor());
        Optional.ofNullable(root).ifPresent(rootObject -> context.setRootObject(root));
        if (variables != null && variables.length > 0) {
            Arrays.stream(variables).forEach(params -> {
                // Keys become variables through toString, so #name refers to them, and a later map
                // overwrites an earlier one with the same key.
                params.forEach((key, value) -> context.setVariable(key.toString(), value));
            });
        }
        Expression exp = parser.parseExpression(expression);
        // The cast is unchecked, so a mismatch with T surfaces as ClassCastException where the
        // caller assigns the result.
        return (T) exp.getValue(context);
    }
}
