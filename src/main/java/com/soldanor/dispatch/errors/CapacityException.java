package com.soldanor.dispatch.errors;

import com.soldanor.session.limits.LimitException;

/**
 * Signals that the server holds no room for one more session.
 */
public class CapacityException extends LimitException {

    public CapacityException(String message) {
        super(message);
    }
}
