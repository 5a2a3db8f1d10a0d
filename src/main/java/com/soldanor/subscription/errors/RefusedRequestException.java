package com.soldanor.subscription.errors;

/**
 * Signals a request the server does not take now, with the code for the client.
 */
public class RefusedRequestException extends CodedRequestException {

    public RefusedRequestException(String message, int code) {
        super(message, code);
    }
}
