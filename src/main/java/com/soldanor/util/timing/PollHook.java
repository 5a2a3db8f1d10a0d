package com.soldanor.util.timing;

/**
 * Told, at each poll of a loop, how long the loop has been busy since the
 * previous one.
 */
public interface PollHook {

    /**
     * @param elapsed milliseconds since the previous poll
     * @param now     the current time in milliseconds
     * @param source  the polling loop
     */
    void onPoll(long elapsed, long now, Object source);
}
