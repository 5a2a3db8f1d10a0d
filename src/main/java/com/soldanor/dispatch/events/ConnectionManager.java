package com.soldanor.dispatch.events;

import com.soldanor.core.dispatching.Dispatcher;
import com.soldanor.core.registry.ConnectionRegistry;
import com.soldanor.init.Logger;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.scheduling.TaskContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the inbound connections of the endpoints, under the server-wide
 * connection limit.
 */
public class ConnectionManager {

    /** The most connections open at once on the server; 0 for no limit. */
    public static volatile int maxConnections;

    private static final List<Dispatcher> dispatchers = new CopyOnWriteArrayList<>();

    private final EndpointConfig config;

    private final Logger log;

    public ConnectionManager(EndpointConfig config, Logger log) {
        this.config = config;
        this.log = log;
    }

    public void start() {
        log.debug(config.name + " started");
    }

    /** Starts a pool of the endpoint, which runs from its creation: makes it known to the monitor. */
    public void startContext(TaskContext context) {
        EventsRegistry.registerScheduler(context.getSettings());
    }

    public Dispatcher createDispatcher(EventSender sender, TaskContext context) {
        return new Dispatcher(sender, context);
    }

    public void startDispatcher(Dispatcher dispatcher) {
        dispatcher.start();
        dispatchers.add(dispatcher);
    }

    public boolean hasConnectionLimit() {
        return maxConnections > 0;
    }

    public boolean isFull() {
        return ConnectionRegistry.count() >= maxConnections;
    }

    public void updateLoad(String endpoint, int load) {
        log.trace(endpoint + " " + load);
    }

    /** Stops the dispatchers and closes every open connection. */
    public static void stopAll(Logger sink) {
        for (Dispatcher dispatcher : dispatchers)
            dispatcher.stop();
        dispatchers.clear();
        sink.info("Closing " + ConnectionRegistry.count() + " connections");
        ConnectionRegistry.closeAll();
    }
}
