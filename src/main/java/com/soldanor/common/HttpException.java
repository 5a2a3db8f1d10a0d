package com.soldanor.common;

/**
 * A page the server cannot serve.
 */
public class HttpException extends Exception {

    /** Whether the connection should be closed. */
    public final boolean close;

    public HttpException(String message, boolean close) {
        super(message);
        this.close = close;
    }
}
