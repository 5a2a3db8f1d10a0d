package com.soldanor.buffer;

/**
 * Identifies what a {@link FlushHandler} is asked to flush.
 */
interface FlushRequest {
}
