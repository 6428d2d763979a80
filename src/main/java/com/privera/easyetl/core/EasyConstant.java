package com.privera.easyetl.core;

/**
 * <p>
 * 常量
 *
 */
public interface EasyConstant {

    /**
     * 错误信息放到上下文的key
     */
    String ERROR_MESSAGE = "easy_etl_error_message";

    /**
     * 循环序号
     */
    String INDEX = "index";

    /**
     * 左侧循环序号
     */
    String LEFT_INDEX = "leftIndex";

    /**
     * 右侧循环序号
     */
    String RIGHT_INDEX = "rightIndex";

    /**
     * 数据集在上下文的key
     */
    String ROW_KEY = "row";

    /**
     * 行号
     */
    String ROW_NUMBER_KEY = "row_number";
    /**
     * 数据集在上下文的key
     */
    String COL_KEY = "col";

    /**
     * 列标
     */
    String COL_CHAR_KEY = "col_char";

    /**
     * 当前文件列表在上下文的key
     */
    String FILES = "easy_files";

    /**
     * 当前的sheet在上下文的key
     */
    String SHEET_NAME = "easy_sheet_name";

    /**
     * 当前的文件名在上下文的key
     */
    String FILE_NAME = "easy_file_name";

    /**
     * 当前的事务在上下文的key
     */
    String TRANSACTION_KEY = "easy_transaction_key";

    /**
     * 当前的事务在上下文的key
     */
    String TRANSACTION_END_META = "easy_transaction_end";
}
