package com.soldanor.core.buffer;

/**
 * A single ASCII character to be written into a {@link ChunkBuffer}.
 */
public class AsciiChar {

    final char value;

    public AsciiChar(char value) {
        this.value = value;
    }
}
