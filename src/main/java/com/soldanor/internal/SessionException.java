package com.soldanor.internal;

import com.soldanor.server.session.CloseReason;
import com.soldanor.transport.ErrorCause;

/**
 * Checked failure of a session operation (attach, open, flush, sendPing, or a
 * licence poll's connect).
 */
public class SessionException extends Exception {

    private boolean fatal;

    private int code;

    public SessionException() {
    }

    public SessionException(String message) {
        super(message);
    }

    /** A failure of a session request; fatal when the session cannot go on. */
    public SessionException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }

    /** A session that cannot be had: the reason, and the id asked for. */
    public SessionException(CloseReason reason, String message, String sessionId) {
        super(message + sessionId);
    }

    public SessionException(CloseReason reason, String message, String sessionId, String details) {
        super(message + sessionId + " " + details);
    }

    /** A failure of the cause of the given code ({@link ErrorCause#code()}). */
    public SessionException(String message, int code) {
        super(message);
        this.code = code;
    }

    public ErrorCause getErrorCause() {
        return ErrorCause.GENERIC.withDetails(code, getMessage());
    }
}
