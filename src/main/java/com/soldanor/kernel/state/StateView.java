package com.soldanor.kernel.state;

/**
 * A read-only view of the state of a context.
 */
public interface StateView
{
}
