/*
 * Holds one tag's text, appended into a builder, and its attributes by name; clear empties both in
 * place, since the fields themselves are final.
 */
package com.privera.easyetl.digester.markup;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 标签的文本和属性
 */
@Data
public class Markup {

    /**
     * 文本
     */
    private final StringBuilder value = new StringBuilder();

    /**
     * 属性
     */
    private final Map<String, String> attribute = new HashMap<>();

    public void attribute(String name, String value) {
        attribute.put(name, value);
    }

    /**
     * 清空文本和属性
     */
    public void clear() {
        value.setLength(0);
        attribute.clear();
    }
}
