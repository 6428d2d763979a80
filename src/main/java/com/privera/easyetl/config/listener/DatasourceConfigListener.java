/*
 * Turns a datasource definition received from the root configuration into a live datasource. It
 * publishes the result under the definition's own name in both the context and the shared
 * connection registry, and ignores other config objects.
 */
package com.privera.easyetl.config.listener;

import com.privera.easyetl.config.ConnectionManager;
import com.privera.easyetl.core.Context;
import com.privera.easyetl.extend.datasource.Datasource;
import com.privera.easyetl.extend.datasource.DatasourceMeta;

/**
 * <p>
 * 数据源配置文件
 *
 */
public class DatasourceConfigListener implements RootConfigListener {


    @Override
    public void onAdd(Context context, String name, Object config) {
        if (config instanceof DatasourceMeta) {
            DatasourceMeta datasourceMeta = (DatasourceMeta) config;
            // The key comes from the definition's name, not from the name argument of onAdd.
            Datasource datasource = datasourceMeta.create();
            context.put(datasourceMeta.getName(), datasource);
            ConnectionManager.getInstance().add(datasourceMeta.getName(), datasource);
        }
    }

}
