package com.soldanor.remote.metadata;

/**
 * Signals that a listener is not in a state that allows the operation.
 */
public class ListenerStateException extends Exception {
}
