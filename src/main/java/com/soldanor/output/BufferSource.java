package com.soldanor.output;

import com.soldanor.core.buffer.ChunkBuffer;

/**
 * Something holding text already written for a client.
 */
public interface BufferSource {

    ChunkBuffer getBuffer();
}
