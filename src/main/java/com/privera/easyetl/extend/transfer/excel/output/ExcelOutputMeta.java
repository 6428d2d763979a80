/*
 * Excel output configuration that collects file definitions and named cell styles. create() builds
 * an ExcelOutput bound to this configuration.
 */
package com.privera.easyetl.extend.transfer.excel.output;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.extend.transfer.excel.CellStyleMeta;
import com.privera.easyetl.extend.transfer.excel.ExcelFileMeta;
import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * excel输出配置: 文件列表与单元格样式
 */
@Data
public class ExcelOutputMeta extends TransferBaseMeta implements TransferMeta {

    private List<ExcelFileMeta> fileMetaList=new ArrayList<>();

    /**
     * Keyed by style name. LinkedHashMap keeps first-insertion order.
     */
    private Map<String,CellStyleMeta> cellStyleMetas=new LinkedHashMap<>();

    /**
     * A style with an existing name replaces the earlier one but keeps its original position.
     */
    public void addCellStyle(CellStyleMeta meta){
        cellStyleMetas.put(meta.getName(),meta);
    }

    public void addFile(ExcelFileMeta meta){
        fileMetaList.add(meta);
    }



    /**
     * Each call returns a new ExcelOutput that shares this same meta instance.
     */
    @Override
    public Object create() {
        ExcelOutput output=new ExcelOutput();
        output.setMeta(this);
        return output;
    }
}
