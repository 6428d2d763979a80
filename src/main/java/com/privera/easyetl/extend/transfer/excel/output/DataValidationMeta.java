/*
 * Holds one Excel data-validation (drop-down) rule: a 1-based row range, a column-letter range,
 * the list data and prompt-box options with defaults. Getters turn these into indexes.
 */
package com.privera.easyetl.extend.transfer.excel.output;

import com.privera.easyetl.utils.ExcelUtils;
import lombok.Data;

/**
 * excel数据有效性
 */
@Data
public class DataValidationMeta {
    /**
     * 开始行
     */
    private Integer startRow;

    /**
     * 结束行
     */
    private Integer endRow;

    /**
     * 开始列字符
     */
    private String startCol;
    /**
     * 结束列字符
     */
    private String endCol;

    /**
     * 下拉数据
     */
    private String rowSet;

    /**
     * 显示提示框
     */
    private Boolean showPromptBox=false;

    /**
     * 允许空单元格
     */
    private Boolean emptyCellAllowed =true;

    /**
     * 提示框标题
     */
    private String promptBoxTitle ="提示";

    /**
     * 提示框内容
     */
    private String promptBoxContent="请选择...";

    /**
     * Turns the 1-based row into a 0-based index, e.g. startRow 3 gives 2. Unboxing throws
     * NullPointerException if startRow is unset.
     */
    public Integer getStartRowIndex(){
        return startRow-1;
    }

    public Integer getEndRowIndex(){
        return endRow-1;
    }

    /**
     * The column letters are converted by ExcelUtils.column2Int.
     */
    public Integer getStartColIndex(){
        return ExcelUtils.column2Int(this.startCol);
    }

    public Integer endColIndex(){
        return ExcelUtils.column2Int(this.endCol);
    }

}
