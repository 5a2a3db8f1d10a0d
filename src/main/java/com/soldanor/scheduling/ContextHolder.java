package com.soldanor.scheduling;

/**
 * A thread bound to a {@link TaskContext}.
 */
public interface ContextHolder
{

    public TaskContext getContext();

    public Thread getThread();
}
