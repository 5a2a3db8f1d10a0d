package com.soldanor.binding.errors;

import com.soldanor.subscription.ErrorCodes;

/**
 * The codes of a refused bind.
 */
public enum BindError {
    STREAMING_FILTER(ErrorCodes.NOT_ALLOWED);

    private final int code;

    BindError(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
