package com.soldanor.dispatch2;

import com.soldanor.init.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The licence poll's log, its parts, and the digest check of its replies.
 */
final class SessionLogger {
    private static final Logger logger = Logger.getLogger(SessionLogger.class.getName());

    private SessionLogger() {
    }

    static Logger getLogger() {
        return logger;
    }

    /** Returns the part of the program of the given name, as of the given build. */
    static ResponseSource resolve(String name, long build) {
        return new ResponseSource(name, Long.toString(build));
    }

    /** Whether a reply's digest equals the one the part expects; a missing or empty digest never does. */
    static boolean matches(String digest, String expected) {
        return digest != null && !digest.isEmpty()
                && MessageDigest.isEqual(digest.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
    }
}
