package com.soldanor.dispatch.events.tls;

import com.soldanor.dispatch.events.ReadBuffer;

/**
 * Creates the results of transport operations.
 */
public final class Results {

    private Results() {
    }

    public static IoResult ioResult(boolean complete, boolean consumed, boolean produced, boolean closed) {
        return new IoResult(complete, consumed, produced, closed);
    }

    public static WriteResult writeResult(boolean complete, boolean consumed, boolean produced, boolean closed) {
        return new WriteResult(complete, consumed, produced, closed);
    }

    public static ReadResult readResult(ReadBuffer buffer, IoResult io) {
        return new ReadResult(buffer, io);
    }

    public static TransferResult transferResult(boolean closed, boolean created, IoResult io) {
        return new TransferResult(closed, created, io);
    }
}
