package com.soldanor.internal.events;

import java.io.IOException;

/**
 * Listener interface for channel events.
 */
public interface ChannelListener {

    void onStatus(int statusCode, boolean connected);

    void onCode(int code);

    void onStart();

    boolean shouldStop();

    void onStop();

    /**
     * Calls {@link #onStart()}, then {@link #onStop()} if {@link #shouldStop()}
     * returns true.
     */
    default void finish() {
        // onStart always runs first, and shouldStop is consulted only afterwards, so the outcome
        // of onStart can affect it.
        onStart();

        // When shouldStop returns false, onStop is skipped entirely.
        if (shouldStop()) {
            onStop();
        }
    }

    void onIoError(IOException error);

    void onError(Throwable error);
}
