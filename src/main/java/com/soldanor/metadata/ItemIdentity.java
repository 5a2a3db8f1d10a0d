package com.soldanor.metadata;

/**
 * The identity under which a session subscribes items.
 */
public class ItemIdentity {

    public final String name;

    private ItemIdentity(String name) {
        this.name = name;
    }

    public static ItemIdentity of(String name) {
        return new ItemIdentity(name);
    }
}
