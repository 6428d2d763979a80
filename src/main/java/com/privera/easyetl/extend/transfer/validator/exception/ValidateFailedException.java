/*
 * Transfer failure raised when validation fails, carrying the row set of error messages.
 */
package com.privera.easyetl.extend.transfer.validator.exception;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.exception.TransferException;

public class ValidateFailedException extends TransferException {

    public ValidateFailedException(RowSet info) {
        super(info);
    }

}
