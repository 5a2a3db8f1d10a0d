package com.soldanor.subscription.errors;

/**
 * Signals a session request refused as malformed; it names the request.
 */
public class CommandRejectedException extends RejectionException {

    private final String requestId;

    public CommandRejectedException(String requestId, String message) {
        super(message, null);
        this.requestId = requestId;
    }

    public CommandRejectedException(String requestId, MalformedRequestException cause) {
        super(cause.getMessage(), cause);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
