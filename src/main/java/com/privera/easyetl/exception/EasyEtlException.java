/*
 * Base unchecked exception for the library; its four constructors hand message and cause to
 * RuntimeException, so callers need not declare it.
 */
package com.privera.easyetl.exception;

/**
 * base runtime exception
 */
public class EasyEtlException extends RuntimeException {

    public EasyEtlException() {
    }

    public EasyEtlException(String message) {
        super(message);
    }

    public EasyEtlException(String message, Throwable cause) {
        super(message, cause);
    }

    public EasyEtlException(Throwable cause) {
        super(cause);
    }
}
