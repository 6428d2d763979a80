/*
 * Holds parsed configuration objects in one insertion-ordered map. Each top-level key is either a
 * namespace mapped to a nested map of name to object, or a name mapped directly to an object.
 * addConfig files an object under the current namespace, the getConfig lookups resolve dotted
 * names through the nested maps, and addAllConfig merges another Config into this one.
 */
package com.privera.easyetl.config;

import com.privera.easyetl.core.Meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Lombok generates getNamespace, setNamespace and a no-argument getConfigs(), which returns the
 * whole backing map and is what addAllConfig reads from the other instance.
 */
@Data
public class Config {
    /**
     * 命名空间
     */
    private String namespace;

    /**
     * 配置
     */
    private final Map<Object, Object> configs = new LinkedHashMap<>();

    /**
     * 根据名称空间获取所有的配置
     * @param namespace 根名称
     * @return 返回所有的配置
     */
    public Map<Object, Object> getConfigs(String namespace) {
        // A null or empty namespace yields null, which ConfigManager treats as a missing
        // namespace. An unknown namespace yields a fresh empty map that is not stored in configs.
        Map<Object, Object> namespaceConfigs = null;
        if (namespace != null && namespace.length() > 0) {
            Object value = configs.get(namespace);
            if (value == null) {
                namespaceConfigs = new LinkedHashMap<>();
            } else {
                namespaceConfigs = (Map<Object, Object>) value;
            }
        }
        return namespaceConfigs;
    }

    /**
     * 根据xxx.xxx格式的配置名称获取配置
     * @param configName 配置名称
     * @return 返回配置
     */
    public Object getConfig(String configName) {
        // Splits at the last dot, so "a.b.c" looks up name "c" in namespace "a.b". A name without
        // a dot is read from the top level.
        int index = configName.lastIndexOf(".");
        if (index > -1) {
            String namespace = configName.substring(0, index);
            String name = configName.substring(index + 1);
            return getConfig(namespace, name);
        }
        return configs.get(configName);
    }

    /**
     * 获取配置
     * @param namespace 根空间
     * @param name      config id
     * @return 获取配置
     */
    public Object getConfig(String namespace, String name) {
        if (namespace == null || namespace.length() == 0) {
            return configs.get(name);
        }
        return getConfigs(namespace).get(name);
    }

    /**
     * 添加一个配置
     * @param config 配置对象
     */
    public void addConfig(Object config) {

        // Objects that are not Meta are stored under a null key.
        String configName = null;
        if (config instanceof Meta) {
            configName = ((Meta) config).getName();
        }
        if (namespace != null && namespace.length() > 0) {
            Map<Object, Object> namespaceConfigs = getConfigs(namespace);
            namespaceConfigs.put(configName, config);
            // Putting the nested map back is required because getConfigs returns an unstored map
            // for a namespace seen for the first time.
            configs.put(namespace, namespaceConfigs);
        } else {
            configs.put(configName, config);
        }
    }

    public void addAllConfig(Config config) {
        if (config == null) {
            return;
        }
        if (configs.size() < 1) {
            configs.putAll(config.getConfigs());
        }
        // Each incoming top-level key is cast to String and its value to a map, so the incoming
        // config is expected to hold only namespaces at the top level. An existing namespace gets
        // the incoming entries added, replacing equal names. Otherwise all incoming top-level
        // entries are copied in, replacing equal keys.
        List<Map.Entry<Object, Object>> entries = new ArrayList<>(config.getConfigs().entrySet());
        for (Map.Entry<Object, Object> entry : entries) {
            String namespace = (String)entry.getKey();
            Map<Object, Object> configData = (Map<Object, Object>) configs.get(namespace);
            if (configData != null) {
                configData.putAll((Map<Object, Object>) entry.getValue());
            } else {
                configs.putAll(config.getConfigs());
            }
        }
    }

}
