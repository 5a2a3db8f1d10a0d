package com.soldanor.remote.metadata;

/**
 * Signals that the operation failed and may be retried.
 */
public class RetryException extends Exception {
}
