/*
 * Passes a tag's Markup by reflection to the method named at construction, invoked on whatever
 * object is on top of the Digester stack at that moment.
 */
package com.privera.easyetl.digester.markup;

import org.apache.commons.digester3.Rule;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * 把标签的文本段交给栈顶对象的指定方法
 */
public class SetMarkupSegmentRule extends Rule implements MarkupSegmentHandler {

    private final String methodName;

    public SetMarkupSegmentRule(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void segment(Markup markup) throws Exception {
        MethodUtils.invokeMethod(getDigester().peek(), methodName, markup);
    }
}
