/*
 * Names the two Excel workbook formats: the older binary xls and xlsx.
 */
package com.privera.easyetl.extend.transfer.excel.enums;

/**
 * excel类型
 */
public enum ExcelType {
    xls,

    xlsx;
}
