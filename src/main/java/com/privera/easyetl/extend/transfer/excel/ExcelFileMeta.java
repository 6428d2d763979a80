package com.privera.easyetl.extend.transfer.excel;

import com.privera.easyetl.extend.transfer.excel.enums.ExcelType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * One workbook: name and path are expressions, type is xlsx or xls, matchStr holds the
 * comma-separated file name patterns of an excel-input.
 */
@Data
public class ExcelFileMeta {

    private String name;

    private String path;

    private String type = ExcelType.xlsx.name();

    private String groupBy;

    private String matchStr;

    private List<SheetMeta> sheetMetaList = new ArrayList<>();

    public void addSheet(SheetMeta sheet) {
        sheetMetaList.add(sheet);
    }

    public ExcelType getExcelType() {
        return ExcelType.valueOf(this.type);
    }

    public String[] getMatch() {
        if (StringUtils.isEmpty(this.matchStr)) {
            return null;
        }
        return this.matchStr.split(",");
    }
}
