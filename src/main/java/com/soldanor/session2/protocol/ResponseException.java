package com.soldanor.session2.protocol;

/**
 * Signals a failure in reading a response.
 */
public class ResponseException extends Exception {
}
