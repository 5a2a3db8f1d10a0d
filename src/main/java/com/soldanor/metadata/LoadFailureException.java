package com.soldanor.metadata;

public class LoadFailureException extends Exception {

    public LoadFailureException(String message) {
        super(message);
    }
}
