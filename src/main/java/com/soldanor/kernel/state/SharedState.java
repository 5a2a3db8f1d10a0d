package com.soldanor.kernel.state;

/**
 * A state shared between contexts.
 */
public class SharedState extends LocalState
{
}
