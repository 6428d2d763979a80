/*
 * Reflection helper that collects the instance fields of a class and all of its superclasses.
 */
package com.privera.easyetl.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ClassUtils {

    /**
     * 获取类及其父类的实例字段
     *
     * @param clazz 类
     * @return 字段列表
     */
    public static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks upward from clazz and stops before Object, skipping static fields. Subclass fields
        // come first, then each superclass's fields. A null clazz yields an empty list.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
