package com.soldanor.internal;

/**
 * Receives the events of a session; attached through SessionHandler.attach.
 */
public interface EventSink {
}
