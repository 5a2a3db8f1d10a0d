package com.soldanor.core.buffer;

/**
 * A growable buffer collecting the text written to a stream.
 */
public class ChunkBuffer {

    private final StringBuilder data;

    public ChunkBuffer(int capacity, boolean growable) {
        this.data = new StringBuilder(capacity);
    }

    public void append(ByteText s) {
        data.append(s);
    }

    public void appendBuffer(ChunkBuffer b) {
        data.append(b.data);
    }

    public void appendString(String s) {
        data.append(s);
    }

    public int length() {
        return data.length();
    }

    /** Drops the content and the storage of this buffer. */
    public void release() {
        data.setLength(0);
        data.trimToSize();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
