package com.soldanor.session2;

/**
 * Makes the objects a session manager holds.
 */
public class ObjectProvider {

    /** @return a new lock handle of the given owner, made by the given provider type */
    public static LockHandle create(Class<? extends ObjectProvider> provider, Object owner) {
        return new LockHandle(owner);
    }
}
