package com.soldanor.output;

/**
 * The abort of a client stream by its peer.
 */
public class Abort extends Exception {

    public Abort(String message) {
        super(message);
    }
}
