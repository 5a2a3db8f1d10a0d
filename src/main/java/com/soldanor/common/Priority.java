package com.soldanor.common;

/**
 * The priority a task runs with.
 */
public enum Priority {
    NORMAL
}
