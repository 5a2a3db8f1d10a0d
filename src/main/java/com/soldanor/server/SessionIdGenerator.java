package com.soldanor.server;

import com.soldanor.logging.context.LogContext;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the session ids: the seed plus a running number, in hexadecimal.
 */
public class SessionIdGenerator {

    private final long seed;

    private final AtomicLong issued = new AtomicLong();

    /** The cache size is taken for the configuration's sake; ids are not cached. */
    public SessionIdGenerator(long seed, int cacheSize) {
        this.seed = seed;
    }

    public String generate() {
        return Long.toHexString(seed + issued.incrementAndGet());
    }

    /** Whether the id is one this generator has issued. */
    public boolean isValid(String sessionId, LogContext context) {
        try {
            long n = Long.parseUnsignedLong(sessionId, 16) - seed;
            return n > 0 && n <= issued.get();
        }
        catch (NumberFormatException e) {
            return false;
        }
    }
}
