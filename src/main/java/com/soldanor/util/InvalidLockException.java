package com.soldanor.util;

/**
 * Signals a session lock whose text names no session.
 */
public class InvalidLockException extends Exception {

    public InvalidLockException(String message) {
        super(message);
    }
}
