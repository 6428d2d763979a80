/*
 * Expression-based meta for a variable definition, whose create method builds a Variable bound to
 * this meta.
 */
package com.privera.easyetl.extend.variable;

import com.privera.easyetl.core.ExpressionMeta;
import com.privera.easyetl.core.Meta;
import lombok.Data;

/**
 * 定义参数定义
 */
@Data
public class VariableMeta extends ExpressionMeta implements Meta {


    @Override
    public Variable create() {
        return new Variable(this);
    }

}
