/*
 * Height for a 1-based row; getRowIndex subtracts one, so row 3 becomes index 2.
 */
package com.privera.easyetl.extend.transfer.excel.output;

import lombok.Data;

/**
 * 行高: 从1开始的行号与高度
 */
@Data
public class RowHeightMeta {

    private Integer row;

    private Integer height;

    public Integer getRowIndex() {
        return row - 1;
    }
}
