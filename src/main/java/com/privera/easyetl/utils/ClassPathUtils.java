/*
 * Resolves a Spring resource location pattern to its matching resources, returning an empty array
 * instead of failing when the lookup throws IOException.
 */
package com.privera.easyetl.utils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class ClassPathUtils {

    private static final Logger log = LoggerFactory.getLogger(ClassPathUtils.class);

    /**
     * 根据路径匹配获取资源文件
     *
     * @return
     */
    public static Resource[] getFiles(String path) {
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            return resolver.getResources(path);
        } catch (IOException e) {
            log.warn("读取文件夹:{}未读取到配置文件", path);
            // The empty array lets callers loop over the result without a null check; the failure
            // is only logged.
            return new Resource[0];
        }
    }
}
