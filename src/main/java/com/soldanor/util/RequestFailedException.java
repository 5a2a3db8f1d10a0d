package com.soldanor.util;

import com.soldanor.request.RequestException;

/**
 * Signals a request the server could not carry out.
 */
public class RequestFailedException extends RequestException {

    /** @param retry whether the client may send the request again */
    public RequestFailedException(String message, boolean retry) {
        super(message);
    }
}
