/*
 * Width for one sheet column named by letter; colIndex converts the letter through ExcelUtils.
 */
package com.privera.easyetl.extend.transfer.excel.output;

import com.privera.easyetl.utils.ExcelUtils;
import lombok.Data;

/**
 * 列宽: 列字符与宽度
 */
@Data
public class ColumnMeta {

    private String col;

    private Integer width;

    public Integer colIndex() {
        return ExcelUtils.column2Int(this.col);
    }
}
