/*
 * Describes one expression step of MethodExecutor; its name and expression are inherited from
 * ExpressionMeta.
 */
package com.privera.easyetl.extend.transfer.java;

import com.privera.easyetl.core.ExpressionMeta;
import lombok.Data;

@Data
public class MethodMeta extends ExpressionMeta {
}
