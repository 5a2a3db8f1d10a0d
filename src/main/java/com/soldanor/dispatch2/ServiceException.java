package com.soldanor.dispatch2;

/**
 * Signals that a service could not be obtained or built.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
