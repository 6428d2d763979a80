/*
 * Builds a dictionary from a dictionary definition and lets it initialise itself against the
 * context. It then stores the dictionary under the definition's name and ignores other config
 * objects.
 */
package com.privera.easyetl.config.listener;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.extend.dict.Dictionary;
import com.privera.easyetl.extend.dict.DictionaryMeta;

/**
 * <p>
 * 字典配置文件
 *
 */
public class DictConfigListener implements RootConfigListener {


    @Override
    public void onAdd(Context context, String name, Object config) {
        if (config instanceof DictionaryMeta) {
            DictionaryMeta dictionaryMeta = (DictionaryMeta) config;
            Dictionary dictionary = dictionaryMeta.create();
            // This runs before the put, so the dictionary is set up before it becomes visible in
            // the context.
            dictionary.afterProperties(context);
            context.put(dictionaryMeta.getName(), dictionary);
        }
    }

}
