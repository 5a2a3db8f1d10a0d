package com.soldanor.dispatch.events;

import com.soldanor.init.Logger;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * An endpoint that accepts inbound connections.
 */
public abstract class AcceptorBase {

    protected static final Logger log = Logger.get(AcceptorBase.class.getName());

    protected static final Logger startupLog = Logger.get(AcceptorBase.class.getName() + ".startup");

    protected final EndpointConfig config;

    /** The name of the endpoint, for its failure. */
    protected final String owner;

    protected AcceptorBase(EndpointConfig config) {
        this.config = config;
        this.owner = config.name;
    }

    /**
     * Starts accepting: the accepting thread releases startBarrier once it
     * runs, then waits for a permit of stopBarrier before its first accept.
     */
    public abstract void start(Semaphore startBarrier, Semaphore stopBarrier, Logger sink);

    /** Stops accepting and frees the port. */
    public abstract void shutdown();

    /** A failed accept leaves the endpoint accepting. */
    protected void handleAcceptError(IOException ioex) {
        log.warn(config.name + " " + ioex, ioex);
    }
}
