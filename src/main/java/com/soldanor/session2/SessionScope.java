package com.soldanor.session2;

/**
 * The session the running thread works for.
 */
class SessionScope {

    private static final ThreadLocal<String> current = new ThreadLocal<>();

    static void enter(String sessionId) {
        current.set(sessionId);
    }

    static void exit(String sessionId) {
        current.remove();
    }
}
