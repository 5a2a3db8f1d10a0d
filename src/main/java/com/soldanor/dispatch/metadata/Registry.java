package com.soldanor.dispatch.metadata;

import com.soldanor.init.Logger;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.scheduling.ContextNode;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.scheduling.TaskHandle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The task contexts that run the metadata work of each identity.
 */
public class Registry {

    private static final Registry instance = new Registry();

    private final Map<String, TaskContext> contexts = new ConcurrentHashMap<>();

    public static Registry getInstance() {
        return instance;
    }

    /** The identity's task context; a synchronous one of its own is made on first lookup. */
    public TaskContext lookup(ItemIdentity identity) {
        return contexts.computeIfAbsent(identity.name, name -> TaskContext.createDefault(
                ContextNode.createSync(name, TaskHandle.EVENTS, null), 1, 1, null, Logger.getLogger(name)));
    }
}
