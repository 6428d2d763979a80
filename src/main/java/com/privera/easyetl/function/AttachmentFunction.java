/*
 * Singleton helper that returns a per-day attachment directory under the user's home, creating it
 * if needed.
 */
package com.privera.easyetl.function;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class AttachmentFunction {

    private static final AttachmentFunction INSTANCE = new AttachmentFunction();

    /**
     * 私有化构造方法
     */
    private AttachmentFunction() {

    }

    /**
     * 获取实例
     *
     * @return
     */
    public static AttachmentFunction getInstance() {
        return INSTANCE;
    }

    /**
     * 获取附件目录
     *
     * @return
     */
    public String attachmentDir() {
        File file = SystemUtils.getUserHome();
        File simple = new File(file, "easy-etl");
        // The folder name is today's date as yyyy-MM-dd in the default time zone, so each calendar
        // day gets its own folder; mkdirs leaves an existing folder as it is.
        File date = new File(simple, DateFormatUtils.format(new Date(), "yyyy-MM-dd"));
        date.mkdirs();
        return date.getAbsolutePath();
    }
}
