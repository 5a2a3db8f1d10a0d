/*
 * Gives each thread its own GrowableChunk, created lazily on first use.
 */
package com.soldanor.buffer2;

/**
 * Per-thread {@link GrowableChunk} instance.
 */
final class ThreadBufferHolder extends ThreadLocal<GrowableChunk> {
    
    @Override
    protected GrowableChunk initialValue() {
        // Sized with ChunkedByteBuffer.CHUNK_LIMIT.
        return new GrowableChunk(ChunkedByteBuffer.CHUNK_LIMIT);
    }
}
