package com.soldanor.session.client.http;

/**
 * A chunked body that does not follow the chunked format; it is answered with 400 and the connection
 * is closed.
 */
public class ChunkFormatException extends Exception {

    public ChunkFormatException(String url, String message) {
        super(url + ": " + message);
    }

    public ChunkFormatException(String url, boolean close, String message) {
        this(url, message);
    }
}
