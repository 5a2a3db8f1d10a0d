package com.soldanor.interfaces.metadata;

/**
 * Signals that the metadata adapter refused a client's request.
 */
public class CreditsException extends Exception {
}
