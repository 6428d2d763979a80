package com.privera.easyetl.core;

/**
 * <p>
 * 输入结点基类
 *
 */
public interface TransferMeta extends Meta {
    /**
     * <p>获取关联的上一级流程</p>
     * @return 流程名
     */
    String[] getInput();

    /**
     * <p>设置关联的上一级流程</p>
     * @param input 流程名
     */
    void setInput(String[] input);

    /**
     * <p>下一级输出名</p>
     * @return 流程名
     */
    String[] getOutput();

    /**
     * <p>下一级输出名</p>
     * @param output 流程名
     */
    void setOutput(String[] output);
}
