package com.soldanor.dispatch.events;

import com.soldanor.core.registry.ConnectionRegistry;
import com.soldanor.jmx.ServerSocketMBean;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

/**
 * Tells of an endpoint: its server socket bean, and its load.
 */
public class EventSender implements ServerSocketMBean {

    private final ServerAcceptor acceptor;

    EventSender(ServerAcceptor acceptor) {
        this.acceptor = acceptor;
    }

    /** The connections open on the server. */
    public int getLoad() {
        return ConnectionRegistry.count();
    }

    /** Closes the server socket and wakes the accepting thread. */
    public void shutdown() {
        try {
            ServerAcceptor.getServerChannel(acceptor).close();
        } catch (IOException e) {
            AcceptorBase.log.debugWithCause(acceptor.config.name, e);
        }
        ServerAcceptor.getSelector(acceptor).getSelector().wakeup();
    }

    @Override
    public String getServerName() {
        return acceptor.config.name;
    }

    @Override
    public Integer getLocalPort() {
        ServerSocketChannel channel = ServerAcceptor.getServerChannel(acceptor);
        return channel.socket().isBound() ? channel.socket().getLocalPort() : acceptor.config.port;
    }

    @Override
    public String getLocalInterface() {
        return acceptor.config.bindAddress;
    }

    @Override
    public Boolean getIsSSL() {
        return acceptor.config.secure;
    }
}
