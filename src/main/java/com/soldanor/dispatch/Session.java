package com.soldanor.dispatch;

/**
 * The session on whose behalf items are started and stopped.
 */
interface Session {

    /** Makes the session ready before an item is started. */
    void prepare();

    boolean isActive();

    boolean isReleased();

    void release();
}
