package com.soldanor.session.limits;

import com.soldanor.internal.SessionException;

/**
 * Signals a session refused because a limit is reached.
 */
public class LimitException extends SessionException {

    public LimitException(String message) {
        super(message);
    }
}
