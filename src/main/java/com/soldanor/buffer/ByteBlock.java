package com.soldanor.buffer;

import java.io.ByteArrayOutputStream;

/**
 * A growing block of bytes whose buffer can be read in place.
 */
public class ByteBlock extends ByteArrayOutputStream {

    public ByteBlock(int size) {
        super(size);
    }

    /** The buffer itself; its first {@link #size()} bytes are the data. */
    public byte[] getBuffer() {
        return buf;
    }
}
