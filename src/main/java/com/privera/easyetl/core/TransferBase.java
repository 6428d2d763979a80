/*
 * Holds the shared state and flow control for transfer steps that link to each other by name. Each
 * step has a child context under a root, input and output tables keyed by step name, and a meta
 * naming upstream inputs and downstream outputs. Steps are looked up from a map found in the
 * context under Transfer.CONTEXT_NAME. validate runs any upstream step whose table is missing and
 * marks this step as current in the root. executeNextTrans hands the output map to downstream
 * steps and runs the first one still in INIT.
 */
package com.privera.easyetl.core;

import com.privera.easyetl.core.enums.Status;
import com.privera.easyetl.exception.EasyEtlException;
import com.privera.easyetl.exception.TransferException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;

/**
 * <p>
 * 基类
 *
 */
@Data
public class TransferBase {
    /**
     * 上下文对象
     */
    protected Context context;
    /**
     * 输入数据
     */
    protected Map<String, RowSet> inputData;
    /**
     * 输出数据
     */
    protected Map<String, RowSet> outputData;

    /**
     * 转换缓存
     */
    protected Map<String, Transfer> transfers;

    /**
     * 元数据
     */
    protected TransferMeta baseMeta;

    /**
     * 状态
     */
    protected Status status;

    /**
     * 是否初始化执行
     */
    protected boolean initialized;


    /**
     * <p>初始化方法</p>
     * @param root 上下文
     * @param meta 元数据
     */
    protected void init(Context root, TransferMeta meta) {
        // Values put by this step stay in its own context, while the root holds shared entries
        // such as the current-transfer marker.
        this.context = new Context(root);
        this.inputData = new HashMap<>();
        this.outputData = new HashMap<>();
        this.baseMeta = meta;
        this.status = Status.INIT;
        this.initialized = true;
    }


    /**
     * Clears only this step's own context and removes the current-transfer marker from the root.
     * This requires init to have run with a non-null root.
     */
    public void dispose() {
        context.clear();
        this.status = Status.FINISHED;
        context.root().remove(Transfer.CURRENT_EXECUTE_TRANSFER);
    }

    /**
     * <p>将input放到inputData中</p>
     * @param data 数据
     * @throws TransferException 配置文件异常
     */
    public void inputData(Map<String, RowSet> data) throws TransferException {
        // Keeps only tables named in this step's input list and skips names missing from data. A
        // null input list accepts nothing.
        if (baseMeta.getInput() == null) {
            return;
        }
        for (String inputName : baseMeta.getInput()) {
            RowSet inputRowSet = data.get(inputName);
            if (inputRowSet != null) {
                this.inputData.put(inputName, inputRowSet);
            }
        }
    }

    /**
     * <p>将数据放到上下文中</p>
     * @param inputRowSet 当前数据集
     * @param row         上下文
     */
    public void putRowDataToContext(RowSet inputRowSet, List<Object> row) {
        // Each value is written under the column at the same position; a row longer than the
        // column list throws IndexOutOfBoundsException.
        AtomicInteger index = new AtomicInteger();
        row.forEach(value -> {
            String column = inputRowSet.getColumns().get(index.getAndIncrement());
            if (column != null) {
                context.put(column, value);
            }
        });
    }


    public String getName() {
        return this.baseMeta.getName();
    }

    /**
     * 将数据放到上下文中
     *
     * @param inputRowSet 当前数据集
     * @param rowIndex    当前循环行的索引
     */
    public void putRowDataToContext(RowSet inputRowSet, int rowIndex) {
        List<Object> rowData = inputRowSet.getRow(rowIndex);
        // Stores a 1-based index, so the first row is seen as index 1.
        context.put(EasyConstant.INDEX, rowIndex + 1);
        putRowDataToContext(inputRowSet, rowData);
    }


