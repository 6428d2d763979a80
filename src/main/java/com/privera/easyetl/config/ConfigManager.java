/*
 * Loads XML configuration into a single process-wide Config and a root Context. readConfig first
 * resolves the resource patterns, parses each file with the global rules and passes every Meta in
 * its namespace to the listeners. It then parses the transfer patterns and merges them in without
 * notifying anyone. Files are remembered by path and length, so a repeated readConfig call only
 * reparses files whose length changed. getConfig then serves lookups by name from the merged
 * Config.
 */
package com.privera.easyetl.config;

import com.privera.easyetl.config.listener.DatasourceConfigListener;
import com.privera.easyetl.config.listener.DictConfigListener;
import com.privera.easyetl.config.listener.RootConfigListener;
import com.privera.easyetl.config.listener.VariableConfigListener;
import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.Meta;
import com.privera.easyetl.digester.DigesterRuleFactory;
import com.privera.easyetl.digester.markup.MarkupDigester;
import com.privera.easyetl.exception.EasyEtlException;
import com.privera.easyetl.function.AttachmentFunction;
import com.privera.easyetl.function.ObjectFunction;
import com.privera.easyetl.utils.ClassPathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.digester3.binder.DigesterLoader;
import org.apache.commons.digester3.binder.RulesModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.util.ResourceUtils;

/**
 * 配置管理器
 * 1.从xml获取配置
 * 2.管理配置转换
 * 3.缓存解析的配置
 */
public class ConfigManager {
    private static final Logger log = LoggerFactory.getLogger(ConfigManager.class);
    /**
     * Created eagerly when the class loads, so the root context and listener setup in the
     * constructor runs once per class loader.
     */
    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * 配置上下文
     */
    private final Context context;

    /**
     * 所有的配置
     */
    private final Config config;

    /**
     * 文件路径->大小 map
     */
    private final Map<String, Long> files = new HashMap<>();

    /**
     * Every add2Root call runs the listeners in the order they were added in the constructor. The
     * list is public and mutable, so callers can add listeners before readConfig runs.
     */
    public final List<RootConfigListener> listeners = new ArrayList<>();

    /**
     * Only the first completed readConfig logs the elapsed time. Later reloads log only the
     * per-file parse messages.
     */
    private final AtomicBoolean first = new AtomicBoolean(Boolean.TRUE);


    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private ConfigManager() {
        this.context = Context.createRoot();
        this.config = new Config();
        listeners.add(new VariableConfigListener());
        listeners.add(new DictConfigListener());
        listeners.add(new DatasourceConfigListener());
        context.put("objectFunction", ObjectFunction.getInstance());
        context.put("attachmentDir", AttachmentFunction.getInstance().attachmentDir());
    }

    public void readConfig() {
        long startTime = System.currentTimeMillis();
        ResourceProperties properties = ResourceProperties.getInstance();
        // Resource files are handled before transfer files, so listener-populated root context
        // entries exist before any transfer is merged.
        for (String resourceXml : properties.getResource()) {
            Resource[] resources = ClassPathUtils.getFiles(resourceXml);
            for (Resource resource : resources) {
                // A null result means the file was unchanged, and addRootConfigCache ignores it.
                addRootConfigCache(readConfig(DigesterRuleFactory.global(), resource));
            }
        }
        for (String transferXml : properties.getTransfer()) {
            Resource[] resources = ClassPathUtils.getFiles(transferXml);
            for (Resource transfer : resources) {
                // Transfer configs are only merged; their Meta entries are never passed to the
                // listeners. addAllConfig returns at once on a null result from an unchanged file.
                config.addAllConfig(readConfig(DigesterRuleFactory.transfer(), transfer));
            }
        }
        if (first.get()) {
            log.info("simple etl 初始化完成.耗时:{} ms", System.currentTimeMillis() - startTime);
            first.set(Boolean.FALSE);
        }
    }

    /**
     * 添加根对象缓存
     * @param current 配置
     */
    private void addRootConfigCache(Config current) {
        if (current == null) return;
        config.addAllConfig(current);
        // Throws when the parsed file set no namespace, because getConfigs then returns null. It
        // reads from the merged config, so every Meta in that namespace, including ones loaded
        // from earlier files, is passed to the listeners again.
        Map<Object, Object> configs = getConfigsByNameSpace(current.getNamespace());
        configs.values().forEach(config -> {
            if (config instanceof Meta) {
                Meta meta = (Meta) config;
                add2Root(meta.getName(), meta);
            }
        });
    }

    public void add2Context(Object key, Object value) {
        this.context.put(key, value);
    }

    /**
     * 通知所有监听器添加到根上下文
     * @param name  key
     * @param value 值
     */
    public void add2Root(String name, Object value) {
        // Each listener receives the same root context, name and value.
        listeners.forEach(listener -> listener.onAdd(context, name, value));
    }

    /**
     * 根据name_space获取配置
     * @param namespace name_space
     * @return 返回name_space下的所有配置
     */
    private Map<Object, Object> getConfigsByNameSpace(String namespace) {
        Map<Object, Object> configs = config.getConfigs(namespace);
        if (configs == null) {
            throw new EasyEtlException("namespace[" + namespace + "]不存在");
        }
        return configs;
    }

    /**
     * 解析配置
     * @param modules 解析文件
     * @param xml     xml地址
     * @return 转换
     */
    private Config readConfig(List<RulesModule> modules, Resource xml) {
        String filePath = "";
        try {
            InputStream stream = xml.getInputStream();
            // This URL path is the key in files used to detect unchanged files.
            filePath = xml.getURL().getPath();
            Long size = files.get(filePath);
            Long realSize = xml.contentLength();
            try {
                // When the resource is on the file system, it is reread directly from the file and
                // its length is taken from disk. If the resource cannot be resolved to a file,
                // getFile throws, and the original stream and content length are kept.
                File file = ResourceUtils.getFile(xml.getFile().getAbsolutePath());
                if (file.exists()) {
                    stream.close();
                    stream = new FileInputStream(file);
                    realSize = file.length();
                }
            } catch (Exception ignored) {

            }

            //大小 相同的文件不再去解析
            if (size != null && size.compareTo(realSize) == 0) {
                stream.close();
                return null;
            }
            log.info("解析文件[" + xml.getFilename() + "]");
            DigesterLoader loader = DigesterLoader.newLoader(modules);
            MarkupDigester digester = new MarkupDigester();
            loader.addRules(digester);
            // The length is recorded before parsing, so a file that fails to parse is skipped on
            // later calls until its length changes.
            files.put(filePath, realSize);
            try (InputStream input = stream) {
                return digester.parse(input);
            }
        } catch (Exception e) {
            // Any failure, including a parse error, is wrapped with the file path. The path is
            // still empty if opening the stream failed.
            throw new EasyEtlException("解析文件[" + filePath + "]失败", e);
        }
    }

    /**
     * 根据转换名称获取转换
     * @param name 转换id
     * @return 转换
     */
    public Object getConfig(String name) {
        // Accepts "namespace.name" or a bare top-level name. An unknown namespace also yields null
        // here and raises the exception.
        Object config = this.config.getConfig(name);
        if (config == null) {
            throw new EasyEtlException("未找到名称为[" + name + "]的转换");
        }
        return config;
    }

    public Context getContext() {
        return context;
    }

}
