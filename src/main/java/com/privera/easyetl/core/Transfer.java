package com.privera.easyetl.core;

import com.privera.easyetl.core.enums.Status;
import com.privera.easyetl.exception.TransferException;

import java.util.Map;

/**
 * <p>
 * 输入接口
 *
 */
public interface Transfer {
    /**
     * transfer在上下文中的key
     */
    String CONTEXT_NAME = "transfer";

    /**
     * 当前执行的流程
     */
    String CURRENT_EXECUTE_TRANSFER = "current_execute_transfer";

    /**
     * <p>获取数据生成类名称</p>
     * @return 名称
     */
    String getName();


    /**
     * <p>执行自己,自动回溯执行</p>
     * @return 返回执行结果
     */
    Map<String, RowSet> execute() throws TransferException;

    /**
     * <p>初始化</p>
     * @param root 上下文
     */
    void init(Context root) throws TransferException;


    /**
     * <p>执行结束后会做的操作</p>
     */
    void dispose();

    /**
     * <p>输入数据</p>
     * @param data 输入的数据map结构
     * @throws TransferException 抛出的异常
     */
    void inputData(Map<String, RowSet> data) throws TransferException;

    /**
     * <p>执行状态</p>
     * @return 执行状态
     */
    Status getStatus();

    /**
     * <p>获取配置对象</p>
     * @return 元数据
     */
    Meta getMeta();
}
