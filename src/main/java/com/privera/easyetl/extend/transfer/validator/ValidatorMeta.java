/*
 * One validation rule; stopIfFailed is false unless it is configured.
 */
package com.privera.easyetl.extend.transfer.validator;

import lombok.Data;

/**
 * 校验规则: 每行计算的布尔表达式, 失败时的信息表达式
 */
@Data
public class ValidatorMeta {

    private String expression;

    private String message;

    private Boolean stopIfFailed = false;
}
