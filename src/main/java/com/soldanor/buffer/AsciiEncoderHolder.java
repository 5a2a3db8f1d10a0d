package com.soldanor.buffer;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A CharsetEncoder keeps state between calls and is not thread-safe, so each thread needs its own.
 */
final class AsciiEncoderHolder extends ThreadLocal<CharsetEncoder> {

    /**
     * Gives each thread its own US-ASCII encoder.
     */
    @Override
    protected CharsetEncoder initialValue() {
        return StandardCharsets.US_ASCII.newEncoder();
    }
    
}
