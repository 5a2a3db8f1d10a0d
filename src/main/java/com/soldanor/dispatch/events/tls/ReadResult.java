package com.soldanor.dispatch.events.tls;

import com.soldanor.dispatch.events.ReadBuffer;

/**
 * The outcome of a read: the buffer holding the bytes read and, if the
 * channel was read, the outcome of that read (null when buffered bytes were taken).
 */
public class ReadResult {

    public final ReadBuffer buffer;

    public final IoResult io;

    ReadResult(ReadBuffer buffer, IoResult io) {
        this.buffer = buffer;
        this.io = io;
    }
}
