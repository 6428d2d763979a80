package com.privera.easyetl;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.extend.transfer.TransferUtils;

import java.util.Map;

public class EasyEtl {

    /**
     * 指定转换名称 执行转换
     * @param name 转换名称
     * @param variables 转换需要的变量
     * @return 执行的结果
     */
    public static <K, V> RowSet process(String name, Map<K, V> variables) {
        // Passes the name and variables straight to TransferUtils and returns its result.
        return TransferUtils.process(name, variables);
    }

}
