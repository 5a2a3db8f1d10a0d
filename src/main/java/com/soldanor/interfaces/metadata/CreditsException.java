package com.soldanor.interfaces.metadata;

/**
 * Signals that the metadata adapter refused a client's request.
 */
public class CreditsException extends Exception {

    private final int clientErrorCode;
    private final String clientErrorMsg;

    /** @param clientErrorCode the code and clientErrorMsg the message to send the client */
    public CreditsException(String message, int clientErrorCode, String clientErrorMsg) {
        super(message);
        this.clientErrorCode = clientErrorCode;
        this.clientErrorMsg = clientErrorMsg;
    }

    public int getClientErrorCode() {
        return clientErrorCode;
    }

    public String getClientErrorMsg() {
        return clientErrorMsg;
    }
}
