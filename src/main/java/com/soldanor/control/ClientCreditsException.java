package com.soldanor.control;

import com.soldanor.internal.SessionException;

/**
 * Signals a client whose credits the metadata adapter refused, with the code
 * to send the client.
 */
public class ClientCreditsException extends SessionException {

    public ClientCreditsException(String clientId, String message, int clientErrorCode, String clientErrorMsg) {
        super(message + " " + clientId, clientErrorCode);
    }
}
