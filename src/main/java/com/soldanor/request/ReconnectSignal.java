package com.soldanor.request;

/**
 * Tells the caller that the client is to reconnect.
 */
public class ReconnectSignal extends Exception {

    /** @param immediate whether the client reconnects at once */
    public ReconnectSignal(boolean immediate) {
    }
}
