package com.soldanor.dispatch.events;

import java.nio.ByteBuffer;

/**
 * A growable byte buffer owned by a transport. It is kept in read mode (the
 * bytes between position and limit are the content) and tracks whether it
 * is in use by a reader or writer and whether it has been released.
 */
public class ReadBuffer {

    private ByteBuffer buffer;

    private boolean inUse = false;

    private boolean released = false;

    private boolean releaseRequested = false;

    private ReadBuffer(int size) {
        this.buffer = ByteBuffer.allocate(size);
        this.buffer.flip();
    }

    /** Returns a new empty buffer of the given capacity; kind tells the use (0 input, 1 output) and does not change the buffer. */
    public static ReadBuffer allocate(int size, int kind) {
        return new ReadBuffer(size);
    }

    public ByteBuffer byteBuffer() {
        return buffer;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public boolean isReleased() {
        return released;
    }

    /** Asks for a release that the current user will carry out. */
    public void requestRelease() {
        releaseRequested = true;
    }

    /** Makes the buffer ready for access, carrying out a requested release once it is idle and empty. */
    public void prepare() {
        if (releaseRequested && !inUse && !buffer.hasRemaining()) {
            reset();
            release();
        }
    }

    /** Empties the buffer. */
    public void reset() {
        buffer.clear();
        buffer.flip();
    }

    public void release() {
        released = true;
        releaseRequested = false;
        inUse = false;
    }

    /** Grows the buffer in read mode to at least the given capacity, keeping its content; revives a released buffer empty. */
    public void ensureCapacity(int size, int kind) {
        releaseRequested = false;
        if (released) {
            released = false;
            reset();
        }
        if (buffer.capacity() < size) {
            ByteBuffer bigger = ByteBuffer.allocate(size);
            bigger.put(buffer);
            bigger.flip();
            buffer = bigger;
        }
    }

    /** Grows the buffer in write mode (content before the position) to at least the given capacity. */
    public void expand(int size, int kind) {
        if (buffer.capacity() < size) {
            ByteBuffer bigger = ByteBuffer.allocate(size);
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }
}
