package com.soldanor.core.buffer;

/**
 * A piece of text to be written into a {@link ChunkBuffer}.
 */
public class ByteText {

    private final String text;

    public ByteText(String text) {
        this.text = text;
    }

    public ByteText(int value) {
        this(Integer.toString(value));
    }

    public int length() {
        return text.length();
    }

    @Override
    public String toString() {
        return text;
    }
}