    /**
     * Marks the step as executing and runs each declared upstream step whose table has not been
     * supplied. The tables those runs return are discarded, so data reaches this step only through
     * inputData calls.
     */
    protected void validate() throws TransferException {
        status = Status.EXECUTING;
        if (baseMeta.getInput() != null && baseMeta.getInput().length > 0) {
            for (String inputName : baseMeta.getInput()) {
                RowSet rowSet = inputData.get(inputName);
                if (rowSet == null) {
                    executeTrans(inputName);
                }
            }
        }
        // This is set after upstream runs because their dispose removes the marker, so the root
        // ends up pointing at this step again.
        context.root().put(Transfer.CURRENT_EXECUTE_TRANSFER, this);
    }

    /**
     * 执行转换
     *
     * @param transName 以关联的转换名
     * @return 执行结果
     */
    private Map<String, RowSet> executeTrans(String transName) throws TransferException {
        Transfer trans = getTrans(transName, context);
        return trans.execute();
    }

    /**
     * <p>执行完成后会去执行下一个输出流程方法，主要是传递给后一个流程inputData</p>
     * @param inputRowSet 当前结果集
     * @param dispose     是否执行dispose
     * @return 数据集
     * @throws TransferException 异常
     */
    protected Map<String, RowSet> executeNextTrans(Map<String, RowSet> inputRowSet, boolean dispose) throws TransferException {
        // Disposal goes through the transfer registered under this step's own name, so getTrans
        // throws if that name is not in the map.
        if (dispose) {
            getTrans(baseMeta.getName(), context).dispose();
        }
        status = Status.FINISHED;
        //执行去获取下一个流程的值了
        if (baseMeta.getOutput() == null) {
            return inputRowSet;
        }
        if (baseMeta.getOutput().length < 1) {
            return inputRowSet;
        }
        //设置数据给下一个
        for (String outputName : baseMeta.getOutput()) {
            Transfer trans = getTrans(outputName, context);
            // Downstream steps get the whole map only when it is non-null and non-empty;
            // TransferBase-based steps then keep just their declared inputs.
            if (inputRowSet != null) {
                if (inputRowSet.size() > 0) {
                    trans.inputData(inputRowSet);
                }
            }
        }
        //执行下一个
        for (String outputName : baseMeta.getOutput()) {
            Transfer trans = getTrans(outputName, context);
            if (Status.INIT.equals(trans.getStatus())) {
                return executeTrans(outputName);
            }
        }
        // If no downstream step is still in INIT, this step's own output is returned.
        return inputRowSet;
    }

    protected Map<String, RowSet> executeNextTrans(Map<String, RowSet> inputRowSet) throws EasyEtlException {
        return executeNextTrans(inputRowSet, true);
    }

    /**
     * <p>从上下文中获取当前的转换</p>
     * @param transName 转换名称
     * @param context   上下文
     * @return 转换名
     * @throws TransferException
     */
    public static Transfer getTrans(String transName, Context context) throws TransferException {
        // An unregistered name throws TransferException rather than returning null.
        Map<String, Transfer> transferMap = getTransMap(context);
        Transfer nextTrans = transferMap.get(transName);
        if (nextTrans == null) {
            throw new TransferException("\u672a\u627e\u5230\u540d\u79f0\u4e3a[" + transName + "]\u7684\u8f6c\u6362");
        }
        return nextTrans;
    }

    /**
     * <p>从上下文中获取Transfer</p>
     * @param context 上下文
     * @return 转换缓存
     * @throws TransferException 抛出的异常
     */
    public static Map<String, Transfer> getTransMap(Context context) throws TransferException {
        // The map is found by evaluating Transfer.CONTEXT_NAME as an expression on this context,
        // and its absence throws TransferException.
        Map<String, Transfer> transferMap = context.getValue(Transfer.CONTEXT_NAME);
        if (transferMap == null) {
            throw new TransferException("\u672a\u8bbe\u7f6e\u8f6c\u6362");
        }
        return transferMap;
    }

    public Meta getMeta() {
        return baseMeta;
    }
}
