package com.soldanor.request.client;

/**
 * Signals a request that comes from a client the session does not belong to.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }
}
