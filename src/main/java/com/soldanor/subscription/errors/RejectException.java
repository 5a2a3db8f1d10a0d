package com.soldanor.subscription.errors;

import com.soldanor.subscription.ErrorCode;

/**
 * Signals a bind or session request refused with a coded error.
 */
public class RejectException extends Exception {

    private final ErrorCode code;

    public RejectException(String message, ErrorCode code) {
        super(message);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
