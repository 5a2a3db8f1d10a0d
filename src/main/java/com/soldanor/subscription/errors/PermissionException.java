package com.soldanor.subscription.errors;

/**
 * Signals a subscription the client is not allowed to make.
 */
public class PermissionException extends RequestException {

    public PermissionException(String message, int code) {
        super(message, code);
    }
}
