package com.soldanor.internal;

/**
 * Signals that an operation was attempted on a closed session.
 */
public class SessionClosedException extends RequestException {
}
