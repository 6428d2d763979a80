package com.privera.easyetl.extend.transfer.excel;

import com.privera.easyetl.extend.transfer.excel.enums.DataType;
import com.privera.easyetl.utils.ExcelUtils;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * One cell of a segment. row is the 1-based sheet row and col the column letter, both optional;
 * value, defaultValue, formula and styleExp are expressions. type names a DataType.
 */
@Data
public class CellMeta {

    private String field;

    private String title;

    private String value;

    private String defaultValue;

    private String formula;

    private String style;

    private String styleExp;

    private int colspan = 1;

    private int rowspan = 1;

    private int colOffset = 0;

    private int rowOffset = 0;

    private String col;

    private int row;

    private Boolean mergedRegion = Boolean.FALSE;

    private Boolean rich = Boolean.FALSE;

    private String type;

    /**
     * The 0-based column of col, or -1 when it is not set.
     */
    public int colIndex() {
        if (StringUtils.isEmpty(this.col)) {
            return -1;
        }
        return ExcelUtils.column2Int(this.col);
    }

    /**
     * The 0-based sheet row of row, or -1 when it is not set.
     */
    public int getRow() {
        return this.row - 1;
    }

    public int getRowIndex() {
        return getRow();
    }

    public DataType getDataType() {
        if (StringUtils.isEmpty(this.type)) {
            return null;
        }
        return DataType.valueOf(this.type);
    }
}
