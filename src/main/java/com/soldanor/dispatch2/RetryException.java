package com.soldanor.dispatch2;

import com.soldanor.internal.SessionException;

/**
 * A licence poll failed in a way the caller may try again later.
 */
public class RetryException extends SessionException {

    public RetryException(String message) {
        super(message);
    }
}
