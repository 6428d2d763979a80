/*
 * Configuration for a method-executing transfer: the method expressions in the order added, plus a
 * run mode. create builds a MethodExecutor bound to this meta.
 */
package com.privera.easyetl.extend.transfer.java;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.extend.transfer.java.enums.MethodExecuteType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 方法执行元数据, type 为 once 或 byRow
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class MethodExecuteMeta extends TransferBaseMeta implements TransferMeta {

    private String type = MethodExecuteType.once.name();

    private List<MethodMeta> methods = new ArrayList<>();

    public void add(MethodMeta method) {
        methods.add(method);
    }

    public MethodExecuteType methodExecuteType() {
        // Only the exact text byRow selects byRow; any other value, including null or a
        // misspelling, falls back to once.
        return MethodExecuteType.byRow.name().equals(type) ? MethodExecuteType.byRow : MethodExecuteType.once;
    }

    @Override
    public MethodExecutor create() {
        MethodExecutor executor = new MethodExecutor();
        executor.setMeta(this);
        return executor;
    }
}
