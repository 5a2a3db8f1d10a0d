package com.soldanor.request;

/**
 * A response that cannot be written.
 */
public class ResponseException extends Exception {
}
