package com.soldanor.dispatch.events.support;

import com.soldanor.init.Logger;
import com.soldanor.scheduling.ContextNode;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.scheduling.TaskHandle;

/**
 * Creates the thread pools that handle the secure connections of an endpoint.
 */
public final class TaskContexts {

    private static final int THREADS = Runtime.getRuntime().availableProcessors();

    private static TaskContext shared;

    private TaskContexts() {
    }

    /** A pool of the endpoint's own. */
    public static TaskContext createDedicated(Logger logger) {
        return TaskContext.createDefault(ContextNode.createSync("TLS dedicated", TaskHandle.SSL, null), THREADS, 1,
                null, logger);
    }

    /** The one pool of the endpoints that share it. */
    public static synchronized TaskContext createShared(Logger logger) {
        if (shared == null)
            shared = TaskContext.createDefault(ContextNode.createShared("TLS", TaskHandle.SSL, null), THREADS, 1,
                    null, logger);
        return shared;
    }

    /** A pool of the endpoint's own, fed asynchronously. */
    public static TaskContext createDefault(Logger logger) {
        return TaskContext.createDefault(ContextNode.createAsync("TLS handshake", TaskHandle.SSL, null), THREADS, 1,
                null, logger);
    }
}
