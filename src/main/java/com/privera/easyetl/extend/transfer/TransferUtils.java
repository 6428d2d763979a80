/*
 * Runs a configured transfer by name. It reads the configuration, builds a fresh root Context from
 * the config context plus the caller's params, and hands both meta and context to TransferManager.
 */
package com.privera.easyetl.extend.transfer;

import com.privera.easyetl.config.ConfigManager;
import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.exception.TransferException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * transfer utils class
 */
public class TransferUtils {

    private static final Logger log = LoggerFactory.getLogger(TransferUtils.class);

    /**
     * transfer process
     *
     * @param name   name
     * @param params params
     * @return return
     */
    public static <K, V> RowSet process(String name, Map<K, V> params) throws TransferException {
        ConfigManager configManager = ConfigManager.getInstance();
        Context context = Context.createRoot();
        try {
            // Configuration is read again on every call.
            configManager.readConfig();
            TransferMeta transMeta = (TransferMeta) configManager.getConfig(name);
            TransferManager transManager = TransferManager.getInstance();
            context.putAll(configManager.getContext());
            // Params are added after the config values, so a param with the same key replaces the
            // config value.
            context.putAll(params);
            return transManager.doTransfer(transMeta, context);
        } catch (Exception e) {
            log.error("执行出错", e);
            // Every failure, TransferException included, is logged and wrapped in a new
            // TransferException with the original as cause.
            throw new TransferException(e.getMessage(), e);
        } finally {
            // The context is emptied on success and on failure alike, dropping config values,
            // params and any cached transfers.
            context.clear();
        }
    }
}
