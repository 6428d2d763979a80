/*
 * Transfer failure that can carry a RowSet in place of a message; TransferManager turns such a row
 * set into the module's whole result.
 */
package com.privera.easyetl.exception;

import com.privera.easyetl.core.RowSet;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TransferException extends EasyEtlException {

    protected RowSet exception;

    /**
     * Message and cause stay null here; the row set alone describes the failure.
     */
    public TransferException(RowSet exception) {
        this.exception = exception;
    }

    public TransferException(String message) {
        super(message);
    }

    public TransferException(Throwable cause) {
        super(cause);
    }

    public TransferException(String message, Exception cause) {
        super(message, cause);
    }

}
