package com.soldanor.request;

import java.nio.channels.Channel;

/**
 * The client connection a request came on.
 */
public class ClientConnection {

    private final Channel channel;

    private final String identity;

    /** @param identity the identity the client logged in with, or null when none */
    public ClientConnection(Channel channel, String identity) {
        this.channel = channel;
        this.identity = identity;
    }

    public boolean isOpen() {
        return channel.isOpen();
    }

    public String getIdentity() {
        return identity;
    }
}
