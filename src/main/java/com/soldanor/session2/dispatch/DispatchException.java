package com.soldanor.session2.dispatch;

/**
 * Signals a request that cannot be dispatched to a session's tables.
 */
public class DispatchException extends Exception {
}
