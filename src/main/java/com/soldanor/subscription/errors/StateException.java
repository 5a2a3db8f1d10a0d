package com.soldanor.subscription.errors;

import com.soldanor.request.RequestException;

/**
 * Signals a request that the state of its session cannot serve.
 */
public class StateException extends RequestException {

    public StateException(String message) {
        super(message);
    }
}
