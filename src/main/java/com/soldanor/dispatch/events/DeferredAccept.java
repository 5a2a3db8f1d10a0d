package com.soldanor.dispatch.events;

import com.soldanor.core.logging.ConnectionLogger;
import com.soldanor.core.registry.ConnectionRegistry;
import com.soldanor.dispatch.proxy.HandlingException;

import java.nio.channels.SocketChannel;

/**
 * Handles an accepted connection away from the accepting thread, as the
 * current connection of the thread that runs it.
 */
class DeferredAccept implements Runnable {

    private final ServerAcceptor acceptor;

    private final SocketChannel registered;

    private final String name;

    private final SocketChannel channel;

    private final ConnectionLogger logger;

    DeferredAccept(ServerAcceptor acceptor, SocketChannel registered, String name, SocketChannel channel,
            ConnectionLogger logger) {
        this.acceptor = acceptor;
        this.registered = registered;
        this.name = name;
        this.channel = channel;
        this.logger = logger;
    }

    @Override
    public void run() {
        ConnectionRegistry.setCurrent(registered);
        try {
            ServerAcceptor.handleConnectionFor(acceptor, channel, logger);
        } catch (HandlingException e) {
            logger.warn(name + e.getMessage(), e);
        }
    }
}
