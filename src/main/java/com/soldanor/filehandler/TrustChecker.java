package com.soldanor.filehandler;

import com.soldanor.dispatch.events.Options;

/**
 * Tells whether a connection is trusted with static content.
 */
public class TrustChecker {

    /** No connection options describe trust yet: none is trusted. */
    public static boolean isTrusted(Options opts) {
        return false;
    }
}
