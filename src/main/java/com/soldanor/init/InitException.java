package com.soldanor.init;

/**
 * Signals a failure while starting the server.
 */
public class InitException extends Exception {

    public InitException(String message) {
        super(message);
    }

    public InitException(Throwable cause) {
        super(cause);
    }
}
