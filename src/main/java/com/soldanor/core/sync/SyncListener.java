package com.soldanor.core.sync;

/**
 * Notified when a shared resource is acquired and released.
 */
public interface SyncListener {

    void onAcquire();

    void onRelease();
}
