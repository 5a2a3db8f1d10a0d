package com.soldanor.dispatch.events;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

/**
 * Tells an I/O failure of a client's connection, which is common, from a
 * severe one.
 */
public class ErrorClassifier {

    /** A connection closed or reset by the client is not severe. */
    public static ErrorInfo classify(IOException e) {
        return new ErrorInfo(!(e instanceof EOFException || e instanceof SocketException));
    }
}
