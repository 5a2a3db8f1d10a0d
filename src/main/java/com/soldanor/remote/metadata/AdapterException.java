package com.soldanor.remote.metadata;

/**
 * Signals a failure of an adapter while a request is carried out.
 */
public class AdapterException extends Exception {
}
