package com.soldanor.binding;

/**
 * Signals a stream that could not be bound to its session: the code sent to
 * the client, whether another bind of the session conflicts, and whether the
 * session is tainted by the failure.
 */
public class BindException extends Exception {

    private final int code;
    private final String sessionId;

    public BindException(String message) {
        this(0, message, null);
    }

    public BindException(int code, String message, String sessionId) {
        super(message);
        this.code = code;
        this.sessionId = sessionId;
    }

    /** A code is set when the bind conflicts with another one of the session. */
    public boolean isConflict() {
        return code != 0;
    }

    public String getLogMessage() {
        return sessionId == null ? getMessage() : getMessage() + " " + sessionId;
    }

    /** No failure taints the session here. */
    public boolean isTainted() {
        return false;
    }

    public int getTaint() {
        return code;
    }
}
