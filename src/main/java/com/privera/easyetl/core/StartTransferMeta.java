package com.privera.easyetl.core;

/**
 * <p>
 * 带事务的提交
 *
 */
public interface StartTransferMeta extends Meta {
    /**
     * <p>获取开始的事务结点</p>
     * @return 开始的节点
     */
    String[] getStartPoint();

    /**
     * <p>设置开始的事务结点</p>
     * @param startPoints 开始的事务结点
     */
    void setStartPoint(String[] startPoints);
}
