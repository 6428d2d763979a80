/*
 * Singleton helper with a null-safe equality test that compares numbers by value across types, and
 * other objects only when both have the same class.
 */
package com.privera.easyetl.function;

import java.math.BigDecimal;

public class ObjectFunction {


    private static final ObjectFunction INSTANCE = new ObjectFunction();

    private ObjectFunction() {

    }

    /**
     * 获取实例
     *
     * @return
     */
    public static ObjectFunction getInstance() {
        return INSTANCE;
    }


    /**
     * 等于比较
     *
     * @param leftValue
     * @param rightValue
     * @return
     */
    public boolean equals(Object leftValue, Object rightValue) {
        if (leftValue == null && rightValue == null) {
            return true;
        }
        if (leftValue != null && rightValue != null) {
            // Numbers of any types are compared through BigDecimal built from their string forms,
            // so Integer 1 and Double 1.0 ("1" and "1.0") are equal and scale is ignored.
            if (leftValue instanceof Number && rightValue instanceof Number) {
                BigDecimal leftBigDecimalValue = new BigDecimal(leftValue.toString());
                BigDecimal rightBigDecimalValue = new BigDecimal(rightValue.toString());
                return leftBigDecimalValue.compareTo(rightBigDecimalValue) == 0;
            } else if (leftValue.getClass().equals(rightValue.getClass())) {
                // For the same class, Comparable types use compareTo, so equality follows their
                // ordering rather than equals.
                if (leftValue instanceof Comparable) {
                    Comparable leftComparableValue = (Comparable) leftValue;
                    return leftComparableValue.compareTo(rightValue) == 0;
                } else {
                    return leftValue.equals(rightValue);
                }
            } else {
                return false;
            }
        }
        return false;
    }

}
