package com.soldanor.internal;

import com.soldanor.internal.buffer.DataBuffer;

/**
 * Signals a session request that failed; the session goes on. It carries the data to send in its
 * place, the reason and the request it failed on.
 */
public class RequestException extends Exception {

    private final DataBuffer data;

    private final String request;

    /** For the failures that carry no data of their own. */
    protected RequestException() {
        this(null, null, null);
    }

    public RequestException(DataBuffer data, String reason, String request) {
        super(reason);
        this.data = data;
        this.request = request;
    }

    public String getReason() {
        return getMessage() != null ? getMessage() : getClass().getSimpleName();
    }

    /** @return false: the failure of one request does not end the session */
    public boolean isFatal() {
        return false;
    }
}
