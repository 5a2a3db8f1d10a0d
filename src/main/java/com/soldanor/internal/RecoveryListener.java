package com.soldanor.internal;

/**
 * Listener notified about session recovery; set through SessionHandler.setRecoveryListener.
 */
public interface RecoveryListener {
}
