package com.soldanor.core.logging;

import com.soldanor.dispatch.events.EndpointConfig;
import com.soldanor.init.Logger;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Creates the logs of the connections of a category.
 */
public class ConnectionLoggerFactory extends Logger {

    private final String name;

    ConnectionLoggerFactory(String name) {
        super(name);
        this.name = name;
    }

    /**
     * Returns the log of a connection, naming the endpoint and the peer: the
     * remote address a tunnel reported, or else the socket's own.
     */
    public ConnectionLogger create(Socket socket, InetSocketAddress remote, EndpointConfig config) {
        Object peer = remote != null ? remote : socket.getRemoteSocketAddress();
        return new ConnectionLogger(name, config.name + " " + peer);
    }
}
