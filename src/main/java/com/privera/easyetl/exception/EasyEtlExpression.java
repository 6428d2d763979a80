package com.privera.easyetl.exception;

/**
 * base runtime exception
 */
public class EasyEtlExpression extends RuntimeException {

    /**
     * Leaves message and cause null, for subclasses that carry their own payload instead of a
     * message.
     */
    public EasyEtlExpression() {
    }

    public EasyEtlExpression(String message) {
        super(message);
    }

    public EasyEtlExpression(String message, Throwable cause) {
        super(message, cause);
    }

    public EasyEtlExpression(Throwable cause) {
        super(cause);
    }
}
