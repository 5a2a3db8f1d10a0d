package com.soldanor.session2;

/**
 * The time by which a request must be carried out.
 */
public class Deadline {

    private final long time;

    /** @param time in milliseconds since the epoch */
    public Deadline(long time) {
        this.time = time;
    }

    public boolean hasPassed() {
        return System.currentTimeMillis() > time;
    }
}
