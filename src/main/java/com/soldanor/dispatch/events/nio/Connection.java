package com.soldanor.dispatch.events.nio;

import com.soldanor.dispatch.events.CloseCause;

import java.net.Socket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A connection whose channel is registered with a {@link SelectorLoop}; it is
 * the attachment of its selection key.
 */
public interface Connection {

    Socket getSocket();

    /** A description of the connection for close notifications. */
    String getInfo();

    boolean isTimedOut(long now);

    boolean isClosed();

    boolean hasCloseCause();

    void setCloseCause(CloseCause cause);

    /**
     * @param error the failure that closes the connection, or null
     * @param slow  true to let pending output be written first
     */
    void close(Throwable error, boolean slow);

    boolean isRegistered();

    void setKey(SelectionKey key);

    /** Registers the channel with the given selector; false if it could not be. */
    boolean register(Selector selector, int ops) throws ClosedChannelException;
}
