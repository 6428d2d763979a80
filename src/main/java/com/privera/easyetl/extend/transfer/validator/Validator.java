/*
 * Checks the rows of this step's input against a list of expression validators, and either halts
 * the flow or passes the rows on. Each validator's expression is evaluated per row through the
 * shared context, and each failing row adds its evaluated message to an error row set. Any
 * collected message ends execution with a ValidateFailedException; otherwise the unchanged input
 * is published under the step's name and the downstream steps run.
 */
package com.privera.easyetl.extend.transfer.validator;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.EasyConstant;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transfer.validator.exception.ValidateFailedException;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class Validator extends TransferBase implements Transfer {

    private ValidatorsMeta meta;

    private RowSet inputRowSet;

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        // 校验前置节点是否唯一
        super.validate();
        // Only the first input row set is read, and it is kept in a field so the whole set flows
        // on to the output unchanged.
        inputRowSet = inputData.values().iterator().next();
        RowSet rowSet = new RowSet(EasyConstant.ERROR_MESSAGE);
        rowSet.setName(meta.getName());
        // 遍历校验信息
        for (ValidatorMeta validator : meta.getValidators()) {
            // 校验数据,如果校验失败生成报错信息
            // 判断是否失败遇到错误快速退出,如果快速退出终止循环
            boolean isContinue = validateRow(validator, inputRowSet, rowSet);
            if (!isContinue) {
                break;
            }
        }
        // 如果有错误信息生成出错异常信息
        if (rowSet.size() > 0) {
            throw new ValidateFailedException(rowSet);
        }
        // 设置数据
        outputData.put(meta.getName(), inputRowSet);
        // 执行下游操作
        return executeNextTrans(outputData);
    }

    /**
     * Returns false only when a row fails and the validator has stopIfFailed set, which also skips
     * all later validators; otherwise a failing row just appends one message and the loop goes on.
     */
    private boolean validateRow(ValidatorMeta validator, RowSet data, RowSet rowSet) {
        // 放入上下文
        context.put(data.getName(), data);
        for (List<Object> rowData : data.getRows()) {
            // 捕获完整行数据到上下文
            putRowDataToContext(data, rowData);
            // 执行表达式校验
            Boolean result = context.getValue(validator.getExpression());
            if (!result) {
                // 获取错误信息
                String msg = context.getValue(validator.getMessage());
                // 设置 msg
                rowSet.setValue(rowSet.addEmptyRow(), EasyConstant.ERROR_MESSAGE, msg);
                if (validator.getStopIfFailed()) {
                    // 如果失败遇到错误停止则退出
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
    }

    @Override
    public ValidatorsMeta getMeta() {
        return meta;
    }
}
