package com.soldanor.jmx;

/**
 * Receives the acquire and release notifications of a server.
 */
interface ServerStateHandler {

    void acquire();

    void release();
}
