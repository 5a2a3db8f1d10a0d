package com.soldanor.engine;

import com.soldanor.engine.tasks.ScheduledTask;

/**
 * The bind of a stream as its caller follows it: the tasks the bind schedules
 * and the listeners told when it ends.
 */
public interface BindHandle {

    void addTask(ScheduledTask<?> task);

    void addListener(Runnable listener);
}
