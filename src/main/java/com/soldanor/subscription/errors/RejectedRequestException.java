package com.soldanor.subscription.errors;

/**
 * Signals a request refused by the server.
 */
public class RejectedRequestException extends RequestException {

    public RejectedRequestException(String message) {
        super(message);
    }
}
