package com.soldanor.interfaces.data;

public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }
}
