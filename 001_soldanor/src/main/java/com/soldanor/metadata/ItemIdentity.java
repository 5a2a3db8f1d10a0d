package com.soldanor.metadata;

/**
 * The identity under which a session subscribes items.
 */
public class ItemIdentity {

    public final String name;

    public ItemIdentity(String name) {
        this.name = name;
    }
}
