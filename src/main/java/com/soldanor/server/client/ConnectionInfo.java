package com.soldanor.server.client;

/**
 * The client connection a session was opened on.
 */
public interface ConnectionInfo {

    String getUser();

    boolean isTerminated();
}
