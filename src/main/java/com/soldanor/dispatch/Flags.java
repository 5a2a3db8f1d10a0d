package com.soldanor.dispatch;

/**
 * Holds the flags of the current dispatching.
 */
final class Flags {

    private Flags() {
    }

    static String[] current() {
        return null;
    }
}
