package com.soldanor.dispatch.proxy;

import com.soldanor.core.logging.ConnectionLogger;
import com.soldanor.dispatch.events.secure.SecureConnection;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the work of the accepted connections: each session reads on a thread
 * of the shared executor.
 */
public class TaskScheduler {

    public static final TaskScheduler shared = new TaskScheduler(null);

    public final ExecutorService executor;

    private final Runnable task;

    public TaskScheduler(Runnable task) {
        this.task = task;
        this.executor = shared != null ? shared.executor : Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "connection");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Puts the task on the shared executor. */
    public void enqueue() {
        executor.submit(task);
    }

    /** Runs the handshake of a secure connection on the endpoint's pool. */
    public static void schedule(InetSocketAddress remote, SecureConnection connection, ConnectionLogger logger) {
        if (remote != null)
            logger.debug("handshake for " + remote);
        connection.schedule();
    }
}
