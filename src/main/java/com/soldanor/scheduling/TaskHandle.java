package com.soldanor.scheduling;

/**
 * The types of tasks a context can handle.
 */
public enum TaskHandle
{
    ACCEPT, SERVER, SNAPSHOT, EVENTS, PUMP, SSL, MPN_EXECUTOR, MPN_TAKEOVER, MPN_NOTIFIER, OTHER
}
