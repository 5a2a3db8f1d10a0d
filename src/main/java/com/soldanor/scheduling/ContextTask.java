package com.soldanor.scheduling;

/**
 * A task run inside a {@link TaskContext}.
 */
public interface ContextTask extends Runnable
{
}
