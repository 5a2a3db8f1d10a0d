package com.soldanor.transport.text;

import com.soldanor.core.buffer.ByteText;

/**
 * Delimiters of the text protocol.
 */
final class Delimiters {

    static final ByteText LINE_END = new ByteText("\r\n");

    private Delimiters() {
    }
}
