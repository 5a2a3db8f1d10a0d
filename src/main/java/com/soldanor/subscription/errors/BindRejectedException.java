package com.soldanor.subscription.errors;

import com.soldanor.subscription.ErrorCode;

/**
 * Signals a bind refused with a coded error.
 */
public class BindRejectedException extends RejectException {

    public BindRejectedException(String message, ErrorCode code) {
        super(message, code);
    }
}
