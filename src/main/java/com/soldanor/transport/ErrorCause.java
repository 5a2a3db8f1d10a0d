package com.soldanor.transport;

/**
 * The cause a session is failed or notified with: one of the kinds below, with
 * the code and message of the case, if any.
 */
public class ErrorCause {

    public static final ErrorCause GENERIC = new ErrorCause(0);
    public static final ErrorCause STREAM = new ErrorCause(1);
    public static final ErrorCause POLL = new ErrorCause(2);
    public static final ErrorCause BIND = new ErrorCause(3);
    public static final ErrorCause LIMIT = new ErrorCause(4);

    /** The kind this cause is of. */
    public final ErrorCause cause;
    private final int code;
    public final String message;

    private ErrorCause(int code) {
        this.cause = this;
        this.code = code;
        this.message = null;
    }

    private ErrorCause(ErrorCause cause, int code, String message) {
        this.cause = cause;
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public ErrorCause withDetails(int code, String message) {
        return new ErrorCause(cause, code, message);
    }
}
