package com.soldanor.dispatch;

/**
 * The context in which an update is being dispatched.
 */
public interface DispatchContext
{
}
