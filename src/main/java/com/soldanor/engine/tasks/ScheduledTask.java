package com.soldanor.engine.tasks;

import com.soldanor.common.Priority;
import com.soldanor.scheduling.TaskContext;

/**
 * A task of a bind, to run in the given task context; its tracer, if any, is
 * told of its progress.
 */
public class ScheduledTask<T> {

    public final TaskContext context;
    public final ProgressHandler<T> tracer;
    public final Priority priority;
    public final String name;

    public ScheduledTask(TaskContext context, ProgressHandler<T> tracer, Priority priority, String name) {
        this.context = context;
        this.tracer = tracer;
        this.priority = priority;
        this.name = name;
    }
}
