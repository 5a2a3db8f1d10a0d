package com.soldanor.core.registry;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open inbound connections of the server, each with the session that
 * serves it once there is one. A connection being accepted is the current
 * one of the thread that handles it.
 */
public final class ConnectionRegistry {

    private static final Map<SocketChannel, Object> connections = new ConcurrentHashMap<>();

    private static final ThreadLocal<SocketChannel> current = new ThreadLocal<>();

    private ConnectionRegistry() {
    }

    /** Registers a just accepted connection and makes it the current one. */
    public static void register(SocketChannel channel) {
        connections.put(channel, channel);
        current.set(channel);
    }

    /** Returns the connection being accepted by this thread. */
    public static SocketChannel current() {
        return current.get();
    }

    /** Makes a connection the current one of this thread. */
    public static void setCurrent(SocketChannel channel) {
        current.set(channel);
    }

    /** Places the session of the current connection. */
    public static void add(Object session) {
        connections.put(current.get(), session);
    }

    /** Drops the current connection, which was closed before it had a session. */
    public static void release() {
        remove(current.get());
    }

    /** Drops a closed connection. */
    public static void remove(SocketChannel channel) {
        if (channel != null)
            connections.remove(channel);
        current.remove();
    }

    public static int count() {
        return connections.size();
    }

    /** Closes every open connection. */
    public static void closeAll() {
        for (SocketChannel channel : connections.keySet()) {
            try {
                channel.close();
            } catch (IOException ignore) {
                // closing anyway
            }
        }
        connections.clear();
    }
}
