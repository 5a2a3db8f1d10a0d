package com.soldanor.subscription.errors;

/**
 * Signals a field the subscription needs and does not have.
 */
public class FieldNotFoundException extends RequestException {

    public FieldNotFoundException(String message, int code) {
        super(message, code);
    }
}
