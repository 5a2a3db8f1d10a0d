package com.soldanor.dispatch.events.secure;

import com.soldanor.core.logging.ConnectionLogger;
import com.soldanor.core.registry.ConnectionRegistry;
import com.soldanor.dispatch.events.EndpointConfig;
import com.soldanor.dispatch.events.SocketSession;
import com.soldanor.dispatch.proxy.TaskScheduler;
import com.soldanor.scheduling.ContextTask;
import com.soldanor.scheduling.TaskContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * An accepted secure connection: its handshake runs on the endpoint's pool,
 * then it gets a session as a plain connection does.
 */
public class SecureConnection implements ContextTask {

    private final SecureChannel channel;

    private final TaskContext context;

    private final InetSocketAddress remote;

    private final EndpointConfig config;

    private final ConnectionLogger log;

    private final SocketChannel registered;

    public SecureConnection(SecureChannel channel, TaskContext context, InetSocketAddress remote,
            EndpointConfig config, ConnectionLogger log, SocketChannel registered) {
        this.channel = channel;
        this.context = context;
        this.remote = remote;
        this.config = config;
        this.log = log;
        this.registered = registered;
    }

    /** Starts the time the handshake may take. */
    public void start() {
        channel.armHandshakeTimer();
    }

    /** Puts the handshake on the endpoint's pool. */
    public void schedule() {
        context.runInContext(this);
    }

    @Override
    public void run() {
        ConnectionRegistry.setCurrent(registered);
        try {
            channel.handshake();
        } catch (IOException e) {
            log.warn("TLS handshake failed: " + e);
            try {
                channel.close(false, null);
            } catch (IOException ignore) {
                log.debugWithCause("close", ignore);
            }
            ConnectionRegistry.release();
            return;
        }
        log.info("TLS handshake done");
        SocketSession session = new SocketSession(channel, remote, config, null);
        ConnectionRegistry.add(session);
        new TaskScheduler(session).enqueue();
    }
}
