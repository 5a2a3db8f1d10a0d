package com.soldanor.request;

/**
 * Tells the caller that the client is to reconnect.
 */
public class ReconnectSignal extends Exception {

    private final boolean immediate;

    public ReconnectSignal(boolean immediate) {
        this.immediate = immediate;
    }
}
