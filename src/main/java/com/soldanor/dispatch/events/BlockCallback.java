package com.soldanor.dispatch.events;

/**
 * Callback of a request passed on to a session.
 */
public interface BlockCallback {
}
