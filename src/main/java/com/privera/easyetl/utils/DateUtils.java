/*
 * Extends the commons-lang3 date helpers with single-argument parsers for a date or a date-time,
 * trying the dash pattern, then the slash pattern, and returning null on failure.
 */
package com.privera.easyetl.utils;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重写工具类
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

    private static final Logger log = LoggerFactory.getLogger(DateUtils.class);
    private static final String[] DATE_PATTERN = new String[]{
            "yyyy-MM-dd",
            "yyyy/MM/dd"
    };

    private static final String[] TIME_PATTERN = new String[]{
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss"
    };

    /**
     * 格式化时间
     *
     * @param date 原始时间
     * @return 时间
     */
    public static Date parseDate(String date) {
        try {
            // This resolves to the inherited varargs parseDate, which tries the patterns in order
            // and throws ParseException only if none match; a null string is rejected by the
            // parent method rather than turned into null.
            return DateUtils.parseDate(date, DATE_PATTERN);
        } catch (ParseException e) {
            log.warn("日期格式化失败:{}", date);
            return null;
        }
    }

    /**
     * 格式化时间
     *
     * @param date 原始时间
     * @return 时间
     */
    public static Date parseTime(String date) {
        try {
            return DateUtils.parseDate(date, TIME_PATTERN);
        } catch (ParseException e) {
            log.warn("时间格式化失败:{}", date);
            return null;
        }
    }


}
