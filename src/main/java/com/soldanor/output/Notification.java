package com.soldanor.output;

import com.soldanor.core.buffer.ChunkBuffer;

/**
 * A message line to be sent to a client.
 */
public class Notification {

    private final ChunkBuffer buffer;

    public Notification(ChunkBuffer buffer) {
        this.buffer = buffer;
    }

    public ChunkBuffer getBuffer() {
        return buffer;
    }
}
