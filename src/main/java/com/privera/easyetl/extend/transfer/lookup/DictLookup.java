/*
 * Replaces field values in one input row set with dictionary entries and writes each result into
 * the same rows, under the field or its rename. execute takes the single input set as its output,
 * renames it, and runs each configured lookup over every row. Each non-null value is looked up in
 * a dictionary fetched by name from the root context. The changed rows are then passed on to the
 * next transfers.
 */
package com.privera.easyetl.extend.transfer.lookup;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.dict.Dictionary;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * @description:进行字典查询
 */
@Data
public class DictLookup extends TransferBase implements Transfer {

    private final DictLookupsMeta meta;


    /**
     * 输出数据集
     */
    private RowSet outputRowSet;


    public DictLookup(DictLookupsMeta meta) {
        this.meta = meta;
    }

    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
        outputRowSet = new RowSet();
    }

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        //数据集只能有一个
        if (inputData.values().size() != 1) {
            throw new TransferException("名称为:[" + meta.getName() + "]的input数据集长度必须为1");
        }
        //输出数据继承输入数据集
        outputRowSet = inputData.values().iterator().next();
        outputRowSet.setName(meta.getName());
        // 数据输出
        outputData.put(meta.getName(), outputRowSet);


        List<DictLookupMeta> elementMetas = meta.getDictLookups();
        for (DictLookupMeta elementMeta : elementMetas) {
            // Without a rename the target is the source field, so each looked-up value overwrites
            // its original value in place.
            String name = StringUtils.isEmpty(elementMeta.getRename()) ? elementMeta.getField() : elementMeta.getRename();
            if (!outputRowSet.exists(name)) {
                // 不存在该列,则创建一个
                outputRowSet.addColumns(name);
            }
            for (int index = 0; index < outputRowSet.size(); index++) {
                Object value = outputRowSet.getValue(index, elementMeta.getField());
                // Null source values are skipped, so the target cell is left as it was for that
                // row.
                if (value != null) {
                    outputRowSet.setValue(index, name, lookup(elementMeta, value));
                }
            }
        }
        return executeNextTrans(outputData);
    }

    private Object lookup(DictLookupMeta elementMeta, Object value) {
        if (value == null) {
            return null;
        }
        // The dictionary is fetched for each value. A missing dictionary only raises an error at
        // the first non-null value, so an empty row set never fails here.
        Dictionary dictionary = (Dictionary) context.root().get(elementMeta.getDict());
        if (dictionary == null) {
            throw new TransferException("未找到名称为[" + elementMeta.getDict() + "]的字典");
        }
        // The key is always value.toString(), e.g. an integer 1 is looked up as "1". When reversed
        // is set, getReversed is used instead of the forward mapping.
        if (!elementMeta.getReversed()) {
            return dictionary.get(value.toString());
        } else {
            return dictionary.getReversed(value.toString());
        }
    }

    @Override
    public DictLookupsMeta getMeta() {
        return meta;
    }
}
