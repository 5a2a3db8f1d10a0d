package com.soldanor.jmx;

/**
 * A server whose state is tracked through a ServerCallback.
 */
class Server {
}
