package com.soldanor.session2;

/**
 * The lock of a session manager's state.
 */
public class LockHandle {

    private final Object owner;

    LockHandle(Object owner) {
        this.owner = owner;
    }
}
