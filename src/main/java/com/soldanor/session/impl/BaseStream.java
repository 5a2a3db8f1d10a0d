/*
 * Abstract stream tied to one Session. It keeps the connection, a reliability flag, a logger
 * chosen by the connection's request, and bound/closed flags, and leaves writing, sending,
 * capacity accounting and read control to subclasses. Request and event hand-off, flushing and
 * getFormat go straight to the connection and return its answers unchanged.
 */
package com.soldanor.session.impl;

import com.soldanor.core.buffer.ByteText;
import com.soldanor.core.buffer.ChunkBuffer;
import com.soldanor.init.DebugFlag;
import com.soldanor.init.Logger;
import com.soldanor.dispatch.events.BlockCallback;
import com.soldanor.dispatch.events.CloseSignal;
import com.soldanor.dispatch.events.Request;
import com.soldanor.dispatch.events.Session;
import com.soldanor.dispatch.events.StreamEvent;

/**
 * A logical stream written through a session.
 */
public abstract class BaseStream {

    /**
     * Read once when the class is initialised, because the field is static final; later changes to
     * the flag are not seen.
     */
    public final static boolean DEBUG = DebugFlag.STREAMS.enabled;

    private final static Logger LOGGER_FACTORY = Logger.getFactory("");

    /** The current connection. */
    public final Session connection;

    public final boolean reliable;

    protected final Logger logger;

    /** Set once a session controller writes to this stream. */
    boolean bound;

    /** Indicates stream is to be closed */
    private boolean closed = false;

    /**
     * The connection must be non-null, since its request is read here to pick the logger.
     */
    protected BaseStream(Session connection, boolean reliable) {
        this.connection = connection;
        this.reliable = reliable;
        this.logger = LOGGER_FACTORY.getLogger(connection.getRequest());
    }

    /**
     * Only sets the flag: nothing here closes the connection, and no method clears the flag again.
     */
    public void markClosed() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * This class never sets bound, so it stays false until code in this package assigns it.
     */
    public boolean isBound() {
        return bound;
    }

    public abstract void writeValue(ByteText s);

    public abstract void writeBuffer(ChunkBuffer b);

    public abstract void writeString(String s);

    public abstract boolean trySend(boolean priority, BlockCallback callback, CloseSignal closeEvent);

    /**
     * Passes a request on to the connection.
     */
    public boolean acceptRequest(BlockCallback callback, CloseSignal closeEvent) {
        return connection.enqueueRequest(callback, closeEvent);
    }

    /**
     * Passes a single event on to the connection.
     */
    public boolean acceptEvent(StreamEvent event, CloseSignal closeSignal) {
        return connection.enqueueEvent(event, closeSignal);
    }

    public void flush() {
        connection.flush();
    }

    public abstract long getTotalBytes();

    public abstract long getAvailable();

    public abstract long getCommitted();

    /**
     * Reads the request from the connection on each call, the same source the logger was chosen
     * from.
     */
    public Request getFormat() {
        return connection.getRequest();
    }

    public abstract long reserveCapacity(long size);

    public abstract long releaseCapacity(long size);

    public abstract boolean isPaused();

    public abstract boolean hasPending();

    public abstract void pauseReading();

    public abstract void resumeReading();

    public abstract void drain();

    public abstract void reset();
}
