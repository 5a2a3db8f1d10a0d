/*
 * Appends every write into one ChunkBuffer, which subclasses store through getBuffer and setBuffer
 * and which is created on the first write. Each write method calls ensureBuffer, appends, then
 * adds the length to the byte counters that getTotalBytes and getCommitted report through Sizes.
 * Pausing, resuming and draining act on the connection's reader. reset releases the buffer so that
 * the next write allocates a fresh one.
 */
package com.soldanor.session.impl;

import com.soldanor.core.Sizes;
import com.soldanor.core.buffer.ByteText;
import com.soldanor.core.buffer.ChunkBuffer;
import com.soldanor.dispatch.events.BlockCallback;
import com.soldanor.dispatch.events.CloseSignal;
import com.soldanor.dispatch.events.Session;

public abstract class BufferedStream extends BaseStream {

    /** Buffer size to be allocated on demand */
    protected final int capacity;

    private long sentBytes;

    /**
     * Grows only for writes passed committed=true; all three write methods here pass true, so it
     * moves in step with sentBytes.
     */
    private long committedBytes;

    /**
     * True when assertions are disabled for this class, which turns off the consistency check in
     * getTotalBytes.
     */
    static final boolean ASSERTIONS_OFF = !BufferedStream.class.desiredAssertionStatus();

    public abstract boolean isEmpty();

    public BufferedStream(Session connection, boolean reliable, long chunkSize) {
        super(connection, reliable);

        this.capacity = Sizes.toBufferSize(chunkSize);

        this.sentBytes = 0;
        this.committedBytes = 0;
    }

    protected final void accountBytes(int length, boolean committed) {
        sentBytes += length;

        if (committed) {
            committedBytes += length;
        }
    }

    protected abstract ChunkBuffer getBuffer();

    protected abstract void setBuffer(ChunkBuffer b);

    protected void ensureBuffer() {
        if (getBuffer() == null) {
            setBuffer(new ChunkBuffer(capacity, true));
        }
    }

    @Override
    public final void writeValue(ByteText s) {
        ensureBuffer();
        getBuffer().append(s);

        accountBytes(s.length(), true);
    }

    @Override
    public final void writeBuffer(ChunkBuffer b) {
        ensureBuffer();
        getBuffer().appendBuffer(b);

        accountBytes(b.length(), true);
    }

    @Override
    public final void writeString(String s) {
        ensureBuffer();
        getBuffer().appendString(s);

        accountBytes(s.length(), true);
    }

    @Override
    public final long getTotalBytes() {
        // With assertions enabled, an empty buffer while hasPending() reports data is an
        // inconsistent state and throws.
        if (isEmpty() && !ASSERTIONS_OFF && hasPending()) {
            throw new AssertionError();
        }
        return Sizes.totalSize(sentBytes);
    }

    @Override
    public abstract long getAvailable();

    @Override
    public final long getCommitted() {
        return Sizes.committedSize(committedBytes);
    }

    @Override
    public abstract boolean trySend(boolean priority, BlockCallback callback, CloseSignal closeSignal);

    @Override
    public abstract long reserveCapacity(long size);

    @Override
    public abstract long releaseCapacity(long size);

    /**
     * Always false, even after pauseReading, because pausing acts on the connection's reader and
     * not on this stream.
     */
    @Override
    public final boolean isPaused() {
        return false;
    }

    @Override
    public abstract boolean hasPending();

    @Override
    public void pauseReading() {
        connection.getReader().pause();
    }

    @Override
    public void resumeReading() {
        connection.getReader().resume();
    }

    @Override
    public void drain() {
        connection.getReader().drain();
    }

    @Override
    public void reset() {
        // The byte counters are left as they are, so totals keep growing across resets.
        if (getBuffer() != null) {
            getBuffer().release();
            setBuffer(null);
        }
    }

}
