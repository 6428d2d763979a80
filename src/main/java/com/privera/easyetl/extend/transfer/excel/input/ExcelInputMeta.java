/*
 * Holds the configuration of an Excel input step: the ExcelFileMeta rules added through addFile,
 * and the concrete files that ExcelInput.init fills in from the context. create builds an
 * ExcelInput bound to this meta.
 */
package com.privera.easyetl.extend.transfer.excel.input;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.extend.transfer.excel.ExcelFileMeta;
import com.privera.easyetl.extend.transfer.excel.FileMeta;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * EXCEL输入单元元数据
 */
@Data
public class ExcelInputMeta extends TransferBaseMeta implements TransferMeta {

    private List<ExcelFileMeta> fileMetaList;

    private List<FileMeta> files;

    public ExcelInputMeta() {
        super();
        // The rule list starts empty so addFile can append at once; files stays null until init
        // sets it.
        this.fileMetaList = new ArrayList<>();
    }

    @Override
    public Object create() {
        ExcelInput excelInput = new ExcelInput();
        excelInput.setMeta(this);
        return excelInput;
    }

    /**
     * 添加文件
     *
     * @param fileMeta 文件元数据
     */
    public void addFile(ExcelFileMeta fileMeta) {
        this.fileMetaList.add(fileMeta);
    }
}
