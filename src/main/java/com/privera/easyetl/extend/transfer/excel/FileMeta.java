package com.privera.easyetl.extend.transfer.excel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导入的文件: 文件名与路径, 以 List 形式放在变量 easy_files 中
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileMeta {

    private String name;

    private String path;
}
