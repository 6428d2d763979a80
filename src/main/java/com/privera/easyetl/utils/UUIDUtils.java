/*
 * Random UUIDs with their hyphens removed, leaving 32 hex characters.
 */
package com.privera.easyetl.utils;

import java.util.UUID;

public class UUIDUtils {

    /**
     * 随机的32位字符串
     *
     * @return uuid
     */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
