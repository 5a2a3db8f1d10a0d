package com.soldanor.dispatch.events;

/**
 * Why a transport was closed: the I/O failure that closed it, if known.
 */
public class CloseReason {

    public static final CloseReason UNKNOWN = new CloseReason(null);

    final Throwable cause;

    CloseReason(Throwable cause) {
        this.cause = cause;
    }

    /** Returns a new reason of the same kind, recorded for one close. */
    public CloseReason create() {
        return new CloseReason(cause);
    }
}
