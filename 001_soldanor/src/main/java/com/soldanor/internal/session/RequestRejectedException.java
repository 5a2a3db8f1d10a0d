package com.soldanor.internal.session;

/**
 * Signals that a request was rejected.
 */
public class RequestRejectedException extends Exception {
}
