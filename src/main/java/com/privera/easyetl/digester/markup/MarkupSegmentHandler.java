package com.privera.easyetl.digester.markup;

/**
 * 处理
 */
public interface MarkupSegmentHandler {
    /**
     *
     * @param markup 值
     * @throws Exception 有可能出现的异常
     */
    void segment(Markup markup) throws Exception;
}
