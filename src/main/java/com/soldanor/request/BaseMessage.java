package com.soldanor.request;

import java.io.ByteArrayOutputStream;

/**
 * A message whose body is written into an in-memory stream. A released message is sealed until it
 * is reset.
 */
public abstract class BaseMessage {

    private ByteArrayOutputStream body;

    private boolean sealed = false;

    public abstract boolean isOpen();

    public abstract boolean isChunked();

    public abstract boolean hasTrailer();

    public abstract void clear();

    public abstract long getTimestamp();

    public abstract byte[] encodeWithHeader();

    /**
     * Discards the body written so far; the message can be written again.
     */
    public void reset() {
        if (body != null) {
            body.reset();
        }
        sealed = false;
    }

    /**
     * Drops the body; the message is sealed until the next reset.
     */
    public void release() {
        body = null;
        sealed = true;
    }

    public boolean isSealed() {
        return sealed;
    }

    /**
     * Makes sure a body stream exists, created with room for at least the given number of bytes.
     */
    public void ensureCapacity(int capacity) {
        if (body == null) {
            body = new ByteArrayOutputStream(capacity);
        }
    }

    public ByteArrayOutputStream getOutputStream() {
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        return body;
    }
}
