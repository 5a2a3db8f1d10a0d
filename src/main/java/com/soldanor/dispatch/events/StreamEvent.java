package com.soldanor.dispatch.events;

/**
 * A single event passed on to a session.
 */
public interface StreamEvent {
}
