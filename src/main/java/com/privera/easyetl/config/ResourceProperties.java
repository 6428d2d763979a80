/*
 * Singleton holding the classpath patterns that ConfigManager scans. By default it finds resource
 * XML directly in easy-etl/resource and transfer XML at any depth under easy-etl/transfer. Lombok
 * setters allow either list to be replaced before readConfig runs.
 */
package com.privera.easyetl.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ResourceProperties {
    private static final ResourceProperties INSTANCE = new ResourceProperties();
    private static final String RESOURCE_XML = "classpath*:easy-etl/resource/*.xml";
    private static final String TRANSFER_XML = "classpath*:easy-etl/transfer/**/*.xml";
    /**
     * 配置文件
     */
    private List<String> resource = new ArrayList<>();
    /**
     * 转换文件
     */
    private List<String> transfer = new ArrayList<>();

    public static ResourceProperties getInstance() {
        return INSTANCE;
    }

    private ResourceProperties() {
        resource.add(RESOURCE_XML);
        transfer.add(TRANSFER_XML);
    }
}
