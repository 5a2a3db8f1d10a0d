package com.soldanor.subscription;

import com.soldanor.session.limits.LimitException;

/**
 * The coded errors a bind or session request is refused with: the code sent to
 * the client ({@link ErrorCodes}) and its description.
 */
public final class ErrorCode implements ErrorType {

    public static final ErrorCode ACCOUNT_RECOVERED = new ErrorCode(ErrorCodes.NOT_ALLOWED, "");
    public static final ErrorCode ACCOUNT_CHANGED = new ErrorCode(ErrorCodes.NOT_ALLOWED, "");
    public static final ErrorCode BIND_REFUSED = new ErrorCode(ErrorCodes.NOT_ALLOWED, "");
    public static final ErrorCode POLLING_REFUSED = new ErrorCode(ErrorCodes.NOT_SUPPORTED, "");
    public static final ErrorCode SESSION_UNAVAILABLE = new ErrorCode(ErrorCodes.NOT_EXECUTED, "");
    public static final ErrorCode LIMIT_REACHED = new ErrorCode(ErrorCodes.LIMIT_REACHED, "");

    public final int code;
    public final String description;

    private ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public ErrorCode getId() {
        return this;
    }

    /** @return this code, described by the limit that was reached */
    public ErrorCode from(LimitException limit) {
        return new ErrorCode(code, limit.getMessage());
    }
}
