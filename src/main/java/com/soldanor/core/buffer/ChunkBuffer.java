package com.soldanor.core.buffer;

import com.soldanor.buffer.Text;

import java.nio.charset.StandardCharsets;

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

    public void appendChar(AsciiChar c) {
        data.append(c.value);
    }

    public void appendText(Text t) {
        data.append(t.getText());
    }

    /** Appends the given bytes, one character each. */
    public void appendRaw(byte[] bytes) {
        data.append(new String(bytes, StandardCharsets.ISO_8859_1));
    }

    public boolean isEmpty() {
        return data.length() == 0;
    }

    /** Takes the buffer for writing; its storage grows on demand. */
    public void acquire() {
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
