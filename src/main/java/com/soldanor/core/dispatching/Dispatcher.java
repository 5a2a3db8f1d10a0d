package com.soldanor.core.dispatching;

import com.soldanor.dispatch.events.EventSender;
import com.soldanor.init.Logger;
import com.soldanor.scheduling.TaskContext;

/**
 * Dispatches the secure connections of an endpoint on the endpoint's pool.
 */
public class Dispatcher {

    private static final Logger log = Logger.get(Dispatcher.class.getName());

    private final EventSender sender;

    private final TaskContext context;

    public Dispatcher(EventSender sender, TaskContext context) {
        this.sender = sender;
        this.context = context;
    }

    public void start() {
        log.info(sender.getServerName() + " dispatches on " + context.getSettings().getName());
    }

    public void stop() {
        context.close();
    }
}
