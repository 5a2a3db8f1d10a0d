package com.soldanor.control;

/**
 * The kind of request a session's stream serves.
 */
public enum RequestType {
    CREATE, POLL, LENGTH
}
