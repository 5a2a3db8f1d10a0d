package com.soldanor.dispatch.events.tls;

/**
 * The outcome of moving bytes read from a channel into the transport's buffer.
 */
public class TransferResult {

    public final boolean closed;

    public final boolean created;

    public final IoResult io;

    TransferResult(boolean closed, boolean created, IoResult io) {
        this.closed = closed;
        this.created = created;
        this.io = io;
    }
}
