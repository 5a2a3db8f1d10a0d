package com.soldanor.subscription.errors;

/**
 * Signals that a request timed out.
 */
public class RequestTimeoutException extends Exception {
}
