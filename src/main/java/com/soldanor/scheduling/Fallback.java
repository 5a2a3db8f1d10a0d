package com.soldanor.scheduling;

/**
 * A fallback offered by a {@link TaskContext}.
 */
public interface Fallback
{
}
