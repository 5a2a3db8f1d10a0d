package com.soldanor.subscription.errors;

/**
 * Signals a subscription the metadata refuse.
 */
public class SubscriptionException extends RequestException {

    public SubscriptionException(String message, int code) {
        super(message, code);
    }
}
