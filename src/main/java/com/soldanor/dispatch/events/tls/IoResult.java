package com.soldanor.dispatch.events.tls;

/**
 * The outcome of one I/O operation on a transport.
 */
public class IoResult {

    public final boolean complete;

    private final boolean consumed;

    private final boolean produced;

    public final boolean closed;

    IoResult(boolean complete, boolean consumed, boolean produced, boolean closed) {
        this.complete = complete;
        this.consumed = consumed;
        this.produced = produced;
        this.closed = closed;
    }

    public boolean bytesConsumed() {
        return consumed;
    }

    public boolean bytesProduced() {
        return produced;
    }
}
