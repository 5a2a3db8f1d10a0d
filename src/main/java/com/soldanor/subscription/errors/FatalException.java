package com.soldanor.subscription.errors;

/**
 * Signals an unrecoverable failure of a request.
 */
public class FatalException extends Exception {
}
