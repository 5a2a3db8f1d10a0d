package com.soldanor.core.scheduling;

import com.soldanor.init.Logger;
import com.soldanor.scheduling.TaskContext;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on a {@link TaskContext}, one at a time and in order for each key;
 * tasks of different keys may run at once.
 */
public class KeyedExecutor<K> {

    private final String name;
    private final TaskContext context;
    private final Logger log;
    private final Map<K, ArrayDeque<Runnable>> queues = new HashMap<>();

    /**
     * @param name the name used in log messages
     * @param owner not used
     * @param fair not used
     */
    public KeyedExecutor(String name, TaskContext context, Object owner, boolean fair, Logger log) {
        this.name = name;
        this.context = context;
        this.log = log;
    }

    public void execute(final K key, Runnable task) {
        synchronized (queues) {
            ArrayDeque<Runnable> queue = queues.get(key);
            if (queue != null) {
                queue.add(task);
                return;
            }
            queue = new ArrayDeque<>();
            queue.add(task);
            queues.put(key, queue);
        }
        context.runInContext(() -> drain(key));
    }

    private void drain(K key) {
        while (true) {
            Runnable task;
            synchronized (queues) {
                ArrayDeque<Runnable> queue = queues.get(key);
                task = queue.peek();
                if (task == null) {
                    queues.remove(key);
                    return;
                }
            }
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                log.error(name + ": task for " + key + " failed", e);
            }
            synchronized (queues) {
                queues.get(key).poll();
            }
        }
    }
}
