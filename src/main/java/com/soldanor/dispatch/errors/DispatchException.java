package com.soldanor.dispatch.errors;

import com.soldanor.common.SessionFailure;

/**
 * Signals a control request that could not be dispatched to the session.
 */
public class DispatchException extends SessionFailure {

    public DispatchException(String message) {
        super(message);
    }
}
