/*
 * Pulls placeholder names out of SQL text with regular expressions: ${name} marks a variable and
 * #{name} a parameter. find returns the capture groups of every match, and parse flattens them
 * into one list in order of appearance. For example, a = #{x} and b = #{ y } gives x and ' y '
 * with the spaces kept, which is why SqlMeta trims names. A name cannot contain a closing brace.
 */
package com.privera.easyetl.extend.transfer.sql.parsing;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 sql 文本中的参数和变量
 */
public class StringParse {
    /**
     * 变量
     */
    private static final String VARIABLE_REGEX = "[$][{]([^}]+)[}]";

    /**
     * 参数占位符
     */
    private static final String PARAMS_REGEX = "#[{]([^}]+)[}]";

    /**
     * 获取参数列表
     */
    public static List<String> parseParams(String content) {
        return parse(content, PARAMS_REGEX);
    }

    public static List<String> parseVariables(String content) {
        return parse(content, VARIABLE_REGEX);
    }


    private static List<String> parse(String string, String regex) {
        List<List<String>> lists = find(string, regex);
        List<String> result = new ArrayList<>();
        lists.forEach(result::addAll);
        return result;
    }

    /**
     * 用正则提取 获取
     */
    public static List<List<String>> find(String string, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(string);
        List<List<String>> rows = new ArrayList<>();
        int startIndex = 0;

        while (m.find(startIndex)) {
            int count = m.groupCount();
            List<String> values = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                String value = m.group(index + 1);
                values.add(value);
            }
            rows.add(values);
            // Resuming at the end of the match keeps matches from overlapping. Each pattern has
            // one group, so each inner list holds one name.
            startIndex = m.end();
        }
        return rows;
    }
}
