/*
 * Stream failure built on ServerException, with message-only and message-plus-cause constructors;
 * getDetails returns null here unless a subclass overrides it.
 */
package com.soldanor.session.impl;

import com.soldanor.init.ServerException;

public class StreamException extends ServerException {

    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getDetails() {
        return null;
    }
}
