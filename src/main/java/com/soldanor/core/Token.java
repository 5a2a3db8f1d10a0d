package com.soldanor.core;

/**
 * A token stamped with the time it was issued.
 */
public class Token {

    public final long timestamp;

    public Token(long timestamp) {
        this.timestamp = timestamp;
    }
}
