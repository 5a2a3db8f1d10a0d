package com.soldanor.interfaces.data;

public class FailureException extends Exception {

    public FailureException(String message) {
        super(message);
    }
}
