/*
 * Converts a raw cell value to the chosen kind. converter returns null for null or blank input and
 * otherwise delegates to the constant's own convert.
 */
package com.privera.easyetl.extend.transfer.excel.enums;

import com.privera.easyetl.utils.DateUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 单元格数据类型, 空值转换后仍为空
 */
public enum DataType {
    /**
     * 文本, 数字去掉多余的0: 1.0 转为 "1"
     */
    string {
        @Override
        protected Object convert(Object value) {
            if (value instanceof Number) {
                // Going through BigDecimal drops trailing zeros and avoids exponent form: 1.0
                // gives "1", 100.0 gives "100", and 80.5 stays "80.5".
                return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
            }
            return value.toString();
        }
    },
    /**
     * 数字
     */
    number {
        @Override
        protected Object convert(Object value) {
            // Text that is not a number makes BigDecimal throw NumberFormatException.
            return new BigDecimal(value.toString().trim());
        }
    },
    /**
     * 日期 yyyy-MM-dd
     */
    date {
        @Override
        protected Object convert(Object value) {
            return value instanceof Date ? value : DateUtils.parseDate(value.toString().trim());
        }
    },
    /**
     * 时间 yyyy-MM-dd HH:mm:ss
     */
    time {
        @Override
        protected Object convert(Object value) {
            return value instanceof Date ? value : DateUtils.parseTime(value.toString().trim());
        }
    };

    protected abstract Object convert(Object value);

    public Object converter(Object value) {
        // Blank means whitespace only after trim, so "  " becomes null for every type.
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return convert(value);
    }
}
