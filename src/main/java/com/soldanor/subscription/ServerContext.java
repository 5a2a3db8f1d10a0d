package com.soldanor.subscription;

/**
 * The server a session manager serves.
 */
public class ServerContext {
}
