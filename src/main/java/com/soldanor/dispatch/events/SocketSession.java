package com.soldanor.dispatch.events;

import com.soldanor.buffer.ByteHolder;
import com.soldanor.core.registry.ConnectionRegistry;
import com.soldanor.dispatch.events.tls.ReadResult;
import com.soldanor.init.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

/**
 * The session of one inbound connection: it reads what the client sends and
 * hands it to its listener, until the connection ends.
 */
public class SocketSession implements Session, Session.Reader, State, Runnable {

    private static final Logger log = Logger.get(SocketSession.class.getName());

    private final SocketTransport transport;

    private final PacketExchanger exchanger;

    private final String peer;

    private final EndpointConfig config;

    /** Told of what is read; with none, what is read is logged. */
    private final EventListener listener;

    /** Makes the listener of a session created without one; the start class sets it. */
    public static BiFunction<SocketTransport, Session, EventListener> listeners;

    private boolean paused;

    private volatile boolean closing;

    /**
     * @param remote the client's address a tunnel reported, or null for the
     *               socket's own
     */
    public SocketSession(SocketTransport transport, InetSocketAddress remote, EndpointConfig config,
            EventListener listener) {
        this.transport = transport;
        this.exchanger = new PacketExchanger(transport, this);
        this.peer = config.name + " " + (remote != null ? remote : transport.getSocket().getRemoteSocketAddress());
        this.config = config;
        this.listener = listener != null || listeners == null ? listener : listeners.apply(transport, this);
    }

    @Override
    public void run() {
        try {
            for (;;) {
                synchronized (this) {
                    while (paused)
                        wait();
                }
                ReadResult read = transport.exchange(null, config.readBufferSize);
                ByteHolder bytes = exchanger.wrapBuffer(read.buffer);
                if (bytes == null)
                    continue;
                if (listener != null) {
                    listener.handleEvent(bytes);
                } else {
                    byte[] data = bytes.takeData();
                    log.info(data.length + " bytes read [" + peer + "]: "
                            + new String(data, StandardCharsets.ISO_8859_1));
                }
            }
        } catch (IOException e) {
            log.debug("connection ended [" + peer + "]", e);
            if (listener != null)
                listener.onIoFailure(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            log.error("session failed [" + peer + "]", e);
            if (listener != null)
                listener.onFailure(e);
        } finally {
            close();
        }
    }

    /** Closes the connection and drops it from the registry. */
    public void close() {
        closing = true;
        try {
            transport.close(false, null);
        } catch (IOException e) {
            log.debug("close [" + peer + "]", e);
        }
        ConnectionRegistry.remove(transport.getChannel());
        log.info("connection closed [" + peer + "]");
        if (listener != null)
            listener.onComplete();
    }

    @Override
    public boolean isClosePending() {
        return closing;
    }

    /** No request is parsed yet. */
    @Override
    public Request getRequest() {
        return null;
    }

    /** Nothing is written back yet: requests and events are refused. */
    @Override
    public boolean enqueueRequest(BlockCallback callback, CloseSignal closeSignal) {
        return false;
    }

    @Override
    public boolean enqueueEvent(StreamEvent event, CloseSignal closeSignal) {
        return false;
    }

    @Override
    public void flush() {
    }

    @Override
    public Reader getReader() {
        return this;
    }

    /** The options of the endpoint. */
    @Override
    public Options getContext() {
        return config;
    }

    @Override
    public synchronized void pause() {
        paused = true;
    }

    @Override
    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    /** Drops what was read and not yet taken. */
    @Override
    public void drain() {
        transport.drain(true, false);
    }
}
