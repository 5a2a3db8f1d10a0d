package com.soldanor.subscription.errors;

/**
 * Signals a session request refused as malformed; it names the request.
 */
public class CommandRejectedException extends RejectionException {

    /** The id of the request refused, or null when it has none. */
    private final String requestId;

    public CommandRejectedException(String requestId, String message) {
        super(message, null);
        this.requestId = requestId;
    }

    public CommandRejectedException(String requestId, MalformedRequestException cause) {
        super(cause.getMessage(), cause);
        this.requestId = requestId;
    }
}
