package com.soldanor.buffer;

/**
 * Carries out flush requests; FlushTask lets this happen on another thread.
 */
interface FlushHandler {

    void flush(FlushRequest request);

    static void flush(FlushHandler owner, FlushRequest request) {
        owner.flush(request);
    }
}
