package com.soldanor.subscription.errors;

/**
 * Signals a request that is not well formed.
 */
public class MalformedRequestException extends RequestException {

    public MalformedRequestException(String message) {
        super(message);
    }
}
