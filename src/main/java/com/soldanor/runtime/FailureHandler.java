package com.soldanor.runtime;

import com.soldanor.init.Logger;

/** Receives the failures that the server cannot recover from. */
public final class FailureHandler {

    private static final Logger log = Logger.get(FailureHandler.class.getName());

    public static void signal(String message) {
        log.error("Failure signalled: " + message);
    }
}
