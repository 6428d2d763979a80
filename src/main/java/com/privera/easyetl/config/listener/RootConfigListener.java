package com.privera.easyetl.config.listener;

import com.privera.easyetl.core.Context;

/**
 * <p>
 *   配置文件变更监听
 *
 */
public interface RootConfigListener {

    /**
     * <p>增加通知</p>
     * @param context
     * @param name
     * @param config
     */
    void onAdd(Context context, String name, Object config);
}
