package com.soldanor.dispatch.events;

/**
 * Signal that a stream is to be closed, passed along with a request or event.
 */
public interface CloseSignal {
}
