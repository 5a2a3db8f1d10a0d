package com.soldanor.internal.errors;

/**
 * Signals a request that failed while it was being carried out.
 */
public class ProcessingException extends Exception {
}
