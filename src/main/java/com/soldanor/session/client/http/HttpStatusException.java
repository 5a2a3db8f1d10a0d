package com.soldanor.session.client.http;

/**
 * A request that is answered with the given HTTP status.
 */
public class HttpStatusException extends Exception {

    public final int status;

    public final String reason;

    /** Whether the connection is closed after the answer. */
    public final boolean close;

    public HttpStatusException(String url, int status, String reason, String message) {
        this(url, status, reason, false, message);
    }

    public HttpStatusException(String url, int status, String reason, boolean close, String message) {
        super(url + ": " + message);
        this.status = status;
        this.reason = reason;
        this.close = close;
    }
}
