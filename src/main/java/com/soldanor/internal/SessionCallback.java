package com.soldanor.internal;

/**
 * Callback of a session; set through SessionHandler.setCallback.
 */
public interface SessionCallback {
}
